/*
 * Shows the screen that follows an order submission: status text and icon, order description, size
 * and fills, a summary table, a row of follow-up order actions, an optional chart, and either a
 * calendar web app or a post-trade web app, plus "try also" shortcuts. The subscription is built
 * from the fragment arguments and pushes data back through updateMainOrderFromOrderData,
 * updateFromRecord and orderRequestFailed, which all end in localUpdateMainOrderFromOrderData or
 * applyFailStateIfNeeded. The inherited m_subscribeState (SUBSCRIBED, SUCCEEDED or FAILED) decides
 * which parts are visible, so every visibility helper reads it rather than keeping its own flag.
 * LiveData-style observers feed OCA group data and scroll-down events, and the chart is started
 * and stopped together with the "more details" panel.
 */
package cylerel.activity.orders;

import account.Account;
import account.AllocationDataHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.connection.util.BaseUtils;

import contract.SecType;

import control.AbstractRecord;
import control.AllowedFeatures;
import control.Control;
import control.MktDataChangesSet;
import control.Record;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.booktrader.BookTraderActivity;
import cylerel.activity.calendar.CalendarFragment;
import cylerel.activity.combo.webapp.WebAppComboActivity;
import cylerel.activity.contractdetails2.OrderActionsHelper;
import cylerel.activity.customereffortscore.BaseCustomerEffortScoreBottomSheet;
import cylerel.activity.orders.posttrade.OrderSummaryAdapter;
import cylerel.activity.orders.posttrade.OrderSummaryData;
import cylerel.activity.orders.posttrade.OrderSummaryItem;
import cylerel.activity.orders.posttrade.PostTradeOcaGroupData;
import cylerel.activity.melneno.restapiwebapp.posttrade.PostTradeWebAppFragment;
import cylerel.app.R;
import cylerel.shared.activity.alerts.AlertsUtility;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.ChartSubscription;
import cylerel.shared.activity.base.ChildSubscription;
import cylerel.shared.activity.orders.BasePostTradeExperienceSubscription;
import cylerel.shared.activity.orders.CancelOrderLogic;
import cylerel.shared.activity.orders.IBaseEditProvider;
import cylerel.shared.activity.orders.OrderUtils;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.chart.ChartAdapter;
import cylerel.shared.chart.ChartView;
import cylerel.shared.chart.IChartPaintCallback;
import cylerel.shared.chart.XScroll;
import cylerel.shared.fyi.TradePushAdvBottomSheet;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.options.OptionsUtils;
import cylerel.shared.options.OptionsWizardParams;
import cylerel.shared.orders.OrderStatus;
import cylerel.shared.persistent.Config;
import cylerel.shared.recurringinvestment.RecurringInvData;
import cylerel.shared.recurringinvestment.RecurringInvestmentManager;
import cylerel.shared.ui.component.ToggleDetailsButtonViewHolder;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.ContractDetailsUtils;
import cylerel.shared.web.RestWebAppDataHolder;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

import orders.AbstractOrderData;
import orders.ICancelOrderProcessor;
import orders.OrderRulesResponse;
import orders.OrderStatusRecord;

import org.json.JSONException;

import utils.FeaturesHelper;
import utils.S;
import utils.SharedUtils;
import utils.StringUtils;

/**
 * Presents order confirmation.
 * Core logic in {@link PostTradeExperienceSubscription}
 */
public class PostTradeExperienceFragment extends BasePostTradeExperienceFragment<PostTradeExperienceSubscription>
    implements IBaseEditProvider, ChartSubscription.IChartFragment {

    /**
     * Tags let addChildFragmentIfNeeded find a child fragment that already exists, so each web app
     * fragment is added at most once per child fragment manager.
     */
    private static final String CALENDAR_WEBAPP_FRAGMENT_NAME = "CalendarWebappFragment";
    private static final String POSTTRADE_WEBAPP_FRAGMENT_NAME = "PostTradeWebappFragment";

    /**
     * Stays null until onViewCreatedGuarded runs; localUpdateMainOrderFromOrderData treats null
     * here as "views not ready yet" and returns before touching any view.
     */
    private TextView m_orderStatusDesc;
    private TextView m_orderDescription;
    private TextView m_sizeAndFills;
    private ImageView m_ocaStatusImage;
    private TextView m_upcomingFor;

    /**
     * Scrolled down by 100dp when the subscription raises a scroll-down-for-details event.
     */
    private XScroll m_xScroll;

    private View m_tryAlsoContainer;
    private View m_optionBtn;
    private View m_bookTraderBtn;

    private View m_moreDetailsPanel;
    private ViewGroup m_chartHolder;
    private ChartAdapter m_chartAdapter;
    private ViewGroup m_calendarWebAppLayout;
    private View m_postTradeWebAppContainer;
    /**
     * Built in onViewCreatedGuarded from a ViewStub; owns the order-action buttons and the
     * new-badge alpha calculation used by the scroll listener.
     */
    private OrderActionsViewModel m_orderActionsVM;
    private View m_orderActionsNewBadgeEnd;
    private HorizontalScrollView m_buttonsScroll;
    private ToggleDetailsButtonViewHolder m_toggleDetailsButtonViewHolder;

    private Button m_viewTradesButton;

    private ViewGroup m_statusImageHolder;

    /**
     * Created with the fragment and fed from two places: the OCA observer submits the group list,
     * and updateNonOcaTableFromStatusRecordOrderData submits a single "main_order" item; whichever
     * submits last is shown.
     */
    private OrderSummaryAdapter m_orderSummaryAdapter = new OrderSummaryAdapter();

    @Override
    public PostTradeExperienceSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... params) {
        // The extra params are ignored; requireArguments throws IllegalStateException if the
        // fragment was created without arguments.
        return new PostTradeExperienceSubscription(subscriptionKey, requireArguments());
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.post_trade_experience, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);

        // Created before any view wiring so that the getSubscription calls in initCalendarWebapp
        // and initPostTradeWebapp, which log an error on null, have a subscription to return.
        getOrCreateSubscription();

        view.findViewById(R.id.btnDone).setOnClickListener(v -> {
            // activity() can be null once the fragment is detached, so the back press is skipped
            // in that case.
            ComponentActivity activity = activity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });

        m_statusImageHolder = view.findViewById(R.id.status_image_holder);
        m_ocaStatusImage = view.findViewById(R.id.oca_status_image);

        m_xScroll = (XScroll) view.findViewById(R.id.ct_scroll);

        m_chartHolder = view.findViewById(R.id.chart_holder);

        // The expanded flag lives on the subscription, not in the fragment; the handler flips it,
        // rebinds the button with the negated new value and then shows or hides the panel and
        // chart.
        m_toggleDetailsButtonViewHolder = new ToggleDetailsButtonViewHolder(view.findViewById(R.id.toggle_details_button_view_holder),
                () -> {
                    PostTradeExperienceSubscription subscription = getOrCreateSubscription();
                    subscription.showMoreDetailsToggled(!subscription.showMoreDetailsToggled());
                    m_toggleDetailsButtonViewHolder.bind(!subscription.showMoreDetailsToggled(), true);
                    updateOrderDetailsVisibility();
                    return Unit.INSTANCE;
                });

        RecyclerView recyclerView = view.findViewById(R.id.order_summary_recycler_view);
        // Disabling the item animator avoids change animations each time submitList replaces the
        // summary rows.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(m_orderSummaryAdapter);

        m_orderStatusDesc = view.findViewById(R.id.order_status_description);
        m_orderDescription = view.findViewById(R.id.order_description);
        m_sizeAndFills = view.findViewById(R.id.order_fill_quantity);
        m_upcomingFor = view.findViewById(R.id.upcomingFor);

        m_optionBtn = view.findViewById(R.id.options_button);
        // Both "try also" buttons copy the fragment arguments into a new Bundle, add the
        // transparent-activity extra and start their activity; getActivity is not null-checked
        // here.
        m_optionBtn.setOnClickListener(v -> {
            Bundle args = new Bundle(getArguments());
            Intent intent = new Intent(getContext(), WebAppComboActivity.class);
            intent.putExtras(args);
            intent.putExtra("cylerel.activity.transparent", true);
            getActivity().startActivity(intent);
        });

        m_bookTraderBtn = view.findViewById(R.id.btn_book_trader);
        m_bookTraderBtn.setOnClickListener(v -> {
            Bundle args = new Bundle(getArguments());
            Intent intent = new Intent(getContext(), BookTraderActivity.class);
            intent.putExtras(args);
            intent.putExtra("cylerel.activity.transparent", true);
            getActivity().startActivity(intent);
        });

        m_tryAlsoContainer = view.findViewById(R.id.try_also_container);

        ViewStub orderActionsStub = view.findViewById(R.id.orderActionsStub);
        // The view model receives 2.5th of the screen width in pixels; for example a 1080px-wide
        // display gives (int)(1080 / 2.5) = 432.
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        m_orderActionsVM = new OrderActionsViewModel(orderActionsStub, (int)(size.x / 2.5), logger());

        m_orderActionsVM.setOnClickListener(OrderActionsViewModel.OrderAction.MODIFY_ORDER, v -> {
            // The post-trade activity is finished first, so the modify screen replaces it rather
            // than opening on top of it.
            getActivity().finish();
            getActivity().startActivity(createModifyOrderIntent());
        });
        m_orderActionsVM.setOnClickListener(OrderActionsViewModel.OrderAction.CANCEL_ORDER, v -> {
            // Dialog id 12 is built in onCreateDialog as the cancel confirmation; answering yes
            // leads to cancelOrder.
            activity().showDialog(12);
        });
        m_orderActionsVM.setOnClickListener(OrderActionsViewModel.OrderAction.EXIT_STRATEGY, v -> showExitStrategyTool());
        m_orderActionsVM.setOnClickListener(OrderActionsViewModel.OrderAction.CREATE_ALERT, v -> createAndOpenAlert());
        m_orderActionsVM.setOnClickListener(OrderActionsViewModel.OrderAction.DUPLICATE_ORDER, v -> placeOrderCopy(false));
        m_orderActionsVM.setOnClickListener(OrderActionsViewModel.OrderAction.OPPOSITE_ORDER, v -> placeOrderCopy(true));
        m_orderActionsVM.setOnClickListener(OrderActionsViewModel.OrderAction.RECURRING_INVESTMENT, v -> createOrModifyRecurringInvestment());
        m_orderActionsVM.setOnClickListener(OrderActionsViewModel.OrderAction.OPTION_WIZARD, v -> openOptionWizard());
        m_orderActionsVM.setOnClickListener(OrderActionsViewModel.OrderAction.OPTION_CHAIN, v -> openOptionChain());
        m_moreDetailsPanel = view.findViewById(R.id.more_details_panel);
        // Starts hidden; updateOrderDetailsVisibility right below shows it again if the stored
        // flag is on.
        m_moreDetailsPanel.setVisibility(View.GONE);

        // Same negated flag as in the click handler, but with the second argument false instead of
        // true.
        m_toggleDetailsButtonViewHolder.bind(!getOrCreateSubscription().showMoreDetailsToggled(), false);
        updateOrderDetailsVisibility();

        m_viewTradesButton = view.findViewById(R.id.view_trades_button);
        m_viewTradesButton.setOnClickListener(v -> {
            getActivity().startActivity(createViewTradesIntent());
        });
        m_viewTradesButton.setText(StringUtils.capitalizeEachWord(L.getString(R.string.VIEW_TRADES)));
        // Stays hidden until localUpdateMainOrderFromOrderData sees a filled status.
        m_viewTradesButton.setVisibility(View.GONE);

        m_orderActionsNewBadgeEnd = view.findViewById(R.id.order_actions_new_badge_end);
        m_buttonsScroll = view.findViewById(R.id.order_actions_scroll);
        // The end badge fades with horizontal scroll; if either view is missing from the layout,
        // no listener is set and only an error is logged.
        if (m_orderActionsNewBadgeEnd != null && m_buttonsScroll != null) {
            m_buttonsScroll.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY)
                -> m_orderActionsNewBadgeEnd.setAlpha(m_orderActionsVM.computeNewBadgeAlpha(scrollX, R.id.recurring_investment_container, v)));
        } else {
            logger().err("Can't setup scroll listener for order actions buttons. m_orderActionsNewBadgeEnd is: "
                    + m_orderActionsNewBadgeEnd + " m_buttonsScroll  is: " + m_buttonsScroll);
        }
        Button doNotShowAgainBtn = view.findViewById(R.id.do_not_show_again_button);
        // Dialog 179 asks whether to turn off the post-order screen for good.
        doNotShowAgainBtn.setOnClickListener(v -> activity().showDialog(179));

        // Calendar and post-trade web app are set up first, then calendar visibility is applied;
        // before the order request succeeds the calendar stays gone.
        initCalendarWebapp(view);
        initPostTradeWebapp(view);
        applyCalendarVisibility();

        // The plain status image and the OCA status image are mutually exclusive; in OCA mode the
        // summary rows and description come from the group data, otherwise
        // localUpdateMainOrderFromOrderData fills them.
        getOrCreateSubscription().addPostTradeOcaGroupDataObserver(getViewLifecycleOwner(), (Observer<PostTradeOcaGroupData>) postTradeOcaGroupData -> {

            BaseUIUtil.visibleOrGone(m_statusImageHolder, !postTradeOcaGroupData.getDisplayOcaUI());
            BaseUIUtil.visibleOrGone(m_ocaStatusImage, postTradeOcaGroupData.getDisplayOcaUI());

            // Size and fills are hidden in OCA mode, so their visibility is refreshed whenever the
            // OCA flag may have changed.
            updateSizeAndFillsVisibility();

            if (postTradeOcaGroupData.getDisplayOcaUI()) {
                m_orderSummaryAdapter.submitList(postTradeOcaGroupData.getOrderSummaryItemList());
                m_orderDescription.setText(SharedUtils.formatOrderDescriptionListForOcaPostOrder(postTradeOcaGroupData.getOrderDescriptionList(), m_orderDescription.getContext()));
            }
        });

        OrderUtils.setStatusRequestFailListener(requireActivity());

        getOrCreateSubscription().addScrollDownForDetailsEventObserver(getViewLifecycleOwner(), (Observer<PostTradeExperienceSubscription.ScrollDownForDetailsEvent>) scrollDownForDetailsEvent -> {
            if (scrollDownForDetailsEvent != null) {
                // After scrolling, the fragment reports receipt back to the subscription through
                // hasScrollDownForDetailsEventReceived.
                m_xScroll.smoothScrollBy(0, BaseUIUtil.convertDpToPx(100));

                ((PostTradeExperienceSubscription)getOrCreateSubscription()).hasScrollDownForDetailsEventReceived();
            }
        });

    }

    @Override
    public void displayCESIfNeeded() {
        // The trigger string is passed as-is to the bottom sheet, which decides whether it
        // matches.
        BaseCustomerEffortScoreBottomSheet.showIfTriggerMatches(
                "367669969", getChildFragmentManager());
    }

    /** Shows the calendar when the order request succeeded and the contract allows a calendar. */
    private void applyCalendarVisibility() {
        // Null when the inflated layout has no calendar container, in which case there is nothing
        // to show or hide.
        if (m_calendarWebAppLayout == null) {
            return;
        }

        PostTradeExperienceSubscription subscription = getSubscription();

        // Visible only when the order request succeeded, a subscription exists, the post-trade web
        // app feature is off and the security type allows a calendar; every other combination
        // hides it, so the calendar and the post-trade web app never show together.
        if (m_subscribeState == OrderStatusRequest.SUCCEEDED && subscription != null
                && !Control.instance().allowedFeatures().allowPostTradeExpWebApp()) {
            boolean allowed = ContractDetailsUtils.allowedCalendar(subscription.secType());
            BaseUIUtil.visibleOrGone(m_calendarWebAppLayout, allowed);
        } else {
            BaseUIUtil.visibleOrGone(m_calendarWebAppLayout, false);
        }
    }

    private void initCalendarWebapp(View v) {
        m_calendarWebAppLayout = v.findViewById(R.id.calendar_webapp_layout);

        AllowedFeatures features = Control.instance().allowedFeatures();
        // The calendar child fragment is added only when the post-trade web app is off, the
        // calendar feature is on and the layout has the container.
        if (!features.allowPostTradeExpWebApp() && features.allowCalendar()  && m_calendarWebAppLayout != null) {
            BasePostTradeExperienceSubscription subscription = getSubscription();
            if(subscription != null) {
                RestWebAppDataHolder restWebAppData = new RestWebAppDataHolder();
                // The calendar fragment receives the contract id string in simplified mode,
                // wrapped in a RestWebAppDataHolder under the web app data key.
                restWebAppData.conidExStr(subscription.conidEx().toString());
                restWebAppData.simplifiedMode(true);
                Bundle args = new Bundle();
                args.putParcelable("cylerel.activity.webapp.url.data", restWebAppData);
                addChildFragmentIfNeeded(CALENDAR_WEBAPP_FRAGMENT_NAME, R.id.calendar_webapp_frag_container,
                        CalendarFragment.class, args);
            } else {
                logger().err(".initCalendarWebapp can't init Calendar webapp. Subscription is null");
            }
        }
    }

    private void initPostTradeWebapp(View v) {
        m_postTradeWebAppContainer = v.findViewById(R.id.post_trade_exp_webapp_frag_container);

        AllowedFeatures features = Control.instance().allowedFeatures();
        // Mirror of initCalendarWebapp: used only when the post-trade web app feature is on, and
        // visibility is set before the child fragment is added.
        if (features.allowPostTradeExpWebApp() && m_postTradeWebAppContainer != null) {
            BasePostTradeExperienceSubscription subscription = getSubscription();
            if(subscription != null) {
                updatePostTradeWebAppVisibility();
                addChildFragmentIfNeeded(POSTTRADE_WEBAPP_FRAGMENT_NAME, R.id.post_trade_exp_webapp_frag_container,
                        PostTradeWebAppFragment.class, PostTradeWebAppFragment.createBundle(subscription.conidEx()));
            } else {
                logger().err(".initCalendarWebapp can't init PostTrade webapp. Subscription is null");
            }
        }
    }

    private void updatePostTradeWebAppVisibility() {
        // Unlike the calendar, the web app container is visible in any state except FAILED,
        // including while the request is still pending.
        boolean visible = m_subscribeState != OrderStatusRequest.FAILED
                && Control.instance().allowedFeatures().allowPostTradeExpWebApp()
                && m_postTradeWebAppContainer != null;

        BaseUIUtil.visibleOrGone(m_postTradeWebAppContainer, visible);
    }

    private void addChildFragmentIfNeeded(String tag, int resId, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        FragmentManager chm = getChildFragmentManager();
        // Checking by tag keeps a second copy from being added when the view is re-created while
        // the child fragment manager still holds the fragment.
        if (chm.findFragmentByTag(tag) == null) {
            chm.beginTransaction()
                    .add(resId, fragmentClass, bundle, tag)
                    .commit();
        }
    }

    @Override
    public void cancelStarted() {
        BasePostTradeExperienceSubscription subscription = getSubscription();
        if (subscription != null) {
            // Switches the subscription into its waiting state once a cancel request has started.
            subscription.setHourglassState();
        }
    }

    @Override
    public boolean cancelIsAllowed() {
        BasePostTradeExperienceSubscription subscription = getSubscription();
        return subscription != null && subscription.cancelIsAllowed();
    }

    private void cancelOrder() {
        // CancelOrderLogic receives this fragment as its IBaseEditProvider, which supplies
        // activity(), cancelIsAllowed, cancelStarted and cancelOrderProcessor.
        CancelOrderLogic cancelLogic = new CancelOrderLogic(this);

        PostTradeExperienceSubscription subscription = getSubscription();
        AbstractOrderData orderData = subscription != null ? subscription.getOrderData() : null;

        // Cancel only starts when order data is available; otherwise only an error is logged and
        // nothing is sent.
        if (orderData != null && orderData.dataAvailable()) {
            cancelLogic.startToCancel((Account) orderData.getAccount());
        } else {
            S.err("PostTradeExperienceFragment.cancelOrder failed: no activity or order data is missing");
        }
    }

    @Override
    public Dialog onCreateDialog(int dialogId, Bundle args, Activity activity) {
        // Handles ids 12, 25 and 179; any other id, or a null result, falls back to the
        // superclass.
        Dialog dialog = null;

        switch (dialogId) {
            case 12:
                // "No" removes dialog 12 so the next showDialog(12) builds it again.
                dialog = BaseUIUtil.createOKCancelDialog(activity,
                        L.getString(R.string.ARE_YOU_SURE_TO_CANCEL_ORDER),
                        R.string.YES,
                        R.string.NO,
                        this::cancelOrder,
                        () -> activity.removeDialog(12));
                break;
            case 25:
                // The account is looked up by allocation id from the dialog args, so dialog 25
                // expects args carrying that key; confirming sets up the trade alert on the
                // subscription.
                dialog = AlertsUtility.createFirstTradeAlertsDialog(
                        activity,
                        AllocationDataHolder.findAccountByAllocId(args.getString("cylerel.act.order.account")),
                        () -> getSubscription().setupMtaTradeAlert());
                break;
            case 179:
                // Confirming sends a visibility-off telemetry event, stores the setting as false
                // and closes the activity; cancel has no action.
                dialog = BaseUIUtil.createOKCancelDialog(activity,
                        L.getString(R.string.DO_NOT_SHOW_POST_TRADE_WARNING_),
                        R.string.CONFIRM,
                        R.string.CANCEL,
                        () -> {
                            Control.instance().getTelemetryManager().sendPostTradeVisibilityEvent(activity, false);
                            Config.INSTANCE.postOrderStatusScreen(false);
                            activity.finish();
                        },
                        null
                );
                dialog.setTitle(R.string.DISABLE_POST_ORDER_SCREEN);
                break;
        }

        return dialog != null ? dialog : super.onCreateDialog(dialogId, args, activity);
    }

    public void onOrderStatusRequestFailed(String message) {
        OrderUtils.showOrderStatusRequestDialog(requireActivity(), message);
    }

    private void placeOrderCopy(boolean opposite) {
        PostTradeExperienceSubscription subscription = getSubscription();
        AbstractOrderData orderData = subscription != null ? subscription.getOrderData() : null;

        // orderData may be null here and is passed through; opposite is false for a duplicate
        // order and true for an opposite one.
        OrderActionsHelper.placeOrderCopy(getActivity(), getArguments(), orderData, opposite, true);
    }

    private void showExitStrategyTool() {
        Activity activity = getActivity();
        if (activity != null) {
            // The contract comes from the host activity intent, not from the fragment arguments,
            // together with the current m_orderId.
            ContractSelectedParcelable csp = ContractSelectedParcelable.getFromIntent(activity.getIntent());
            OrderActionsHelper.showExitStrategyTool(activity, createSubscriptionKey(), csp, m_orderId, getOrderSide());
        }
    }

    private void updateOrderDetailsVisibility() {
        boolean isOn = getOrCreateSubscription().showMoreDetailsToggled();
        BaseUIUtil.visibleOrGone(m_moreDetailsPanel, isOn);

        if (isOn) {
            // The chart is only alive while the details panel is open; closing the panel stops it
            // and frees its subscription.
            m_chartHolder.requestLayout();
            startChart();

            // update chart when views engaged in scrollview are laid out.
            m_moreDetailsPanel.post(this::updateChartSize);
        } else {
            stopChart();
        }
    }

    @Override
    public void onDestroyGuarded() {
        // The chart adapter is torn down before the base class handles its own destroy.
        destroyChartAdapter();
        super.onDestroyGuarded();
    }


    @Override
    public View findViewById(int id) {
        // Delegates to the base class and is public here, so the recurring investment badge lookup
        // in updateRecurringInvestment can use it.
        return super.findViewById(id);
    }

    private void updateNonOcaTableFromStatusRecordOrderData() {
        AbstractOrderData orderData = getOrCreateSubscription().getOrderData();

        // Only status-record order data carries an OrderStatusRecord to build rows from; other
        // data types leave the table unchanged.
        if (orderData instanceof AbstractOrderData.StatusRecordOrderData) {
            OrderStatusRecord record = ((AbstractOrderData.StatusRecordOrderData) orderData).orderStatusRecord();
            OrderRulesResponse orderRulesResponse = getOrCreateSubscription().orderRules();

            // Needs a record with a message and the order rules; each summary entry adds a
            // label/value row only when its value is not null, so three entries with one null
            // value give two rows.
            if (record != null && record.messageNotNull() && orderRulesResponse != null) {
                List<Pair<String, String>> list = new ArrayList<>();
                for (OrderSummaryData entry : OrderSummaryData.getEntries()) {
                    final String value = entry.getValueFromOrderStatusRecordAndOrderRulesResponse(record, orderRulesResponse);
                    if (BaseUtils.isNotNull(value)) {
                        list.add(new Pair<>(entry.getLabel(), value));
                    }
                }

                OrderSummaryItem item = new OrderSummaryItem("main_order", null, null, list);

                // The whole list is replaced with one item keyed "main_order".
                m_orderSummaryAdapter.submitList(List.of(item));
            }
        }
    }

    private void localUpdateMainOrderFromOrderData() {
        PostTradeExperienceSubscription subscription = getSubscription();
        AbstractOrderData orderData = subscription != null ? subscription.getOrderData() : null;

        // Without available order data, or before the view exists (m_orderStatusDesc still null),
        // the state becomes SUBSCRIBED and only the loading icon is shown, unless the request has
        // already failed. Nothing below runs, so the views keep their previous content.
        if (orderData == null || !orderData.dataAvailable() || m_orderStatusDesc == null) {
            if (m_subscribeState == OrderStatusRequest.FAILED) {
                return;
            }
            m_subscribeState = OrderStatusRequest.SUBSCRIBED;

            updateOrderStatusIcon(OrderIconStatus.LOADING);

            return;
        }
        // From here on the request counts as succeeded, so the action buttons row is shown
        // immediately.
        m_subscribeState = OrderStatusRequest.SUCCEEDED;

        updateButtonsScrollVisibility();

        Long orderId = orderIdFromStatusMessage();

        // The order id from the status message wins over the stored one; the change is logged and
        // m_orderId is used later by the exit strategy tool.
        if (!BaseUtils.equals(orderId, m_orderId)) {
            logger().warning("localUpdateMainOrderFromOrderData: orderId changed " + m_orderId + " -> " + orderId);
            m_orderId = orderId;
        }

        String orderStatus = BaseUtils.notNull(orderData.getOrderStatus());

        // In OCA mode a fixed "OCA order received" text is shown; otherwise the server description
        // is used, and the status string is formatted into a generic text when the description is
        // empty.
        if (getOrCreateSubscription().currentPostTradeOcaGroupData().getDisplayOcaUI()) {
            m_orderStatusDesc.setText(L.getString(R.string.YOUR_OCA_ORDER_HAS_BEEN_RECEIVED));
        } else {
            String orderStatusDescription = BaseUtils.notNull(orderData.getOrderStatusDescription());

            if (BaseUtils.isNotNull(orderStatusDescription)) {
                m_orderStatusDesc.setText(orderStatusDescription);
            } else {
                m_orderStatusDesc.setText(String.format(L.getString(R.string.ORDER_HAS_STATUS), orderStatus));
            }
        }

        // In OCA mode the description is set by the OCA observer, so it is left alone here;
        // otherwise the description with contract is preferred, falling back to the plain
        // description.
        if (!getOrCreateSubscription().currentPostTradeOcaGroupData().getDisplayOcaUI()) {
            String description = BaseUtils.notNull(orderData.orderDescriptionWithContract());
            if (BaseUtils.isNull(description)) {
                description = BaseUtils.notNull(orderData.orderDescription());
            }

            m_orderDescription.setText(description);
        }

        String size = BaseUtils.notNull(orderData.getStatusSizeFills());
        m_sizeAndFills.setText(size);

        // Pending cancel counts as cancelled; for example a PENDING_CANCEL status gives the
        // CANCELLED icon, a FILLED status the FILLED icon, and anything else SUBMITTED.
        boolean isFilled = BaseUtils.equals(OrderStatus.FILLED.getId(), orderStatus);
        boolean isCancelled = BaseUtils.equals(OrderStatus.CANCELLED.getId(), orderStatus)
            || BaseUtils.equals(OrderStatus.PENDING_CANCEL.getId(), orderStatus);

        updateOrderStatusIcon(
                isFilled ? OrderIconStatus.FILLED :
                        isCancelled ? OrderIconStatus.CANCELLED : OrderIconStatus.SUBMITTED
        );

        updateOrderDetailsButtonVisibility();

        // View Trades is offered only for a filled order.
        m_viewTradesButton.setVisibility(isFilled ? View.VISIBLE : View.GONE);

        // subscription is non-null here because orderData was taken from it above.
        Record record = subscription.record();
        m_upcomingFor.setText(String.format(L.getString(R.string.UPCOMING_FOR),
                BaseUIUtil.forceLTRTextDirection(BaseUtils.notNull(record.underlying()))));

        m_orderActionsVM.updateActions(orderData, record, subscription.underlyingRecord());
        if (m_orderActionsNewBadgeEnd != null) {
            // Sets the starting badge alpha from the current scroll position, since the scroll
            // listener only fires on movement.
            m_orderActionsNewBadgeEnd.setAlpha(m_orderActionsVM
                    .computeNewBadgeAlpha(m_buttonsScroll.getScrollX(), R.id.recurring_investment_container, m_buttonsScroll));
        } else {
            logger().err("Can't setup initial transparency for new badge");
        }
        updateRecurringInvestment(record);
        updateTryAlsoVisibility();

        // Without the trade push adv, offer the trade alert setup directly.
        if (!FeaturesHelper.instance().allowShowTradePushNotificationAdv()) {
            AlertsUtility.showInitTradeAlertDialogIfNeeded(activity(), (Account) orderData.getAccount());
        }

        applyCalendarVisibility();

        // The tag marks that the right-to-left setup was done, so it runs once; after the next
        // layout the listener removes itself and, 500ms later, scrolls the action row fully to the
        // right.
        if(BaseUIUtil.isInRtl() && m_buttonsScroll.getTag() == null) {
            m_buttonsScroll.setTag(new Object());

            ViewTreeObserver vto = m_buttonsScroll.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    m_buttonsScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    m_buttonsScroll.postDelayed(() -> m_buttonsScroll.fullScroll(View.FOCUS_RIGHT), 500);
                }
            });
        }
    }

    private void updateTryAlsoVisibility(){
        // The "try also" block is hidden on failure or when the post-trade web app is on;
        // otherwise each button follows its own contract check and the container is shown only if
        // at least one is allowed.
        boolean isGone = m_subscribeState == OrderStatusRequest.FAILED || Control.instance().allowedFeatures().allowPostTradeExpWebApp();
        boolean visible = false;
        if (!isGone) {
            Record record = getOrCreateSubscription().record();
            boolean allowBookTrader = ContractDetailsUtils.allowBookTrader(record);
            m_bookTraderBtn.setVisibility(allowBookTrader ? View.VISIBLE : View.GONE);
            boolean allowOptionTrader = ContractDetailsUtils.allowOptionTrader(record);
            m_optionBtn.setVisibility(allowOptionTrader ? View.VISIBLE : View.GONE);

            visible = allowBookTrader || allowOptionTrader;
        }

        BaseUIUtil.visibleOrGone(m_tryAlsoContainer, visible);
    }

    @Override
    public void updateRecurringInvestment(Record record) {
        // Nothing changes while the recurring investment data is updating or not yet loaded, or
        // when there is no record.
        if (record == null || RecurringInvestmentManager.instance().isUpdatingOrDataNotYetInitialized()) {
            return;
        }

        int conid = record.conidExchObj().conid();
        RecurringInvData data = RecurringInvestmentManager.instance().getNextRecurringInvestmentData(conid);
        boolean hasData = data != null;

        // An existing plan for this contract id switches the button text from create to modify.
        int recStringNameId = hasData ? R.string.RI_MODIFY : R.string.RI_CREATE_SHORT;
        TextView recBtn = (TextView) m_orderActionsVM.orderActionView(OrderActionsViewModel.OrderAction.RECURRING_INVESTMENT);
        recBtn.setText(recStringNameId);

        // The start and end badges share one condition: recurring investment is shown for the
        // record, no plan exists yet, and the post-trade ads setting is on.
        boolean showBadge = showRecurringInvestment(record) && !hasData && Config.INSTANCE.showRecurringInvestmentPostTradeAds();
        BaseUIUtil.visibleOrGone(this.findViewById(R.id.recurring_investment_new_badge), showBadge);
        BaseUIUtil.visibleOrGone(m_orderActionsNewBadgeEnd, showBadge);
    }

    private void createAndOpenAlert() {
        final PostTradeExperienceSubscription subscription = getSubscription();
        if (subscription == null) {
            return;
        }

        final AbstractOrderData orderData = subscription.getOrderData();
        Bundle args = getArguments();
        // Returns silently without order data, available data or arguments, so the button does
        // nothing in those cases.
        if (orderData == null || !orderData.dataAvailable() || args == null) {
            return;
        }

        final Activity a = activity();
        final ContractSelectedParcelable ibContract = (ContractSelectedParcelable) args.getParcelable("cylerel.contractdetails.data");
        // Account is passed as null when the order data's account is not an Account instance.
        final Account account = orderData.getAccount() instanceof Account ? (Account)orderData.getAccount() : null;
        a.startActivity(OrderActionsHelper.createAlertIntent(a, ibContract, subscription.secType().key(), account));
    }

    private void openOptionWizard() {
        PostTradeExperienceSubscription subscription = getSubscription();
        if (subscription == null) {
            return;
        }
        AbstractRecord underlyingRecord = subscription.underlyingRecord();
        if (underlyingRecord == null) {
            return;
        }

        AbstractRecord optionRecord = subscription.record();
        String conidExch = underlyingRecord.conidExch();
        // Futures and futures options map to FOP, everything else to OPT; for example an option on
        // a stock opens the wizard with OPT.
        SecType secType = SecType.isFutOrFOP(optionRecord.secTypeObj()) ? SecType.FOP : SecType.OPT;
        String underlying = underlyingRecord.underlying();

        // When getActivityIfSafe returns null only an error is logged.
        Activity a = getActivityIfSafe();
        if (a != null) {
            a.startActivity(
                    SharedFactory.getOptionsHelper().getOptionWizardIntent(a,
                            new OptionsWizardParams(conidExch, secType.key(), underlying)
                    )
            );
        } else {
            logger().err(".openOptionWizard can't open Options Wizard. Activity is null.");
        }
    }

    private void openOptionChain() {
        PostTradeExperienceSubscription subscription = getSubscription();
        if (subscription == null) {
            return;
        }

        Record underlyingRecord = subscription.underlyingRecord();
        if (underlyingRecord == null) {
            return;
        }

        Activity a = getActivityIfSafe();
        if (a != null) {
            // The option chain is opened in regular mode from the underlying record, so it is
            // unavailable until the underlying has been subscribed.
            a.startActivity(
                    SharedFactory.getOptionsHelper().getOptionChainIntent(a,
                            OptionsUtils.ComboWebAppStartParams.prepareParamsRegularMode(underlyingRecord, true)
                    )
            );
        } else {
            logger().err(".openOptionChain can't open Options Chain tool. Activity is null.");
        }
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();

        // On resume calendar visibility and the failure state are re-applied, then the trade push
        // advert is offered.
        applyCalendarVisibility();
        applyFailStateIfNeeded();
        showTradePushAdvIfNeeded();
    }

    private void updateOrderDescriptionVisibility() {
        BaseUIUtil.visibleOrGone(m_orderDescription,
                m_subscribeState != OrderStatusRequest.FAILED);
    }

    private void updateSizeAndFillsVisibility() {
        final boolean displayingOcaUI = getOrCreateSubscription().currentPostTradeOcaGroupData().getDisplayOcaUI();

        // Hidden both when the request failed and while the OCA layout is displayed.
        BaseUIUtil.visibleOrGone(m_sizeAndFills,
                m_subscribeState != OrderStatusRequest.FAILED && !displayingOcaUI);
    }

    private void updateOrderDetailsButtonVisibility() {
        // The details toggle button is shown only after a successful request.
        m_toggleDetailsButtonViewHolder.showHide(m_subscribeState == OrderStatusRequest.SUCCEEDED);
    }

    private void updateButtonsScrollVisibility() {
        BaseUIUtil.visibleOrGone(
                m_buttonsScroll,
                m_subscribeState == OrderStatusRequest.SUCCEEDED
        );
    }

    private void applyFailStateIfNeeded() {
        if (m_subscribeState == OrderStatusRequest.FAILED) {
            // Re-runs every visibility helper after the state is FAILED, so each part hides itself
            // by its own rule; also called on resume to restore the failed look.
            updateOrderStatusIcon(OrderIconStatus.FAILED);

            m_orderStatusDesc.setText(L.getString(R.string.ERR_ORDER_SUBMIT));
            updateOrderDescriptionVisibility();
            updateSizeAndFillsVisibility();
            updateOrderDetailsButtonVisibility();
            updateTryAlsoVisibility();
            applyCalendarVisibility();
            updatePostTradeWebAppVisibility();
            updateButtonsScrollVisibility();
        }
    }

    private void showTradePushAdvIfNeeded() {
        // Show the adv only once per subscription, e.g. not again when the screen is resumed.
        if (!getOrCreateSubscription().tradePushAdvShown().getAndSet(true)) {
            TradePushAdvBottomSheet.showIfNeeded(getParentFragmentManager(), TradePushAdvBottomSheet.ShowPoint.POST_TRADE);
        }
    }

    private void startChart() {
        // Needs a host activity, a chart subscription and allowChart; otherwise the holder is
        // hidden and no adapter is created.
        S.debug("PostTradeExperienceFragment.startChart()");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            S.err("PostTradeExperienceFragment.startChart() aborted. Activity is null");
            return;
        }

        PostTradeExperienceSubscription subscription = getSubscription();
        PostTradeExperienceChartSubscription chartSubscription = subscription != null
                ? subscription.chartSubscription()
                : null;

        if (chartSubscription != null && subscription.allowChart()) {
            m_chartHolder.setVisibility(View.VISIBLE);

            // Any previous adapter is destroyed first, so the holder contains at most one chart
            // view.
            destroyChartAdapter();
            m_chartAdapter = new ChartAdapter(activity,
                    m_chartHolder, false, chartSubscription,
                    ChartView.Mode.postTradeExperience,
                    subscription.record());

            m_chartAdapter.setOnClickListener(m_chartClickListener);
            View chartView = m_chartAdapter.chart();
            m_chartHolder.addView(chartView);

            // wait until chartHolder has been laid out properly (desired width)
            m_chartHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so it runs on the first layout only, and stops
                    // if the adapter was destroyed in between.
                    m_chartHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (m_chartAdapter == null) {
                        return;
                    }

                    m_chartHolder.requestLayout();
                    // get PostTradeExperienceChartSubscription instance at this moment(it can be changed)
                    m_chartHolder.post(() -> {
                        // The chart subscription is read again at post time because the
                        // subscription may hold a different one by then.
                        PostTradeExperienceSubscription subscription = getSubscription();
                        PostTradeExperienceChartSubscription chartSub = subscription != null ? subscription.chartSubscription() : null;

                        if (m_chartAdapter != null && chartSub != null) {
                            // Binding, then sizing, then subscribing means the chart has its real
                            // size before market data arrives.
                            chartSub.bind(PostTradeExperienceFragment.this);

                            updateChartSize();

                            AbstractRecord record = subscription.record();
                            chartSub.subscribe(record.conidExchObj(), record);
                        }
                    });
                }
            });
        } else {
            m_chartHolder.setVisibility(View.GONE);
        }
    }

    private void stopChart() {
        // Hides the holder, unsubscribes the chart from the record's contract, then destroys the
        // adapter.
        if (m_chartHolder != null) {
            m_chartHolder.setVisibility(View.GONE);
        }

        PostTradeExperienceSubscription subscription = getSubscription();
        AbstractRecord record = subscription != null ? subscription.record() : null;

        if (record != null) {
            ChildSubscription chartSubscription = subscription.chartSubscription();
            if (chartSubscription != null) {
                chartSubscription.unsubscribe(record.conidExchObj(), true);
            }
        }

        destroyChartAdapter();
    }

    private void updateChartSize() {
        if (m_chartAdapter != null && m_chartHolder != null) {
            // Reads the holder's current size, which is zero before its first layout; that is why
            // callers post this call.
            int width = m_chartHolder.getWidth();
            int height = m_chartHolder.getHeight();

            S.log("PostTradeExperienceFragment.updateChartSize chartHolder: width=" + width + "; height=" + height);

            m_chartAdapter.updateSize(width, height);
        }
    }

    private void destroyChartAdapter() {
        // Views are removed, the fragment is unbound from the chart subscription and the adapter
        // destroyed and nulled, which the layout callbacks in startChart check for.
        if (m_chartHolder != null) {
            m_chartHolder.removeAllViews();
        }

        if (m_chartAdapter != null) {
            PostTradeExperienceSubscription subscription = getSubscription();
            ChartSubscription chartSubscription = subscription != null ? subscription.chartSubscription() : null;

            if (chartSubscription != null) {
                chartSubscription.unbind(this);
            }

            m_chartAdapter.destroy();
            m_chartAdapter = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The holder gets new dimensions after a configuration change, so the chart size is
        // recomputed 50ms later.
        m_moreDetailsPanel.postDelayed(() -> updateChartSize(), 50);
    }

    @Override
    public void updateMainOrderFromOrderData() {
        // Runs on the UI thread and only while the fragment is added; the non-OCA table is rebuilt
        // after the main order fields.
        BaseTwsPlatform.invokeInUIThread(() -> {
            if (isAdded()) {
                localUpdateMainOrderFromOrderData();

                boolean displayingOcaUI = getOrCreateSubscription().currentPostTradeOcaGroupData().getDisplayOcaUI();

                if (!displayingOcaUI) {
                    updateNonOcaTableFromStatusRecordOrderData();
                }
            }
        });
    }

    @Override
    public void orderRequestFailed(String errMsg) {
        BaseTwsPlatform.invokeInUIThread(() -> {
            // Once FAILED, localUpdateMainOrderFromOrderData no longer changes the state when
            // order data is missing.
            m_subscribeState = OrderStatusRequest.FAILED;
            applyFailStateIfNeeded();
        });
    }

    @Override
    public void updateFromRecord(Record record) {
        super.updateFromRecord(record);
        PostTradeExperienceSubscription subscription = getSubscription();

        if (subscription != null) {
            // A new record may require subscribing its underlying, which later feeds
            // updateFromUnderlyingRecord and the options actions.
            subscription.subscribeUnderLyingIfNeeded(record);
        }

        if (m_chartAdapter != null) {
            m_chartAdapter.updateFromRecord(record);
        }

        // Unlike updateMainOrderFromOrderData, this refresh is called directly, without posting to
        // the UI thread or checking isAdded.
        localUpdateMainOrderFromOrderData();
    }

    @Override
    public boolean directedExchangePanelAllowed() {
        // The directed exchange panel is allowed only outside the OCA layout.
        return !getOrCreateSubscription().currentPostTradeOcaGroupData().getDisplayOcaUI();
    }

    public void updateFromUnderlyingRecord(Record record, MktDataChangesSet changes) {
        PostTradeExperienceSubscription subscription = getSubscription();
        if (subscription != null) {
            // The passed record and changes are not used; option actions are rebuilt from the
            // subscription's current record and underlying record.
            m_orderActionsVM.updateOptionsActions(subscription.record(), subscription.underlyingRecord());
        }
    }

    public void updateFromLegRecord(Record record, MktDataChangesSet changes) {
        PostTradeExperienceSubscription subscription = getSubscription();
        if (subscription != null) {
            // Same refresh as for the underlying record, so a leg update re-checks the options
            // actions.
            m_orderActionsVM.updateOptionsActions(subscription.record(), subscription.underlyingRecord());
        }
    }

    @Override
    public BaseActivity activity() {
        // Casts the host activity; a host that is not a BaseActivity would throw
        // ClassCastException.
        return (BaseActivity) getActivity();
    }

    @Override
    public ICancelOrderProcessor cancelOrderProcessor() {
        // The subscription acts as the cancel processor and may be null before it exists.
        return getSubscription();
    }

    private final View.OnClickListener m_chartClickListener = view -> {
        Bundle args = getArguments();
        // A chart tap opens contract details for the contract in the fragment arguments; without
        // it the tap does nothing.
        Parcelable csp = args != null ? args.getParcelable("cylerel.contractdetails.data") : null;

        if (csp != null) {
            Class<?> activityClass = SharedFactory.getClassProvider().getContractDetailsActivity();
            Intent intent = new Intent(activity(), activityClass);
            intent.putExtra("cylerel.contractdetails.data", csp);
            activity().startActivity(intent);
        }
    };

    @Override
    public IChartPaintCallback getChartPaintCallback() {
        // The chart adapter is the paint callback, so this returns null while no chart is running.
        return m_chartAdapter;
    }

    @Override
    public String loggerName() {
        return "PostTradeExperienceFragment";
    }

    /**
     * Immutable holder for the exit strategy button: availability, an optional hint string id, and
     * a reason text, each exposed both as a public final field and through an accessor.
     */
    public static class ExitStrategyButtonStatus {
        public final String m_reason;
        public final Integer m_hintId;
        public final OrderActionsViewModel.OrderActionAvailability m_availability;

        public ExitStrategyButtonStatus(String reason, Integer hintId, OrderActionsViewModel.OrderActionAvailability availability) {
            this.m_reason = reason;
            this.m_hintId = hintId;
            this.m_availability = availability;
        }

        public OrderActionsViewModel.OrderActionAvailability availability() {
            return m_availability;
        }

        public Integer hintId() {
            return m_hintId;
        }

        public String reason() {
            return m_reason;
        }
    }
}
