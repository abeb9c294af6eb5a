/*
 * Hosts a single page fragment and routes screen events to it. For a WebDrivenFragment or a
 * BaseContainerForWebAppWithAccountSelector page, back presses, navigation icon clicks, new
 * intents and content layout changes go to the page first. The screen's default handling runs only
 * when the page does not consume the event. Activity results are passed on to any IBaseFragment
 * page. The layout listener is attached to the content view on create and removed on destroy.
 * Back-press action queries and the feedback screen name are also answered from the page.
 */
package cylerel.activity.melneno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cylerel.activity.base.BaseSingleFragmentActivity;
import cylerel.activity.base.IBaseFragment;
import cylerel.activity.base.IConditionalNavigationRootActivity;
import cylerel.activity.base.IWebAppBackButtonProcessor;
import cylerel.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.ui.TwsToolbar;

import utils.Optional;

/**
 * Screen showing one web app page (a WebDrivenFragment, or a container holding one). Back, the
 * navigation icon, new intents, results and layout changes go to the page first.
 *
 * @param <F> type of the page fragment
 */
public abstract class WebDrivenFragmentActivity<F extends Fragment> extends BaseSingleFragmentActivity<F>
        implements IConditionalNavigationRootActivity, IWebAppBackButtonProcessor {

    /**
     * One listener kept in a field, so the very same object can be removed in onDestroyGuarded. It
     * looks up the current page on every layout pass, so a replaced page still gets the calls;
     * other page types ignore them.
     */
    private final View.OnLayoutChangeListener m_layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        Fragment fragment = fragment();
        if (fragment instanceof WebDrivenFragment) {
            ((WebDrivenFragment<?>) fragment).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        } else if (fragment instanceof BaseContainerForWebAppWithAccountSelector) {
            ((BaseContainerForWebAppWithAccountSelector<?>) fragment).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        }
    };

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        View content = contentView();
        // Without a content view no listener is attached, and onDestroyGuarded makes the same
        // check before removing it.
        if (content != null) {
            content.addOnLayoutChangeListener(m_layoutListener);
        }
    }

    @Override
    public void onDestroyGuarded() {
        View content = contentView();
        if (content != null) {
            // The listener is removed before the base class tears the screen down, so no layout
            // call reaches a page during or after destruction.
            content.removeOnLayoutChangeListener(m_layoutListener);
        }
        super.onDestroyGuarded();
    }

    public Context getContext() {
        return this;
    }

    /**
     * A web app screen is a leaf screen unless a subclass says otherwise.
     */
    @Override
    public boolean isNavigationRoot() {
        return false;
    }

    /**
     * Whether the page's subscription is made sure to be subscribed when the screen resumes.
     */
    public boolean subscribeOnResumeEvent() {
        return true;
    }

    /**
     * Whether the screen was opened as transparent (over the screen that opened it).
     */
    public boolean isTransparent() {
        // False when the screen was started without an intent or without this extra.
        return getIntent() != null && getIntent().getBooleanExtra("cylerel.activity.transparent", false);
    }

    public String screenNameForFeedback() {
        Fragment fragment = fragment();
        // Any other page, containers included, falls back to the screen's logger name.
        return fragment instanceof WebDrivenFragment ? ((WebDrivenFragment<?>) fragment).screenNameForFeedback() : loggerName();
    }

    @Override
    public void startFeedbackForm() {
        getOrCreateFeedbackLogic().startFeedbackForm(screenNameForFeedback());
    }

    /**
     * The title bar's search opens contract search.
     */
    public void startSearch() {
        startActivity(new Intent(this, SharedFactory.getClassProvider().getQueryContractActivity()));
    }

    /**
     * Sets the title text and, for a non-zero layout, the custom title view of the title bar.
     */
    @Override
    public void setTitle(String title, int titleViewResId) {
        TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            // A title view is inflated without a parent and added only for a non-zero layout; with
            // 0 just the text is set.
            if (titleViewResId != 0) {
                toolbar.addTitleView(getLayoutInflater().inflate(titleViewResId, null));
            }
            toolbar.setTitleText(title);
        }
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        super.onNewIntentGuarded(intent);
        // The new intent is stored before the page is told, so the page's getIntent() and
        // isTransparent() already see it.
        setIntent(intent);
        Fragment fragment = fragment();
        if (fragment instanceof WebDrivenFragment) {
            ((WebDrivenFragment<?>) fragment).onNewIntent(intent);
        } else if (fragment instanceof BaseContainerForWebAppWithAccountSelector) {
            ((BaseContainerForWebAppWithAccountSelector<?>) fragment).onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        super.onActivityResultGuarded(requestCode, resultCode, data);
        Fragment fragment = fragment();
        // Unlike the other routes, every IBaseFragment page gets the result, after the screen's
        // own handling has run.
        if (fragment instanceof IBaseFragment) {
            ((IBaseFragment) fragment).onActivityResultGuarded(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = fragment();
        // Back is offered to the page first. A loaded WebDrivenFragment whose action is
        // HISTORY_BACK consumes it when its WebView can go back, and then the screen does nothing
        // more.
        boolean consumed = false;
        if (fragment instanceof WebDrivenFragment) {
            consumed = ((WebDrivenFragment<?>) fragment).onBackPressed();
        } else if (fragment instanceof BaseContainerForWebAppWithAccountSelector) {
            consumed = ((BaseContainerForWebAppWithAccountSelector<?>) fragment).onBackPressed();
        }
        if (!consumed) {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavMenuClick(View view) {
        Fragment fragment = fragment();
        // Stays null for other page types; both null and FALSE fall through to the screen's own
        // handling.
        Boolean consumed = null;
        if (fragment instanceof WebDrivenFragment) {
            consumed = ((WebDrivenFragment<?>) fragment).onNavMenuClick(view);
        } else if (fragment instanceof BaseContainerForWebAppWithAccountSelector) {
            consumed = ((BaseContainerForWebAppWithAccountSelector<?>) fragment).onNavMenuClick(view);
        }
        if (consumed == null || !consumed) {
            super.onNavMenuClick(view);
        }
    }

    @Override
    public Optional backPressAction() {
        Fragment fragment = fragment();
        if (fragment instanceof WebDrivenFragment) {
            return ((WebDrivenFragment<?>) fragment).backPressAction();
        }
        if (fragment instanceof BaseContainerForWebAppWithAccountSelector) {
            return ((BaseContainerForWebAppWithAccountSelector<?>) fragment).getChildBackPressAction();
        }
        // Empty when the page is neither kind, the same answer a WebDrivenFragment gives before
        // its web app has loaded.
        return Optional.empty();
    }

    @Override
    public void finishWebAppActivity() {
        // Lets the web app side close this screen the same way the screen closes itself.
        finish();
    }
}
