/*
 * Base for the homepage fragment. It creates homepage subscriptions that unsubscribe on disconnect
 * and adds an account chooser to the toolbar once the view exists. On each resume it attaches an
 * account spinner holder to every toolbar of the host activity. All holders share one list: pause
 * and destroy stop each holder listening and clear the list, so a resume after a pause starts from
 * none. It also turns off config items, horizontal scroll, the watermark and the title, and uses
 * an alpha toolbar. When the web view supports it, vertical scrolling shrinks or expands the
 * launchpad button.
 */
package cylerel.impact.homepage;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.BaseFragmentActivity;
import cylerel.activity.base.IAccountChooserProvider;
import cylerel.activity.base.TradeLaunchpadActivity;
import cylerel.activity.homepage.HomepageFragment;
import cylerel.app.R;
import cylerel.impact.app.base.ImpactActivityLogic;
import cylerel.shared.account.oe2.Oe2AccountSpinnerHolder;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.ui.component.NestedScrollingWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class BaseImpactHomepageFragment extends HomepageFragment<ImpactHomepageSubscription> {

    /**
     * Holds one entry per toolbar of the host activity; it is filled on resume and emptied on
     * pause or destroy.
     */
    private final List<Oe2AccountSpinnerHolder> m_accountSpinnerHolder = new ArrayList<>();

    @Override
    public ImpactHomepageSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return new ImpactHomepageSubscription(key);
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Add account spinner to toolbars.
        m_accountSpinnerHolder.clear();
        BaseActivity activity = (BaseActivity) getActivity();
        // getActivity returns null while the fragment is detached, and then no holders are added.
        if (activity != null) {
            List<TwsToolbar> twsToolbars = (List<TwsToolbar>) activity.getTwsToolbars();
            for (TwsToolbar toolbar : twsToolbars) {
                m_accountSpinnerHolder.add(new Oe2AccountSpinnerHolder(activity, toolbar));
            }
        }
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // Add account chooser to toolbar.
        ImpactActivityLogic.Companion.addAccountChooserToToolbar(accessor());
    }

    @Override
    public void onDestroyGuarded() {
        super.onDestroyGuarded();
        destroyAccSpinnerHolder();
    }

    @Override
    public void onPauseGuarded() {
        super.onPauseGuarded();
        destroyAccSpinnerHolder();
    }

    /**
     * Stops every holder listening for account changes before dropping it. Because both pause and
     * destroy call this, the second call finds an empty list and does nothing.
     */
    private void destroyAccSpinnerHolder() {
        for (Oe2AccountSpinnerHolder accountSpinnerHolder : m_accountSpinnerHolder) {
            accountSpinnerHolder.stopListenAccount();
        }
        m_accountSpinnerHolder.clear();
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        return new ArrayList<>();
    }

    @Override
    public BaseFragmentActivity.ToolbarBehavior toolbarBehavior() {
        return BaseFragmentActivity.ToolbarBehavior.ALPHA;
    }

    @Override
    public boolean webAppHasConfigPage() {
        return false;
    }

    @Override
    public boolean isWebViewHScrollVisible() {
        return false;
    }

    @Override
    public boolean showWaterMark() {
        return false;
    }

    @Override
    public int getWebDrivenLayout() {
        return R.layout.scrolling_web_driven_layout_with_acc_chooser;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String screenNameForFeedback() {
        return "Homepage";
    }

    @Override
    public IAccountChooserProvider.AccountChoicerMode accountChoicerMode() {
        return IAccountChooserProvider.AccountChoicerMode.HIDE;
    }

    @Override
    public boolean configItemsPresent() {
        return false;
    }

    @Override
    public void onWebViewInstanceUpdated(WebView webView) {
        // Only a NestedScrollingWebView reports vertical scroll here, so any other web view gets
        // no listener.
        if (webView instanceof NestedScrollingWebView) {
            ((NestedScrollingWebView) webView).setOnVerticalScrollChangeListener(scrollY -> {
                // The activity is looked up on each scroll event because the fragment may have
                // been detached since the listener was set. A null activity fails the instanceof
                // check and is skipped.
                FragmentActivity a = getActivity();
                if (a instanceof TradeLaunchpadActivity) {
                    ((TradeLaunchpadActivity) a).shrinkExpandFab(webView);
                }
            });
        }
    }
}
