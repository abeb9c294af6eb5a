package cylerel.activity.liveorders;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.main.RootContainerActivity;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.orderstrades.OrdersTradesPageType;
import cylerel.shared.orderstrades.OrdersTradesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The Orders & Trades page (standard build), on one of its pages (OrdersTradesPageType): the one
 * named by the "cylerel.activity.orderstrades.destination.tab" argument, else Orders. The pages'
 * lists come with the orders and trades work; for now the page only keeps which one is selected.
 * A search by contract or symbol is not a navigation root.
 */
public class OrdersTradesFragment extends BaseFragment<BaseSubscription> implements RootContainerActivity.IRootContainerFragment {

    private OrdersTradesPageType m_page = OrdersTradesPageType.ORDERS;
    private View m_configBtn;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded(savedInstanceState);
        final OrdersTradesPageType page = OrdersTradesUtils.pageToSwitch(getArguments());
        if (page != null) {
            m_page = page;
        }
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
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
    }

    /**
     * The action of the snackbar shown after an order was submitted: the orders page.
     */
    public void orderSubmitSnackbarAction() {
        m_page = OrdersTradesPageType.ORDERS;
    }

    public OrdersTradesPageType page() {
        return m_page;
    }

    /**
     * The config menu items of the selected page; none yet.
     */
    public List<PageConfigContext> configItemsList() {
        return new ArrayList<>();
    }

    /**
     * Shown again by the root container: the page named in the arguments is selected in place.
     */
    @Override
    public boolean reconfigureIfNeeded(FragmentActivity activity, Bundle bundle) {
        final OrdersTradesPageType page = OrdersTradesUtils.pageToSwitch(bundle);
        if (page != null) {
            m_page = page;
        }
        return true;
    }

    @Override
    public String getTitle() {
        return m_page.title();
    }
}
