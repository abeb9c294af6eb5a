/*
 * Hosts the portfolio pages in a ViewPager2 with a tab bar, an account chooser above it and a
 * collapsible app bar. A retained PortfolioContainerSubscription links this fragment to outside
 * events. When the tab editor closes, a local broadcast sets its refresh flag. The next layout
 * pass of the view then rebuilds the tabs and the navigation menu. Order counters from
 * TradeLaunchpadDataManager arrive while the subscription is bound and are posted to the UI thread
 * to update the ORDERS tab badge. The page change listener clears new badges, persists the
 * selected tab and asks the positions and options pages to unsubscribe.
 */
package cylerel.activity.portfolio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.connection.util.BaseUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import control.Control;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.IAccountChooserProvider;
import cylerel.activity.base.IBaseFragment;
import cylerel.activity.navmenu.NavigationDrawer;
import cylerel.activity.navmenu.TwsMenuItemProvider;
import cylerel.activity.portfolio.edit.PortfolioPagesEditActivity;
import cylerel.activity.melneno.WebDrivenFragment;
import cylerel.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import cylerel.app.R;
import cylerel.app.TwsApp;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.Config;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.ui.CounterBadgeTextView;
import cylerel.shared.ui.component.AccountChoicerView;
import cylerel.shared.ui.component.AccountChooserAdapter;
import cylerel.shared.util.BaseUIUtil;
import cylerel.ui.manageitems.ManageItemsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONException;

import portfolio.IRecentQuoteCountersProcessor;
import portfolio.RecentQuoteCountersCommand;
import portfolio.TradeLaunchpadDataManager;

import utils.TwsLocalBroadcastObserver;

public class PortfolioContainerFragment extends BasePortfolioContainerFragment<PortfolioContainerFragment.PortfolioContainerSubscription>
        implements IAccountChooserProvider {

    /**
     * View returned by setAccountChooser, or null when the acc_spinner view is not an
     * AccountChoicerView.
     */
    protected AccountChoicerView m_accountChoicerView;
    /**
     * Created lazily once, then reused across view recreations; its onResume and onPause follow
     * this fragment's resume and pause.
     */
    protected AccountChooserAdapter m_accountChooser;
    /**
     * Container the account chooser is added into; showAccountChooserInGUI toggles its visibility.
     */
    ViewGroup m_accContainer;

    private AppBarLayout m_appBarLayout;
    private boolean m_skipTabSave; // flag to skip persisting the selected tab on the next page selection

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        m_appBarLayout = view.findViewById(R.id.appBarLayout);

        // Only a restored view gets this: when partition portfolio is not allowed, the app bar is
        // forced back to expanded with animation.
        if (savedInstanceState != null) {
            if (!Control.instance().allowedFeatures().allowPartitionPortfolio()) {
                m_appBarLayout.setExpanded(true);
            }
        }

        // The observer is added to the view lifecycle rather than the fragment lifecycle, so it is
        // tied to this view instance. The lambda returns Unit.INSTANCE because it implements a
        // Kotlin function type.
        getViewLifecycleOwner().getLifecycle().addObserver(new TwsLocalBroadcastObserver(
                Arrays.asList("cylerel.SCROLL_UP_ACTION", "cylerel.PORTFOLIO_RIBBON_DROP_DOWN_TOGGLED"),
                (context, intent) -> {
                    String action = intent.getAction();
                    if (action.equals("cylerel.SCROLL_UP_ACTION")) {
                        ViewPager2 pager = pager();
                        if (pager != null) {
                            Fragment fr = fragmentForPosition(pager.getCurrentItem());
                            if (fr instanceof BaseContainerForWebAppWithAccountSelector
                                    || fr instanceof WebDrivenFragment) {
                                // web based tabs are expanded without animation
                                m_appBarLayout.setExpanded(true, false);
                            } else {
                                m_appBarLayout.setExpanded(true);
                            }
                        }
                    } else if (action.equals("cylerel.PORTFOLIO_RIBBON_DROP_DOWN_TOGGLED")) {
                        // Toggling the ribbon drop-down always expands without animation, whatever
                        // the current page.
                        m_appBarLayout.setExpanded(true, false);
                    }
                    return Unit.INSTANCE;
                }));

        // Must run after super.onViewCreatedGuarded, because setAccountChooser looks up views in
        // the inflated layout.
        m_accountChoicerView = setAccountChooser();

        // Runs on every layout change; refreshTabsIfNeeded is cheap unless a refresh was
        // requested, so most calls do nothing.
        view.addOnLayoutChangeListener((view1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            refreshTabsIfNeeded();
        });
    }

    @Override
    public void onResumeGuarded() {
        if (m_accountChooser != null) {
            m_accountChooser.onResume();
        }
        super.onResumeGuarded();
    }

    @Override
    public void onPauseGuarded() {
        if (m_accountChooser != null) {
            m_accountChooser.onPause();
        }
        super.onPauseGuarded();
    }

    /**
     * The adapter is built and inserted into the container only on the first call. Later calls
     * reuse it and only look up the spinner view again.
     */
    public AccountChoicerView setAccountChooser() {
        m_accContainer = (ViewGroup) requireViewById(R.id.account_selector_container);
        if (m_accountChooser == null) {
            Context context = getContext();
            Objects.requireNonNull(context);
            m_accountChooser = AccountChooserAdapter.createGeneralAccountChooserAdapter(context);
            m_accountChooser.setSendRequest(false);
            m_accountChooser.addIntoContainer(m_accContainer);
        }
        View v = findViewById(R.id.acc_spinner);
        return v instanceof AccountChoicerView ? (AccountChoicerView) v : null;
    }

    @Override
    public PortfolioContainerSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object ... aargs) {
        return new PortfolioContainerSubscription(key);
    }

    public void refreshTabsIfNeeded() {
        // getAndSet(false) consumes the request atomically, so one editor-closed broadcast causes
        // exactly one rebuild. For example, the flag is set to true, the first layout pass
        // rebuilds and clears it, and later passes see false and skip.
        if (getOrCreateSubscription().tabsRefreshRequested().getAndSet(false)) {
            initTabs(requireView(), true);

            // refresh the navigation menu items
            FragmentActivity activity = getActivity();
            // Without a BaseActivity there is no drawer to update, so only an error is logged.
            if (activity instanceof BaseActivity) {
                NavigationDrawer drawer = ((BaseActivity) activity).navigationDrawer();
                if (drawer != null) {
                    drawer.refreshMenuItems();
                }
                else {
                    // With no drawer, the shared menu item provider is asked for items with true
                    // passed, so that its state is refreshed anyway.
                    TwsMenuItemProvider.INSTANCE.getMenuItems(activity, true);
                    logger().warning(".refreshTabs navigation menu items were not updated. Navigation drawer was not found. Menu items provider refreshed");
                }
            }
            else {
                logger().err(".refreshTabs.onReceive can't update navigation menu. Activity missed");
            }
        }
    }

    @Override
    public String loggerName() {
        return "PortfolioContainerFragment";
    }

    @Override
    public int layoutResId() {
        return R.layout.portfolio_container;
    }

    @Override
    public TabLayoutMediator.TabConfigurationStrategy createTabsConfigurationStrategy() {
        // Called by the mediator for each tab position. It inflates the custom tab layout first,
        // so the badge and counter views exist before they are filled in. If the adapter is
        // absent, the tab keeps the bare layout with no text.
        return (tab, position) -> {

            tab.setCustomView(R.layout.tws_tab_item);

            PagerAdapter pageAdapter = pageAdapter();
            if (pageAdapter != null) {
                tab.setText(pageAdapter.getPageTitle(position));
                tab.setContentDescription(pageAdapter.getPageContentDescription(position));
                View tabCustomView = tab.getCustomView();
                if (tabCustomView != null) {
                    BaseUIUtil.visibleOrGone(
                            tabCustomView.findViewById(R.id.new_badge),
                            pageAdapter.hasNewBadge(position));
                    TextView textView = tabCustomView.findViewById(R.id.counter);
                    if (textView!= null) {
                        textView.setText(pageAdapter.count(position));
                    }
                }
            }
        };
    }

    private void openTabsEditPage() {
        Activity activity = getActivityIfSafe();
        if (activity != null) {
            activity.startActivity(PortfolioPagesEditActivity.createStartIntent(activity));
        }
    }

    @Override
    public boolean configItemsPresent() {
        ViewPager2 pager = pager();
        PagerAdapter pagerAdapter = pageAdapter();
        if (pagerAdapter != null && pager != null) {
            return pagerAdapter.configItemsPresent(pager.getCurrentItem());
        }
        return Config.INSTANCE.extendedLog();
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        ViewPager2 pager = pager();
        PagerAdapter pagerAdapter = pageAdapter();
        if (pagerAdapter != null && pager != null) {

            List<PageConfigContext> optionsItemsList = new ArrayList<>();

            // The header item goes first whenever a portfolio fragment exists. This makes the
            // default insertion index below equal to 1, or 0 without a header.
            BasePortfolioFragment portfolioFragment = portfolioFragment();
            if (portfolioFragment != null) {
                optionsItemsList.add(new PageConfigContext(
                        R.layout.portfolio_config_header_item,
                        new PortfolioHeaderConfigContextListener(portfolioFragment),
                        "PortfolioConfigHeader"));
            }

            // insertion index for the manage actions, -1 means append to the end
            int index = optionsItemsList.size();

            // Page-specific items of the current page follow the header.
            optionsItemsList.addAll(pagerAdapter.getConfigItemsList(pager.getCurrentItem()));

            // Manage actions are added only when more than one page is system-enabled. With a
            // single page the list is returned as the adapter built it.
            if (PortfolioPages.systemEnabledPages().count() > 1) {

                Optional<PageConfigContext> optIndex = optionsItemsList.stream().filter(v -> "EditColumns".equals(v.testId()))
                        .findFirst();

                // Actions go right after EditColumns. When EditColumns is last, index becomes -1
                // and they are appended. For example, [Header, Filter, EditColumns, Sort] gives
                // index 3, so the result is [Header, Filter, EditColumns, ManageMetrics,
                // ManageTabs, Sort]. Without EditColumns, index stays just after the header.
                if (optIndex.isPresent()) {
                    int i = optionsItemsList.indexOf(optIndex.get());
                    if (i < optionsItemsList.size() - 1) {
                        index = i + 1;
                    } else {
                        index = -1;
                    }
                }

                Optional<PageConfigContext> optionalPageConfigContextById = optionsItemsList.stream().filter(
                        v -> "ManageMetrics".equals(v.testId())).findFirst();


                // orElse builds the default action even when one exists. It is inserted only when
                // needToAddDynamicMetricsAction holds, which requires that no ManageMetrics item
                // was found.
                PageConfigContext manageDynamicMetricsAction = optionalPageConfigContextById.orElse(new PageConfigContext(
                        R.string.RIBBON_MANAGE_METRICS,
                        PageConfigContext.PageConfigType.ACTION,
                        () -> {
                            // Uses the top-most activity rather than this fragment's own. When
                            // none exists, the tap does nothing and the dialog stays open.
                            Activity activity = SharedFactory.topMostActivity();
                            if (activity != null) {
                                ManageItemsActivity.start(activity,
                                        "PORTFOLIO_RIBBON_DYNAMIC_METRICS_ORDER_AND_VISIBILITY",
                                        true);
                                dismissPageConfigurationDialog();
                            }
                        },
                        null,
                        "ManageMetrics",
                        R.drawable.ic_settings
                ));
                // Boolean.TRUE.equals treats a null visibility the same as false. The action is
                // needed only when totals are visible and the page did not already supply
                // ManageMetrics.
                boolean needToAddDynamicMetricsAction = Boolean.TRUE.equals(PortfolioTotalsManager.INSTANCE.isVisible()) &&
                        !optionalPageConfigContextById.isPresent();


                //add manage tabs item to config menu only when many pages has system enabled
                Optional<PageConfigContext> optionalManageTabs =
                        optionsItemsList.stream().filter(v -> "ManageTabs".equals(v.testId()))
                                .findFirst();



                // When ManageTabs is absent, it is inserted with ManageMetrics placed directly
                // before it if needed. Both go at index or at the end.
                if (!optionalManageTabs.isPresent()) {
                    PageConfigContext manageTabsAction = new PageConfigContext(
                            R.string.MANAGE_TABS,
                            PageConfigContext.PageConfigType.ACTION,
                            PortfolioContainerFragment.this::openTabsEditPage,
                            null,
                            "ManageTabs",
                            R.drawable.ic_manage_tabs);
                    if (index > -1) {
                        if (needToAddDynamicMetricsAction) {
                            optionsItemsList.add(index, manageDynamicMetricsAction);
                        }
                        optionsItemsList.add(needToAddDynamicMetricsAction ? index + 1 : index, manageTabsAction);
                    } else {
                        if (needToAddDynamicMetricsAction) {
                            optionsItemsList.add(manageDynamicMetricsAction);
                        }
                        optionsItemsList.add(manageTabsAction);
                    }
                } else if (needToAddDynamicMetricsAction) {
                    // When the page already has ManageTabs, ManageMetrics goes one slot above the
                    // item before it. For example, [Header, A, B, ManageTabs] gets ManageMetrics
                    // at 2, giving [Header, A, ManageMetrics, B, ManageTabs]; Math.max keeps the
                    // index at 0 if ManageTabs is first.
                    int i = optionsItemsList.indexOf(optionalManageTabs.get());
                    optionsItemsList.add(Math.max(0, i - 1), manageDynamicMetricsAction);
                }
            }
            return optionsItemsList;
        } else {
            logger().err(".configItemsList can't build list of items. pager: " + pager + " pagerAdapter: " + pagerAdapter);
            // A fresh, empty, mutable list is returned after logging, so callers never get null.
            return new ArrayList<>();
        }
    }

    @Override
    public boolean supportsBottomSheetConfigMenu() {
        ViewPager2 pager = pager();
        PagerAdapter pagerAdapter = pageAdapter();
        if (pagerAdapter != null && pager != null) {
            return pagerAdapter.supportsBottomSheetConfigMenu(pager.getCurrentItem());
        }
        logger().err(".supportsBottomSheetConfigMenu can't determine visibility of bottom sheet. Default value used");
        // Defers to the base class default when the current page cannot be asked.
        return super.supportsBottomSheetConfigMenu();
    }

    @Override
    public void showAccountChooserInGUI(boolean value) {
        BaseUIUtil.visibleOrGone(m_accContainer, value);
    }

    @Override
    public ViewPager2.OnPageChangeCallback createPageChangeListener() {
        // The same listener instance is returned on every call; it is created when the fragment is
        // constructed.
        return m_pageChangeListener;
    }

    private final ViewPager2.OnPageChangeCallback m_pageChangeListener = new PageChangeListener() ;

    @Override
    public AccountChoicerView getAccountChoicerView() {
        return m_accountChoicerView;
    }

    /**
     * Inner class so that it can read the fragment's adapter, subscription and m_skipTabSave.
     */
    public class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            // Only reads the flag without clearing it; refreshTabsIfNeeded still consumes it on
            // the next layout pass. Clearing the badge now would be lost when the tabs are
            // repopulated.
            if (getOrCreateSubscription().tabsRefreshRequested().get()) {
                //tabs set will be re-populated soon, no sense to remove badge now
                return;
            }
            PagerAdapter pagerAdapter = pageAdapter();
            if (pagerAdapter != null) {
                // A badge is marked shown only once. notifyItemChanged propagates the change to
                // the views bound to that position.
                if (pagerAdapter.hasNewBadge(position)) {
                    pagerAdapter.markNewBadgeAsShown(position);
                    pagerAdapter.notifyItemChanged(position);
                }
            } else {
                logger().err(".PageChangeListener.onPageSelected Error: pager adapter is absent");
            }

            IUserPersistentStorage persistentStorage = UserPersistentStorage.instance();
            if (persistentStorage != null) {
                // Extra data is persisted on every selection, including those where the tab name
                // save below is skipped.
                persistentStorage.lastActiveFragmentExtraData(extraDataForPersistent());
            } else {
                logger().err(".PageChangeListener.onPageSelected can't persist fragment extra data. Storage is unavailable");
            }

            // save selected tab to config

            if (m_skipTabSave) {
                m_skipTabSave = false;
                return;
            }

            // pageForPosition can throw for a position outside the page list. The exception is
            // caught so that selection handling finishes, and in that case no unsubscribe
            // broadcast is sent.
            try {
                PortfolioPages portfolioPages = pageForPosition(position);
                String tabName = portfolioPages.symbol();
                Config.INSTANCE.portfolioSelectedTabName(tabName);
                unsubscribePageIfNeeded(portfolioPages);
            } catch (ArrayIndexOutOfBoundsException e) {
                logger().err(".PageChangeListener.onPageSelected can't persist select page. Page not found for index: " + position);
            }
        }

        /**
         * Only the POSITIONS and OPTIONS pages trigger the broadcast, with the page symbol as the
         * requester; other pages send nothing.
         */
        public final void unsubscribePageIfNeeded(PortfolioPages selectedPage) {
            if (selectedPage == PortfolioPages.POSITIONS || selectedPage == PortfolioPages.OPTIONS) {
                Intent intent = new Intent("UNSUBSCRIBE_REQUESTED");
                intent.putExtra("UNSUBSCRIBE_REQUESTER", selectedPage.symbol());
                LocalBroadcastManager.getInstance(TwsApp.instance()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Outlives individual views. Its broadcast receiver is registered in the constructor and
     * unregistered in cleanup. The counter listener is attached in bind and detached in unbind, so
     * counters flow only while a fragment is bound.
     */
    public static class PortfolioContainerSubscription extends BasePortfolioContainerSubscription {

        /**
         * Set by the editor-closed receiver, read by onPageSelected and consumed by
         * refreshTabsIfNeeded.
         */
        public final AtomicBoolean m_tabsRefreshRequested = new AtomicBoolean(false);

        public final BroadcastReceiver m_broadCastsReceiver;
        public IRecentQuoteCountersProcessor m_counterListener;

        public PortfolioContainerSubscription(BaseSubscription.SubscriptionKey key) {
            super(key);

            m_broadCastsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // user edit tabs and return back into the app
                    // we need to refresh the container view
                    if (BaseUtils.equals(intent.getAction(), "PortfolioPagesEditorClosed")) {
                        m_tabsRefreshRequested.set(true);
                    }
                }
            };

            // Callbacks may arrive off the UI thread, so both paths post to it before touching
            // views or page counts.
            m_counterListener = new IRecentQuoteCountersProcessor() {
                @Override
                public void onCounterValues(RecentQuoteCountersCommand.CounterValuesHolder holder) {
                    BaseTwsPlatform.invokeInUIThread(() -> {
                        updateCounters(holder);
                    });
                }

                @Override
                public void fail(String errorString) {
                    BaseTwsPlatform.invokeInUIThread(() -> {
                        // A failure is handled like an empty result: updateCounters with null
                        // clears the ORDERS count.
                        updateCounters(null);
                    });
                }
            };

            // Registered against the application context, so delivery does not depend on a live
            // fragment view.
            LocalBroadcastManager.getInstance(TwsApp.instance().getApplicationContext())
                    .registerReceiver(m_broadCastsReceiver, new IntentFilter("PortfolioPagesEditorClosed"));

        }

        @Override
        public void bind(IBaseFragment fragment) {
            // The listener is added before super.bind and removed after super.unbind, mirroring
            // each other.
            TradeLaunchpadDataManager.instance().addListener(m_counterListener);
            super.bind(fragment);
        }

        @Override
        public void unbind(IBaseFragment fragment) {
            super.unbind(fragment);
            TradeLaunchpadDataManager.instance().removeListener(m_counterListener);
        }

        @Override
        public void cleanup(IBaseFragment fragment) {
            // The receiver is unregistered before base cleanup, so no editor-closed event can set
            // the flag afterwards.
            LocalBroadcastManager.getInstance(TwsApp.instance().getApplicationContext())
                    .unregisterReceiver(m_broadCastsReceiver);
            super.cleanup(fragment);
        }

        @Override
        public String loggerName() {
            return "PortfolioContainerSubscription";
        }

        public AtomicBoolean tabsRefreshRequested() {
            return m_tabsRefreshRequested;
        }

        /**
         * Returns early unless a container fragment with a safe activity is bound. The ORDERS
         * count is stored before the adapter check, so it is updated even when no tabs exist yet.
         */
        public final void updateCounters(RecentQuoteCountersCommand.CounterValuesHolder holder) {
            IBaseFragment ibf = fragment();
            if (ibf == null || ibf.getActivityIfSafe() == null || false == ibf instanceof PortfolioContainerFragment) {
                return;
            }
            BasePortfolioContainerFragment pcf = (PortfolioContainerFragment)ibf;

            if (holder != null) {
                PortfolioPages.ORDERS.count(holder.orders());
            } else {
                PortfolioPages.ORDERS.count(null);
            }

            if (pcf.pageAdapter() == null) {
                return;
            }
            TabLayout tabs = pcf.tabs();
            // A result of -1 means the ORDERS page is not among the tabs, and no badge is touched.
            int tabIndex = pageIndex(PortfolioPages.ORDERS.symbol());
            if (tabIndex != -1 && tabs != null) {
                // On failure the stored count is cleared but the visible tab text is left as it is
                // here.
                if (holder == null) {
                    return;
                }
                TabLayout.Tab tab = tabs.getTabAt(tabIndex);
                if (tab != null) {
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        CounterBadgeTextView counterBadgeTextView = customView.findViewById(R.id.counter);
                        String cnt = holder.orders();
                        // The ceiling is applied to the display text only; the raw value was
                        // already stored on the ORDERS page above.
                        cnt = BaseUIUtil.applyCeilingForCounterBadgesIfNumeric(cnt);
                        counterBadgeTextView.setText(cnt);
                    }
                }
            }
        }
    }
}
