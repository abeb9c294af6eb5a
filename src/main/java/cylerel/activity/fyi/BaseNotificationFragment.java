/*
 * Root container fragment that holds a ViewPager2 of notification pages from a pager adapter built
 * by the subclass. Before creation it stores in Control the FYI id that the activity asks to open,
 * unless the saved state carries CLEAR_INPUT_INTENT. On view creation it leaves early when there
 * is no session, sets up the pager and selects the page named by the
 * "cylerel.fyi.notification_mode" argument, with FYI as the default. Page changes write the
 * selected mode back into the arguments. After recreation it finds the FYI list child so updates
 * can reach it, and it adds toolbar configure icons whose clicks call onConfigureClicked.
 */
package cylerel.activity.fyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import control.Control;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.base.IBaseFragment;
import cylerel.activity.base.ITwsToolbarAccessor;
import cylerel.activity.main.RootContainerActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.root.IRootContainer;
import cylerel.shared.app.TwsUncaughtExceptionHandler;
import cylerel.shared.fyi.BaseFyiListLogic;
import cylerel.shared.fyi.BaseNotificationPagerAdapter;
import cylerel.shared.fyi.IBaseNotificationFragmentProvider;
import cylerel.shared.fyi.IFyiListViewProvider;
import cylerel.shared.fyi.NotificationMode;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;

import java.util.List;

public abstract class BaseNotificationFragment extends BaseFragment implements RootContainerActivity.IRootContainerFragment, IBaseNotificationFragmentProvider {

    /**
     * BaseFyiFragment saves this key as true, and its presence stops the open request from being
     * read again after recreation.
     */
    public static final String CLEAR_INPUT_INTENT = "clear_input_intent";
    /**
     * Assigned only in initFragments, which runs only when a saved bundle exists, so it stays null
     * on a first creation here.
     */
    protected IFyiListViewProvider m_fyiProvider;
    protected BaseNotificationPagerAdapter m_adapter;

    @Override
    public String loggerName() {
        return "BaseNotificationFragment";
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    @Override
    public void preOnCreateGuarded(Bundle outState) {
        // Same CLEAR_INPUT_INTENT check as the list fragment, applied to the FYI id taken from the
        // activity.
        boolean skip = outState != null && outState.getBoolean(CLEAR_INPUT_INTENT, false);
        FragmentActivity activity = getActivity();

        if (!skip && activity != null) {
            Control.instance().fyiIdToOpen(BaseFyiListLogic.extractFyiIdToOpen(activity));
        }
    }

    @Override
    public void onViewCreatedGuarded(View mainView, Bundle bundle) {
        // Returning early leaves m_adapter null, which onPageSelectedInt checks for.
        if (finishForInvalidState()) {
            return;
        }

        final ViewPager2 viewPager = mainView.findViewById(R.id.viewpager);
        m_adapter = createPagerAdapter();

        viewPager.setAdapter(m_adapter);
        setupTabLayoutMediator(viewPager);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                onPageSelectedInt(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        final Bundle args = getArguments();
        final String modeName = args != null ? args.getString("cylerel.fyi.notification_mode") : null;
        // A null lookup result falls back to FYI.
        NotificationMode mode = NotificationMode.getByCodeName(modeName);
        if (mode == null) {
            mode = NotificationMode.FYI;
        }
        // -1 means the adapter has no page for the mode; the pager then keeps its default page and
        // an error is logged.
        final int i = m_adapter.getIndexByNotificationMode(mode);

        if (i != -1) {
            viewPager.setCurrentItem(i, false);
        } else {
            logger().err(String.format("NotificationFragment: Failed to select %s", NotificationMode.getByCodeName(modeName)));
        }

        // Child fragments already exist in the child manager only when the view is recreated from
        // saved state.
        if (bundle != null) {

            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (Control.logAll()) {
                logger().debug(" fragments: " + fragments);
            }

            for (Fragment f : fragments) {
                initFragments(f);
            }
        }

        addConfigureToToolbar();
    }

    public abstract List<View> addConfigurationIcon(final ITwsToolbarAccessor toolbar);

    public abstract void onConfigureClicked();

    @Override
    public abstract IBaseFragment fyiFragment();

    public abstract BaseNotificationPagerAdapter createPagerAdapter();

    /**
     * To make any mediator modifications needed.
     */
    public void setupTabLayoutMediator(final ViewPager2 viewPager) {

    }

    @Override
    public String getTitle() {
        return L.getString(R.string.NOTIFICATIONS);
    }

    /**
     * @return true if further execution of onViewCreatedGuarded should be stopped
     */
    private boolean finishForInvalidState() {
        final Activity activity = getActivity();
        // A null CCP session id stops the screen: a toast is shown, then a root container switches
        // to the quotes page and any other activity finishes.
        if (Control.instance().ccpSessionId() == null && activity != null) {
            Toast.makeText(activity, L.getString(R.string.PLEASE_LOGIN_FOR_ACCESS_FYI_NOTIFICATIONS), Toast.LENGTH_LONG).show();

            if (activity instanceof IRootContainer irc) {
                irc.switchPage(SharedFactory.getClassProvider().getQuotesFragment(), null);
            } else {
                activity.finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isPrivacyModeToggleEnabled() {
        return false;
    }

    @Override
    public boolean allowNotificationsOnToolbar() {
        return false;
    }

    @Override
    public void finishedOnIncorrectStartup() {
        finishedOnIncorrectStartup(getActivity());
    }

    public static void finishedOnIncorrectStartup(FragmentActivity act) {
        if (act != null) {
            Intent intent = act.getIntent();
            // The app is restarted only when the intent came from a system notification; otherwise
            // nothing happens.
            if (BaseFyiListLogic.isFromSystemNotification(intent.getExtras())) {
                TwsUncaughtExceptionHandler.restartApp(true, intent.getData());
                Log.i("aTws", "FyiActivity finished to start LauncherActivity with FYI intent" + intent.getExtras());
            }
        }
    }

    public void onPageSelectedInt(final int position) {
        final Bundle args = getArguments();
        if (args != null && m_adapter != null) {
            final NotificationMode notificationMode = m_adapter.getNotificationModeByIndex(position);
            final String modeName = notificationMode != null ? notificationMode.codeName() : null;
            // Writing the mode back lets a recreated view reselect the same page; swiping to index
            // 1 stores the code name of that page's mode, or null if it has none.
            args.putString("cylerel.fyi.notification_mode", modeName);
        }
    }

    public void initFragments(Fragment f) {
        if (f instanceof IFyiListViewProvider pr) {
            m_fyiProvider = pr;
        } else {
            logger().err("NotificationFragment: unknown fragment type" + f);
        }
    }

    private void addConfigureToToolbar() {
        if (accessor() != null) {
            final List<View> views = addConfigurationIcon(accessor());
            for (final View view : views) {
                view.setOnClickListener(v -> {
                    // Clicks are ignored while the fragment is not visible.
                    if (isVisible()) {
                        onConfigureClicked();
                    }
                });
            }
        }
    }

    public void fyiUpdateArrived(final Bundle extras) {
        if (m_fyiProvider != null) {
            m_fyiProvider.updateArrived(extras);
        }
    }

    public BaseNotificationPagerAdapter getAdapter() {
        return m_adapter;
    }

    public BaseSubscription subscription() {
        // Prefers the FYI list provider's subscription once initFragments has found one.
        return m_fyiProvider != null ? m_fyiProvider.getSubscription() : super.getSubscription();
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey name, Object... params) {
        // This fragment has no data subscription of its own; the list provider supplies the real
        // one.
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
