package cylerel.activity.liveorders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.BaseFragment;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewFragmentContainer;
import cylerel.activity.trades.unlimited.UnlimitedTradesFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.orderstrades.OrdersTradesIntentBuilder;
import cylerel.shared.orderstrades.OrdersTradesPageType;
import cylerel.shared.orderstrades.OrdersTradesUtils;
import cylerel.shared.util.ActivityRequestCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The Orders & Trades page (standard build), on one of its pages (OrdersTradesPageType): the one
 * named by the "cylerel.activity.orderstrades.destination.tab" argument, else Orders; a tab per page
 * that the account's rights enable (OrdersTradesPageType.getPages) switches it. The Orders
 * page shows the live orders (OrdersFragment), the Trades page its list (UnlimitedTradesFragment),
 * the others their account management web page (TransactionsWebappContainerFragment), which loads
 * again when IB Key invalidated its pages while this screen was away (OrdersTradesSubscription).
 * A search by contract or symbol is not a navigation root.
 */
public class OrdersTradesFragment extends BaseFragment<OrdersTradesSubscription> implements RootContainerActivity.IRootContainerFragment {

    private OrdersTradesPageType m_page = OrdersTradesPageType.ORDERS;
    private View m_configBtn;
    private TabLayout m_tabs;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded(savedInstanceState);
        final OrdersTradesPageType page = OrdersTradesUtils.pageToSwitch(getArguments());
        if (page != null) {
            m_page = page;
        }
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = m_tabs = new TabLayout(inflater.getContext());
        List<OrdersTradesPageType> pages = OrdersTradesPageType.getPages(!isNavigationRoot());
        for (OrdersTradesPageType page : pages) {
            tabs.addTab(tabs.newTab().setText(page.title()).setTag(page), page == m_page);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                processTradeLaunchpadClick((OrdersTradesPageType) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout page = new FrameLayout(inflater.getContext());
        page.setId(R.id.orders_trades_page);
        root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        showPage();
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        final Fragment page = getChildFragmentManager().findFragmentByTag(m_page.codeName());
        if (getSubscription().invalidateRequested().getAndSet(false) && page instanceof Gen2WebViewFragmentContainer) {
            ((Gen2WebViewFragmentContainer<?>) page).restartSso();
        }
    }

    /**
     * Shows the selected page in the page view and selects its tab.
     */
    private void showPage() {
        for (int i = 0; m_tabs != null && i < m_tabs.getTabCount(); i++) {
            if (m_tabs.getTabAt(i).getTag() == m_page && !m_tabs.getTabAt(i).isSelected()) {
                m_tabs.getTabAt(i).select();
            }
        }
        if (getView() == null || getChildFragmentManager().findFragmentByTag(m_page.codeName()) != null) {
            return;
        }
        final Fragment page;
        if (m_page == OrdersTradesPageType.TRADES) {
            page = new UnlimitedTradesFragment();
        } else if (m_page == OrdersTradesPageType.ORDERS) {
            page = new OrdersFragment();
            page.setArguments(getArguments());
        } else {
            page = new TransactionsWebappContainerFragment();
            page.setArguments(new OrdersTradesIntentBuilder(m_page).build((Bundle) null));
        }
        getChildFragmentManager().beginTransaction().replace(R.id.orders_trades_page, page, m_page.codeName()).commitNow();
        if (m_configBtn != null) {
            setConfigBtn(m_configBtn);
        }
    }

    @Override
    public OrdersTradesSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return new OrdersTradesSubscription(key);
    }

    /**
     * Sets the subscription up before the fragment's views exist.
     */
    public void earlySubscriptionInit() {
        getOrCreateSubscription();
    }

    @Override
    public boolean isNavigationRoot() {
        return !OrdersTradesUtils.isSearchByConIdEx(getArguments()) && !OrdersTradesUtils.isSearchBySymbol(getArguments());
    }

    /**
     * The title bar's three-dot button: shown only when the page has config items.
     */
    public void setConfigBtn(View configBtn) {
        m_configBtn = configBtn;
        m_configBtn.setOnClickListener(v -> ((BaseActivity<?>) requireActivity()).onPageConfigMenuClick(v));
        m_configBtn.setVisibility(configItemsList().isEmpty() ? View.GONE : View.VISIBLE);
    }

    public View configBtn() {
        return m_configBtn;
    }

    /**
     * A tap in the trade launchpad asks for one of the pages.
     */
    public void processTradeLaunchpadClick(OrdersTradesPageType pageType) {
        m_page = pageType;
        showPage();
    }

    /**
     * The action of the snackbar shown after an order was submitted: the orders page.
     */
    public void orderSubmitSnackbarAction() {
        processTradeLaunchpadClick(OrdersTradesPageType.ORDERS);
    }

    /** The page's own dialogs (the orders page's cancel confirmations). */
    @Override
    public Dialog onCreateDialog(int id, Bundle args, Activity activity) {
        final Fragment page = getChildFragmentManager().findFragmentByTag(m_page.codeName());
        return page instanceof OrdersFragment ? ((OrdersFragment) page).onCreateDialog(id, args, activity) : null;
    }

    /**
     * The column chooser saved the orders page's columns: it resubscribes for them on resume. A
     * web page gets the results for it (the IB Key direct debit authorisation's).
     */
    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        final Fragment page = getChildFragmentManager().findFragmentByTag(m_page.codeName());
        if (requestCode == ActivityRequestCodes.REQUEST_EDIT_COLUMNS && resultCode == Activity.RESULT_OK && page instanceof OrdersFragment) {
            ((OrdersFragment) page).columnsChanged(true);
        } else if (page instanceof Gen2WebViewFragmentContainer) {
            ((Gen2WebViewFragmentContainer<?>) page).onActivityResultGuarded(requestCode, resultCode, data);
        }
    }

    public OrdersTradesPageType page() {
        return m_page;
    }

    /**
     * The config menu items of the selected page: the orders page's; none for the others.
     */
    public List<PageConfigContext> configItemsList() {
        final Fragment page = isAdded() ? getChildFragmentManager().findFragmentByTag(m_page.codeName()) : null;
        return page instanceof OrdersFragment ? ((OrdersFragment) page).configItemsList()
                : page instanceof UnlimitedTradesFragment ? ((UnlimitedTradesFragment) page).configItemsList() : new ArrayList<>();
    }

    /**
     * Shown again by the root container: the page named in the arguments is selected in place.
     */
    @Override
    public boolean reconfigureIfNeeded(FragmentActivity activity, Bundle bundle) {
        final OrdersTradesPageType page = OrdersTradesUtils.pageToSwitch(bundle);
        if (page != null) {
            m_page = page;
            showPage();
        }
        return true;
    }

    @Override
    public String getTitle() {
        return m_page.title();
    }
}
