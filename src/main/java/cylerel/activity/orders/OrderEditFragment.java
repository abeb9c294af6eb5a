package cylerel.activity.orders;

import account.Account;
import account.AccountAnnotateData;
import account.AllocationDataHolder;

import amc.persistent.QuotePersistentItem;
import amc.util.TwsColor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.connection.util.BaseUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import contract.ConidEx;
import contract.ContractDetails;
import contract.ContractInfo;
import contract.SecType;

import control.AbstractRecord;
import control.Control;
import control.LinksCache;
import control.MktDataAvailability;
import control.OrderEntryTelemetryManager;
import control.Price;
import control.Record;
import control.Side;
import control.SnapshotRecordManager;

import crypto.ContractClarificationOrigin;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.BaseFragmentLogic;
import cylerel.activity.combo.webapp.WebAppComboFragment;
import cylerel.activity.contractdetails.ChildOrdersTableModel;
import cylerel.activity.contractdetails.ContractDetailsData;
import cylerel.activity.contractdetails2.LegDataSectionWrapper;
import cylerel.activity.main.IAwayNavigationActivity;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.navmenu.NavigationDrawer;
import cylerel.activity.performancedetails.PerformanceDetailsExpandableHeader;
import cylerel.activity.performancedetails.PerformanceDetailsWebAppFragment;
import cylerel.activity.performancedetails.PerformanceDetailsWebAppSubscription;
import cylerel.activity.performancedetails.PerformanceDetailsWebappFragmentSubscription;
import cylerel.activity.trades.TradingSettingsActivity;
import cylerel.app.R;
import cylerel.shared.activity.alerts.AlertsDialogFactory;
import cylerel.shared.activity.alerts.AlertsUtility;
import cylerel.shared.activity.base.ActivityStateMask;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.RoRwSwitchLogic;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.activity.contractdetails.SnapshotDialog;
import cylerel.shared.activity.liveorders.LiveOrdersTableModel;
import cylerel.shared.activity.orders.AOrderParamItem;
import cylerel.shared.activity.orders.BaseOrderEditFragment;
import cylerel.shared.activity.orders.BaseOrderEditSubscription;
import cylerel.shared.activity.orders.BaseOrderEntryDataHolder;
import cylerel.shared.activity.orders.CancelOrderLogic;
import cylerel.shared.activity.orders.FractionalSizeUtils;
import cylerel.shared.activity.orders.ManualCancelTimeDialog;
import cylerel.shared.activity.orders.OneCancelsAnotherController;
import cylerel.shared.activity.orders.OrderAccountRelatedData;
import cylerel.shared.activity.orders.OrderConditionsController;
import cylerel.shared.activity.orders.OrderDataParcelable;
import cylerel.shared.activity.orders.OrderEntryDataHolder;
import cylerel.shared.activity.orders.OrderParamItemWheelEditor;
import cylerel.shared.activity.orders.OrderUtils;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.chart.ChartSettingsDialog;
import cylerel.shared.chart.ChartTraderLinePriceType;
import cylerel.shared.chart.IPriceSelectProvider;
import cylerel.shared.crypto.ContractClarificationUILogic;
import cylerel.shared.fyi.TradePushAdvBottomSheet;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.msg.Suppressible;
import cylerel.shared.msg.SuppressibleDialog;
import cylerel.shared.options.OptionsUtils;
import cylerel.shared.orders.OrderStatus;
import cylerel.shared.persistent.Config;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.ssoserver.AssoAuthenticator;
import cylerel.shared.ui.OrderEntryExpandableHeader;
import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.ui.component.RoundFrameLayout;
import cylerel.shared.ui.component.SafeListView;
import cylerel.shared.ui.component.TwsSlider;
import cylerel.shared.ui.table.AdjustableTextView;
import cylerel.shared.ui.tooltip.Tooltip;
import cylerel.shared.ui.tooltip.TooltipFactory;
import cylerel.shared.ui.tooltip.TooltipType;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.ContractDetailsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import links.ILinksProcessor;

import messages.InvalidDataException;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

import orders.AbstractOrderData;
import orders.AttachOrderDisplayStatus;
import orders.CancelOrderMessage;
import orders.CreateOrderRequest;
import orders.MuniCompliance;
import orders.OrderDataRecord;
import orders.OrderPresets;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderTypeToken;
import orders.preview.OrderPreviewMessage;

import ssoserver.SsoAction;

import utils.BaseDeviceInfo;
import utils.FeaturesHelper;
import utils.S;
import utils.StringUtils;
import utils.TwsPrivacyModeSnackbar;

import melneno.RestWebAppDescriptor;
import melneno.RestWebAppType;

/**
 * Binds the shared base order edit logic to OrderSubscription and OrderEntryDataHolder. The
 * implemented interfaces let the host navigate away, build the page configuration menu, let the
 * chart trader read and set prices, and receive contract clarification values.
 */
public class OrderEditFragment extends BaseOrderEditFragment<OrderSubscription, OrderEntryDataHolder> implements IAwayNavigationActivity,
        IPageConfigurable, IPriceSelectProvider, ContractClarificationUILogic.OnClarificationValueListener {

    /**
     * Bundle keys used by onSaveInstanceGuarded to store the ad and OCA flags below;
     * onCreateGuarded reads them back when the fragment is recreated.
     */
    private static final String SHARES_AD_SHOWN = "shares_ad_shown";
    private static final String CASH_QTY_AD_SHOWN = "cash_qty_ad_shown";
    private static final String OCA_ORDER_SAVED = "oca_order_saved";
    /**
     * Ad-shown flags live in the saved bundle and are read and written through the sharesAdShown
     * and cashQuantityAdShown accessors, so their values carry over when the fragment is
     * recreated.
     */
    private boolean m_sharesAdShown;
    private boolean m_cashQuantityAdShown;
    /**
     * Set in saveOCAOrder after an OCA child order has been handed to the controller; if a
     * recreated fragment restores it as true, onCreateGuarded closes the activity at once.
     */
    private boolean m_ocaOrderSaved;
    /**
     * Extra put on the restart intent by the reopen-after-preset-change dialog; processOrderRules
     * reads it from the arguments, marks every order parameter as changed by the user, then
     * removes it from the restart intent.
     */
    private static final String APPLY_PRESETS = "apply_presets";

    // create and restoration of state
    private OrderEditState m_orderEditState = new OrderEditState();
    /**
     * Created in onCreateViewGuarded only when the toolbar supplies a title view; it shows the
     * side and the contract description and decides whether tapping the title may flip the side.
     */
    private TitleViewModel m_titleViewManager;
    /**
     * Container for parsed combo legs, set only for combo contracts after the legs stub is
     * inflated; updateFromRecordUi fills it.
     */
    private ViewGroup m_comboLegDetails;
    private OrderEntryExpandableHeader m_legsHeader;
    /**
     * Last combo description after side reversal; updateFromRecordUi reparses and redraws legs
     * only when the new text differs from it, ignoring case.
     */
    private String m_lastLegsDescription;
    private ComparableBondsExpandableHeader m_comparableBondsHeader;
    // observable
    private BondDetailsExpandableHeader m_bondDetailsHeader;
    private PerformanceDetailsExpandableHeader m_performanceDetailsHeader;
    /**
     * Web app fragment inside the performance details section; onQuantityChanged forwards signed
     * quantities to its subscription.
     */
    private PerformanceDetailsWebAppFragment m_performanceDetailsWebappFragment;
    /**
     * App bar that holds the price panel; the keyboard layout listener collapses it when an input
     * gains focus.
     */
    private AppBarLayout m_pricePanelHolder;
    private OrderEditPricePanelViewModel m_pricePanel;
    private View m_debitLabel;
    private View m_creditLabel;
    private View m_lmtPriceEditorHolder;
    private View m_orderButtons;
    /**
     * Transmit slider for new orders and modify slider for changed or forced-modify orders; both
     * go through m_sliderListener, and checkButtons decides which one is visible.
     */
    private TwsSlider m_transmitSlider;
    private TwsSlider m_transmitModifySlider;
    private FloatingActionButton m_transmitResetModificationsButton;
    private FloatingActionButton m_transmitCancelOrderButton;
    /**
     * Cancel and muni preview sliders share the same submit listener; the listener tells them
     * apart by comparing view identity.
     */
    private TwsSlider m_cancelSlider;
    private TwsSlider m_muniPreviewButton;
    /**
     * Theme colors resolved once in onCreateViewGuarded and reused by updateToolbarColors and when
     * drawing combo legs, so side flips need no theme lookups.
     */
    private int m_buyBlueStatusTint;
    private int m_sellRedStatusTint;
    private int m_buyBlue100;
    private int m_sellRed100;
    private int m_buyBg;
    private int m_twsToolbarTint;
    private FloatingActionButton m_previewButton;

    /**
     * True after the keyboard was detected and the app bar collapsed; it makes the collapse happen
     * once per keyboard appearance instead of on every layout pass.
     */
    private boolean m_keyboardUp = false;
    /**
     * Tallest root layout height seen so far, used as the baseline for keyboard detection; null
     * until the first global layout callback.
     */
    private Integer m_initialHeight = null;
    /**
     * Fragment manager tags, so an existing fragment or bottom sheet can be found again after
     * recreation instead of a second one being added.
     */
    private static final String PERF_DET_FRAG_TAG = "performance_details_frag";
    private static final String FRAC_SHARES_HELP_TAG = "fracSharesHelp";
    private static final String MIDPRICE_HELP_TAG = "midPriceHelp";

    /**
     * Both spannables are built once in onCreateViewGuarded; updateCommissionIndicator picks one
     * of them, or hides the text.
     */
    private SpannableString m_commissionPreviewSpannable;
    private SpannableString m_commissionFreeSpannable;
    /**
     * Commission text and cost impact button share one container; commission, recurring investment
     * ads and the cost impact button are all shown only by their own checks.
     */
    private TextView m_commissionCostsText;
    private View m_recInvAds;
    private TextView m_recInvAdsText;
    private View m_commissionAndCostImpactContainer;
    private Button m_costImpactButton;
    /**
     * Shown instead of the order buttons when the data holder reports event trading; checkButtons
     * swaps the two panels.
     */
    private View m_eventTraderButtons;
    private AdjustableTextView m_eventTraderOpen;


    /**
     * Looked up in the activity's fragment manager by setupChartTrader and stays null when the
     * layout has no chart fragment, so every use is null-checked.
     */
    private ChartPriceSelectFragment m_chartPriceSelectFragment;
    /**
     * Chart trader indicator, overlay and tabs, whose alpha follows the sliding pane position in
     * applyAlpha and is reset in deleteAlpha.
     */
    private View m_indicator;
    private View m_tabs;
    private View m_overlay;

    /**
     * Button that opens the chart pane; the keyboard layout listener shows it only while the
     * keyboard is up and a chart-capable field has focus.
     */
    private View m_chartTraderBtn;

    /**
     * Null means no show or hide has been applied yet; chartTraderShown reads null as false, and
     * showChartTrader compares against it to skip repeated requests.
     */
    private Boolean m_chartTraderShown;
    /**
     * Pending show or hide request, set before a post and consumed, then reset to null, inside the
     * posted runnable of showChartTrader.
     */
    private Boolean m_requestedShowChartTrader;

    /**
     * Created in onViewCreatedGuarded with this fragment as listener; released in
     * onDestroyGuarded.
     */
    private ContractClarificationUILogic m_contractClarificationLogic;
    /**
     * Sliding pane and its right side, found in setupChartTrader; both stay null when there is no
     * chart fragment, which turns chart panel operations into no-ops.
     */
    private TransparentSlidingPaneLayout m_slidingPanel;
    private FrameLayout m_slidingPanelRight;


    /**
     * Handles submit of the transmit, modify, cancel and muni preview sliders.
     */
    private final TwsSlider.OnSubmitListener m_sliderListener = new TwsSlider.OnSubmitListener() {

        // A swipe submits directly; handleOrder receives the flag so that only the cancel slider
        // can treat a press differently.
        @Override
        public void swipeSubmit(View view) {
            handleOrder(view, false);
        }

        @Override
        public void pressSubmit(View view) {
            // A press goes through the same handler with the press flag set.
            handleOrder(view, true);
        }

        // Does nothing unless logged in and both data holder and subscription exist. The transmit
        // branch runs only while the transmit lock is clear and the view is a transmit slider; the
        // cancel and muni checks run otherwise, so a locked transmit slider matches no branch and
        // is ignored.
        public final void handleOrder(View view, boolean pressSubmit) {
            OrderEntryDataHolder dh = dataHolder();
            OrderSubscription subscr = getSubscription();
            if (!Control.instance().isLoggedIn() || dh == null || subscr == null) {
                return;
            }

            // The subscription is told whether the simplified entry view is active before any
            // submit path runs.
            subscr.setMode(dh.isSimplifiedOrderEntryView());

            if (!subscr.transmitLock() && ((view == m_transmitSlider) || (view == m_transmitModifySlider))) {
                // When preview is forced and not yet open, the first submit opens the preview
                // instead of sending; the next submit, with the preview expanded, reaches
                // submitOrder.
                if (dh.forcePreview() && !dh.previewOderExpanded()) {
                    togglePreview();
                } else {
                    submitOrder();
                }
            } else if (view == m_cancelSlider) {
                // A press on the cancel slider shows dialog 12; a swipe locks transmission and
                // cancels at once, so later slider events see the lock.
                if (pressSubmit) {
                    showDialog(12);
                } else {
                    subscr.transmitLock(true);

                    cancelOrder();
                }
            } else if (view == m_muniPreviewButton) {
                togglePreview();
            }
        }
    };

    /**
     * Handles the reset, cancel and preview floating buttons, comparing the clicked view by
     * identity; nothing happens while logged out.
     */
    private final View.OnClickListener m_buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!Control.instance().isLoggedIn()) {
                return;
            }

            if (view == m_transmitResetModificationsButton) {
                OrderEntryDataHolder dh = dataHolder();
                // Clears all user-change marks; only for an edit of an existing order is the UI
                // reloaded from the subscription's order data and the preview closed.
                dh.resetChangedByUser();
                if (isOrderEditModeWithRecord()) {
                    dh.resetUI(getSubscription().orderData());
                    collapseOrderPreview();
                }
                // The quantity is re-sent so the performance details web app follows the reset
                // size.
                onQuantityChanged(dh.getOrderSize());
            } else if (view == m_transmitCancelOrderButton) {
                showDialog(12);
            } else if (view == m_previewButton) {
                togglePreview();
            }
        }
    };

    /**
     * Runs the pre-transmit gates in a fixed order, and at most one dialog is shown per submit. A
     * pending account stops everything with dialog 91; otherwise the paper preview acceptance
     * dialog comes first, then the fractions alert, then the muni compliance prompt. Dialogs 94,
     * 164 and 138 are built in onCreateDialog with m_orderTransmitTask as their accept action, so
     * every path ends in the same transmit task.
     */
    private void submitOrder() {
        final OrderEntryDataHolder dataHolder = dataHolder();
        final OrderSubscription subscription = getSubscription();
        if (dataHolder == null || subscription == null) {
            return;
        }

        // A pending account cannot trade; dialog 91 is the pending-account dialog in
        // onCreateDialog, and the sliders are not reset here.
        final Account account = dataHolder.account();
        if (account != null && account.isPending()) {
            showDialog(91);
            return;
        }

        boolean noLongerInPreviewModeAlertRequired = SharedFactory.getClient().isRequiredPaperNoLongerInPreviewModeAcceptance();
        boolean noFractionsAlertRequired = false;

        // The fractions alert needs an order that does not close a position, an account and
        // contract that both support fractional size, and either a fractional quantity or a new
        // order in cash quantity mode. Example: a new order entered as cash in a fraction-capable
        // account sets the flag even when the amount is whole.
        if (!S.safeUnbox(m_closePosition, false) &&
                account != null &&
                account.supportsFractionalSize() &&
                dataHolder.supportsFractionalSize() &&
                (dataHolder.isFractionalQuantity() ||
                        (dataHolder.isCashQuantityMode() &&
                                dataHolder.isNewOrder()))) {
            noFractionsAlertRequired = true;
        }

        if (noLongerInPreviewModeAlertRequired) {
            showDialog(94);
        } else if (noFractionsAlertRequired) {
            showDialog(164);
        } else {
            // Muni compliance comes from the latest order rules and stays null until rules arrive.
            final MuniCompliance muniCompliance = subscription.orderRules() != null
                    ? subscription.orderRules().muniCompliance()
                    : null;

            // Only muni bonds with a non-empty prompt get dialog 138, whose YES button runs the
            // same transmit task.
            if (SecType.isMuniBond(record()) && muniCompliance != null && BaseUtils.isNotNull(muniCompliance.promptMsg())) {
                showDialog(138);
            } else {
                // No gate matched, so the order goes straight to verification and transmission.
                m_orderTransmitTask.run();
            }
        }
    }

    /**
     * Will be run on slider swap to transmit.
     */
    private final Runnable m_orderTransmitTask = new Runnable() {
        // Verifies the committed input and either shows the verification message or starts the
        // read-only to read-write switch, whose onRoRwUpgrade override carries the submit on.
        @Override
        public void run() {
            // Confirm and verify user input before sending order.
            final OrderEntryDataHolder dataHolder = dataHolder();
            // Committing editor text first makes verify see the values the user typed rather than
            // the last confirmed ones.
            dataHolder.confirmUserInput();

            // A non-null message means the order is invalid; it is shown through the
            // subscription's message state and nothing is sent.
            final String verifyMessage = dataHolder.verify(BaseOrderEntryDataHolder.VerificationType.Regular);
            if (BaseUtils.isNotNull(verifyMessage)) {
                getSubscription().setMessageState(verifyMessage);
            } else {
                roRwSwitchLogic().startRoRwSwitch(null);
            }
        }
    };

    /**
     * Whenever the child orders adapter reports a data change, the data holder re-evaluates
     * whether the simplified entry view can still be used.
     */
    private final DataSetObserver m_childOrdersObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            OrderEntryDataHolder dh = dataHolder();
            if (dh != null) {
                dh.syncSimplifiedOrderEntryMode();
            }
        }
    };

    /**
     * Runs after the switch has reached read-write access. If the base handled the upgrade itself,
     * that result is returned and nothing more happens. An OCA secondary order is validated and
     * saved instead of transmitted; every other order locks transmission, then either shows dialog
     * 11 in basic display mode or transmits at once. In all remaining cases it returns true.
     */
    @Override
    public RoRwSwitchLogic createRoRwSwitchLogic() {
        return new RoRwSwitchLogic(this) {
            @Override
            public boolean onRoRwUpgrade(Activity activity, Intent data) {
                if (super.onRoRwUpgrade(activity, data)) {
                    return true;
                }

                if (OrderEditFragment.this.isOCASecondaryOrder()) {
                    OrderEditFragment.this.validateAndSaveOCAOrder();
                } else {
                    // transmit lock will be reset on back from Basic Mode order transmission confirmation dialog
                    OrderEditFragment.this.getSubscription().transmitLock(true);
                    if (Config.INSTANCE.basicDisplayMode()) {
                        OrderEditFragment.this.showDialog(11);
                    } else {
                        OrderEditFragment.this.transmitOrder();
                    }
                }
                return true;
            }

            @Override
            public String loggerName() {
                return "OrderEditFragment.RoRwSwitchLogic";
            }
        };
    }

    /**
     * Null, meaning the chart trader state was never applied, counts as not shown.
     */
    private boolean chartTraderShown() {
        return m_chartTraderShown == null ? false : m_chartTraderShown;
    }

    /**
     * Stores the focused editor's value with flag false, flips the preview expansion, updates the
     * preview button, then calls checkButtons because muni and forced-preview visibility depend on
     * whether the preview is open.
     */
    private void togglePreview() {
        final OrderEntryDataHolder dh = dataHolder();
        dh.saveFocusedEditorValue(false);

        // Same object as dh under a second name; the toggle reads and writes one data holder.
        OrderEntryDataHolder holder = dh;
        holder.expandPreview(!holder.previewOderExpanded());

        dh.setPreviewButtonUI(m_previewButton);

        checkButtons();
    }

    /**
     * The list is a SafeListView only in some layouts; when it is, it gets this fragment as its
     * owner.
     */
    @Override
    public void initList() {
        super.initList();
        View listView = findViewById(listId());
        if (listView instanceof SafeListView) {
            ((SafeListView) listView).fragment(this);
        }
    }

    /**
     * Builds the subscription from the fragment's launch state: record, side, close flags unboxed
     * with false as default, combo conid, initial type and price, order origin and OCA-secondary
     * flag.
     */
    @Override
    public OrderSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... extras) {
        final OrderSubscription subscr = new OrderSubscription(
                key,
                this,
                m_record,
                m_side,
                S.safeUnbox(m_closePosition, false),
                S.safeUnbox(m_closeSide, false),
                m_comboConidex,
                m_initialOrderType,
                m_initialDominantPrice,
                buildOrderOrigin(),
                isOCASecondaryOrder()
        );

        // Zero means no predefined size, so it is passed on only when set.
        if (m_predefinedSize != 0.0) {
            subscr.predefinedSize(m_predefinedSize);
        }

        // Only an edit of an existing order subscribes to that order's status, keyed by its id.
        if (isEditMode()) {
            subscr.initStatusSubscription(orderId(), false);
        }

        return subscr;
    }

    /**
     * Entry point once read-write access is granted and, in basic mode, the confirmation is done.
     * Without a subscription it logs a warning and returns.
     */
    @Override
    public void transmitOrder() {
        OrderSubscription subscription = getSubscription();
        if (subscription == null) {
            logger().warning(".transmitOrder failed, no subscription found");
            return;
        }

        if (Control.instance().isLoggedIn()) {
            // Transmit state is set before the request is built, so the UI reflects the send even
            // if the cost report postpones it.
            subscription.setInTransmitState();
            // detect and show if will be needed dialog about ibkr eu cost report
            try {
                subscription.transmitOrderOrPostponeWithCostsReport(createOrderRequestForTransmit());
            } catch (InvalidDataException e) {
                // An invalid request is reported through the submit processor, the same channel as
                // server failures.
                subscription.orderSubmitProcessor().fail(e.getMessage());
            }
        } else {
            // While logged out nothing is sent and the lock is released; checkButtons resets the
            // sliders whenever the lock is clear.
            subscription.transmitLock(false);
        }
    }

    /**
     * An OCA child order is saved only after a successful preview. If the preview is open and
     * loaded it is saved now; if it is closed a validation preview is requested and the answer
     * arrives in onOCAValidationPreviewResult. If the preview is open but still loading, nothing
     * is done.
     */
    private void validateAndSaveOCAOrder() {
        OrderEntryDataHolder dh = dataHolder();
        if (dh == null) {
            return;
        }
        if (dh.previewOrderExpandedAndLoaded()) {
            saveOCAOrder();
        } else if (!dh.previewOderExpanded()) {
            try {
                checkButtons();
                getOrCreateSubscription().requestOrderPreviewForOCAValidation(createOrderRequest(false, false));
                // Slider text is refreshed after the request, so it reflects the request in
                // progress.
                dh.setTransmitSliderText(m_transmitSlider);
            } catch (InvalidDataException e) {
                processOcaOrderSaveError(e);
            }
        }
    }

    /**
     * Lets other code ask whether an OCA validation preview is still awaited.
     */
    public boolean isOcaValidationPreviewRequestInProcess() {
        return getOrCreateSubscription().isOcaValidationPreviewRequestInProcess();
    }

    /**
     * Posts to the UI thread. A successful preview saves a secondary order, or opens the OCA
     * screen for the primary one; a null or failed response only restores the transmit slider
     * text.
     */
    public void onOCAValidationPreviewResult(final OrderPreviewMessage.OrderPreviewMessageResponse msg) {
        BaseUIUtil.invokeInUiThreadIfNeeded(() -> {
            if (msg != null && msg.isSucceeded()) {
                if (isOCASecondaryOrder()) {
                    saveOCAOrder();
                } else {
                    BaseOrderEntryDataHolder dh = dataHolder();
                    OneCancelsAnotherController oneCancelsAnotherController = dh != null ? dh.oneCancelsAnotherController() : null;
                    if (oneCancelsAnotherController != null) {
                        oneCancelsAnotherController.startOneCancelsAnotherScreen();
                    }
                }
            } else {
                OrderEntryDataHolder dh = dataHolder();
                if (dh != null) {
                    dh.setTransmitSliderText(m_transmitSlider);
                }
            }
        });
    }

    /**
     * Builds a confirmed but not transmitted request and adds it to the OCA controller as a child.
     * Then it closes the activity and sets m_ocaOrderSaved, so a restored instance closes too; a
     * build exception skips both and is reported instead.
     */
    private void saveOCAOrder() {
        try {
            BaseOrderEntryDataHolder dh = dataHolder();
            OneCancelsAnotherController oneCancelsAnotherController = dh != null ? dh.oneCancelsAnotherController() : null;
            if (oneCancelsAnotherController != null) {
                oneCancelsAnotherController.addChildOrder(createOrderRequest(true, false));
            }
            finishActivity();
            m_ocaOrderSaved = true;
        } catch (InvalidDataException e) {
            processOcaOrderSaveError(e);
        }
    }

    /**
     * Logs the exception, passes its message to the submit processor and restores the slider text,
     * so the user can try again.
     */
    private void processOcaOrderSaveError(InvalidDataException e) {
        logger().err(e.getMessage(), e);
        getOrCreateSubscription().orderSubmitProcessor().fail(e.getMessage());
        dataHolder().setTransmitSliderText(m_transmitSlider);
    }

    /**
     * Same request as createOrderRequest with both confirmation and transmission set.
     */
    public CreateOrderRequest createOrderRequestForTransmit() throws InvalidDataException {
        return createOrderRequest(true, true);
    }

    /**
     * The data holder builds the request from contract exchange id, order id, local order id,
     * close flag and partition. This method adds the order origin and, when order rules carry muni
     * compliance, its compliance string; the confirm and transmit flags go to the data holder
     * unchanged.
     */
    public CreateOrderRequest createOrderRequest(boolean confirm, boolean orderTransmit)
            throws InvalidDataException {
        CreateOrderRequest createOrderRequest = dataHolder().createOrderRequest(record().conidExch(), orderId(), m_localOrderId, m_closePosition, confirm, m_partitionId, orderTransmit);
        createOrderRequest.orderOrigin(buildOrderOrigin());

        OrderRulesResponse orderRulesResponse = getOrCreateSubscription().orderRules();
        MuniCompliance muniCompliance = orderRulesResponse != null ? orderRulesResponse.muniCompliance() : null;
        if (muniCompliance != null) {
            createOrderRequest.muniComplianceStr(muniCompliance.compliance());
        }
        return createOrderRequest;
    }

    /**
     * Null without intent data. Otherwise the origin comes from the intent, but a price change in
     * the chart trader replaces it with ChartTrOE, whatever origin the intent carried.
     */
    private String buildOrderOrigin() {
        if(m_intentData == null) {
            return null;
        }

        String oe = m_intentData.getStringExtra("cylerel.act.contractdetails.orderOrigin");
        if(m_chartPriceSelectFragment != null &&
           ((ChartPriceSelectSubscription)m_chartPriceSelectFragment.getSubscription()).getPriceChangedInChartTrader()) {
            oe = "ChartTrOE";
        }
        return oe;
    }

    /**
     * While market data is incomplete per MktDataAvailability, the first switch of the price panel
     * into snapshot mode also sets the snapshot listener, the subscription and the chart. When the
     * panel was already in snapshot mode and the update is for this fragment's own record, the
     * method returns before any UI update.
     */
    @Override
    public void updateFromRecordImpl(final Record record) {
        super.updateFromRecordImpl(record);

        if(getActivity() != null) {
            if (MktDataAvailability.isIncompleteWithVdr(record.mktDataAvailability())) {
                if (m_pricePanel != null && m_pricePanel.setSnapshotMode(true)) {
                    setSnapshotListenerIfNeeded();
                    getSubscription().setSnapshotMode();
                    if (m_chartPriceSelectFragment != null) {
                        m_chartPriceSelectFragment.switchToSnapshotMode();
                    }
                } else if (record == record()) {
                    return;
                }
            }
            // UI updates run only while attached; a detached call logs a warning only in daily or
            // dev builds.
            updateCommissionIndicator(record);
            updateFromRecordUi(record);

            OrderEntryDataHolder dh = dataHolder();
            if (dh != null) {
                dh.onRecordUpdated();
            }
        } else if(BaseDeviceInfo.instance().isDailyOrDevBuild()){
            logger().warning(".updateFromRecordImpl not executed. Activity is null");
        }
    }

    /**
     * Commission text shows only while the preview button is visible. Zero-commission contract
     * details pick the free label; otherwise an account with the lite feature gets the
     * preview-to-estimate label; in any other case the text is hidden while the container keeps
     * its state.
     */
    private void updateCommissionIndicator(Record rec) {
        boolean isIbkrLite = false;
        ContractDetails details = rec.contractDetails();
        if (details != null && details.zeroCommission()) {
            isIbkrLite = true;
        }
        boolean visible = m_previewButton.getVisibility() == View.VISIBLE;
        if (visible && isIbkrLite) {
            m_commissionAndCostImpactContainer.setVisibility(View.VISIBLE);
            m_commissionCostsText.setText(m_commissionFreeSpannable);
            m_commissionCostsText.setVisibility(View.VISIBLE);
        }else if(visible && Control.instance().allowedFeatures().liteUser()){
            m_commissionAndCostImpactContainer.setVisibility(View.VISIBLE);
            m_commissionCostsText.setText(m_commissionPreviewSpannable);
            m_commissionCostsText.setVisibility(View.VISIBLE);
        } else {
            m_commissionCostsText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the container and cost impact button only when presets mark the order eligible for the
     * cost report; nothing here hides them again, and missing presets leave the UI alone.
     */
    private void addCostImpactButtonIfNeeded(OrderRulesResponse orderRulesResponse) {
        OrderPresets presets = orderRulesResponse.orderPresets();
        if(presets == null) {
            return;
        }
        if(presets.isIbkrEuCostReportEligible()) {
            m_commissionAndCostImpactContainer.setVisibility(View.VISIBLE);
            m_costImpactButton.setVisibility(View.VISIBLE);
            m_costImpactButton.setOnClickListener(v -> requestOrderPreviewWithIbkrEuCostReport());
        }
    }

    /**
     * Reads the ad flags and OCA flag from saved state; a fresh start resets the ad flags and
     * leaves the OCA flag at its default false.
     */
    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);

        if (savedInstanceState != null) {
            m_sharesAdShown = savedInstanceState.getBoolean(SHARES_AD_SHOWN);
            m_cashQuantityAdShown = savedInstanceState.getBoolean(CASH_QTY_AD_SHOWN);
            m_ocaOrderSaved = savedInstanceState.getBoolean(OCA_ORDER_SAVED);
        } else {
            m_sharesAdShown = false;
            m_cashQuantityAdShown = false;
        }

        if (m_ocaOrderSaved) {
            // the OCA child order was already saved, so the restored activity is closed
            logger().log("OCA child order was saved force to close activity");
            finishActivity();
        }
    }

    /**
     * Finishes the host activity only when it is a BaseActivity; otherwise nothing happens.
     */
    private void finishActivity() {
        BaseActivity<OrderSubscription> activity = activity();
            if (activity != null) {
                activity.finish();
            }
    }

    /**
     * The selected contract resolves to its non-backout record.
     */
    @Override
    public Record findRecord(ContractSelectedParcelable p) {
        return p.getNonBackoutRecord();
    }

    /**
     * Replaces the default state object with the restored one; later steps such as
     * setAndInitDataHolder read their expansion and mode flags from it.
     */
    @Override
    public void initOrderEditState(Bundle savedState) {
        m_orderEditState = (OrderEditState) restoreOrderEditState(savedState);
    }

    /**
     * Inflates the order entry layout, binds views and listeners, and builds the title, keyboard
     * detection, restored dialog listeners and commission texts. Everything after the title view
     * check runs only when the toolbar has a title view.
     */
    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.order_entry, container, false);
        onBaseCreateViewGuarded(root, savedState);

        m_pricePanelHolder = (AppBarLayout) root.findViewById(R.id.appBarLayout);

        // Resolved from the inflated root, so they match the theme of the hosting activity.
        m_buyBlueStatusTint = BaseUIUtil.getColorFromTheme(root, R.attr.buy_blue_statusbar);
        m_sellRedStatusTint = BaseUIUtil.getColorFromTheme(root, R.attr.common_red_statusbar);
        m_buyBlue100 = BaseUIUtil.getColorFromTheme(root, R.attr.buy_blue_100);
        m_sellRed100 = BaseUIUtil.getColorFromTheme(root, R.attr.common_red_100);
        m_buyBg = BaseUIUtil.getColorFromTheme(root, R.attr.buy_blue_background);
        m_twsToolbarTint = BaseUIUtil.getColorFromTheme(root, R.attr.tool_icon_tint_buy_sell);

        View pricePanelView = root.findViewById(R.id.pricePanel);
        ContractInfo contractInfo = m_contract != null ? m_contract.contractInfo() : null;

        // A snapshot tap requests snapshot data while data is incomplete and marks the panel
        // loading and refreshes the chart only when the request is accepted; with complete data it
        // opens the snapshot dialog instead.
        m_pricePanel = new OrderEditPricePanelViewModel(getActivity(), pricePanelView, contractInfo, isIncompleteWithVdr());
        m_pricePanel.setSnapshotOnClickListener(view -> {
            if (isIncompleteWithVdr()) {
                if (getSubscription().requestSnapshotMktData()){
                    m_pricePanel.indicateSnapshotLoading();
                    if (m_chartPriceSelectFragment != null) {
                        m_chartPriceSelectFragment.refreshChart();
                    }
                }
            } else {
                SnapshotDialog.showDialog(getActivity(), m_record);
            }
        });
        m_pricePanel.setBondReportOnClickListener(view -> BaseUIUtil.openUrlIfPossible(view.getContext(),m_record.bondReport()));

        ViewGroup scrollableContainer = (ViewGroup) root.findViewById(R.id.oe_scroll);
        // The layout controller gets every global layout pass of the scroll container, together
        // with the price panel view.
        OrderEditLayoutController controller = new OrderEditLayoutController(pricePanelView, scrollableContainer);
        scrollableContainer.getViewTreeObserver().addOnGlobalLayoutListener(controller);

        // On recreation the current non-zero order id is stored in the restart intent, so a
        // restart reopens this order instead of a new one.
        if (savedState != null) {
            Long savedOrderId = orderId();
            if (savedOrderId != null && !S.isZero(savedOrderId)) {
                restartIntent().putExtra("cylerel.act.order.orderId", savedOrderId);
            }
        }

        // A partition saved in the edit state overrides the one from the launch arguments.
        String lastUsedPID = m_orderEditState.partitionId();
        if (BaseUtils.isNotNull(lastUsedPID)) {
            m_partitionId = lastUsedPID;
        }

        m_creditLabel = root.findViewById(R.id.order_entry_credit_label);
        m_debitLabel = root.findViewById(R.id.order_entry_debit_label);
        m_lmtPriceEditorHolder = root.findViewById(R.id.LmtPriceEditorHolder);
        m_orderButtons =  root.findViewById(R.id.OrderButtons);

        m_transmitSlider = (TwsSlider) root.findViewById(R.id.SliderTransmit);
        m_transmitModifySlider = (TwsSlider) root.findViewById(R.id.SliderTransmitModify);
        m_transmitResetModificationsButton = (FloatingActionButton) root.findViewById(R.id.ButtonResetModifications);
        BaseUIUtil.accessabilityDescription(m_transmitResetModificationsButton, null, "TRANSMIT_CANCEL_BTN");
        m_transmitCancelOrderButton = (FloatingActionButton) root.findViewById(R.id.ButtonTransmitCancelOrder);
        BaseUIUtil.accessabilityDescription(m_transmitCancelOrderButton, null, "TRANSMIT_CANCEL_ORDER_BTN");
        m_cancelSlider = (TwsSlider) root.findViewById(R.id.SliderCancel);
        m_previewButton = (FloatingActionButton) root.findViewById(R.id.ButtonPreview);
        BaseUIUtil.accessabilityDescription(m_previewButton, null, "PREVIEW_BTN");
        m_muniPreviewButton = (TwsSlider) root.findViewById(R.id.MuniPreviewButton);

        // All four sliders share one submit listener and three buttons share one click listener;
        // the listeners choose the action by view identity, so new controls need their own branch
        // there.
        m_transmitSlider.setOnSubmitListener(m_sliderListener);
        m_transmitModifySlider.setOnSubmitListener(m_sliderListener);
        m_transmitResetModificationsButton.setOnClickListener(m_buttonListener);
        m_transmitCancelOrderButton.setOnClickListener(m_buttonListener);
        m_cancelSlider.setOnSubmitListener(m_sliderListener);
        m_previewButton.setOnClickListener(m_buttonListener);
        m_muniPreviewButton.setOnSubmitListener(m_sliderListener);

        // Basic display mode and OCA secondary orders put the three order sliders into
        // accessibility mode; the muni preview slider is left out.
        boolean slidersAccessibilityMode = Config.INSTANCE.basicDisplayMode() || isOCASecondaryOrder();
        m_transmitSlider.accessibilityMode(slidersAccessibilityMode);
        m_transmitModifySlider.accessibilityMode(slidersAccessibilityMode);
        m_cancelSlider.accessibilityMode(slidersAccessibilityMode);
        // event trading part
        m_eventTraderButtons = root.findViewById(R.id.EventTraderButtons);
        m_eventTraderOpen = root.findViewById(R.id.EventTraderOpen);
        m_eventTraderOpen.setOnClickListener(v -> openEventTrader());
        // The event trader label takes its variable part from an A/B string.
        String fmString = L.getString(R.string.FORECAST_TRADER_OPEN_AB, FeaturesHelper.ABStrings.forecastTraderLabel());
        ContractDetailsUtils.setEventTraderBtn(m_eventTraderOpen, fmString);

        m_recInvAds = root.findViewById(R.id.recurring_investment_ads);
        m_recInvAdsText = (TextView) root.findViewById(R.id.recurring_investment_ads_text);
        m_recInvAds.setOnClickListener(v -> openRecurringInvestments());

        m_commissionAndCostImpactContainer = root.findViewById(R.id.commission_and_cost_impact_container);
        m_commissionCostsText = root.findViewById(R.id.commission_costs);
        m_costImpactButton = root.findViewById(R.id.cost_impact);

        // For combos the legs stub is inflated; once inflated, a ViewStub is replaced in the view
        // tree and findViewById no longer finds it, hence the null check.
        if (m_contract.contractInfo().isCombo()) {
            ViewStub legsHolderStub = (ViewStub) root.findViewById(R.id.combo_legs_holder);
            if (legsHolderStub != null) {
                legsHolderStub.setLayoutResource(R.layout.order_entry_legs);
                View inflatedLegsHolder = legsHolderStub.inflate();
                String headerText = L.getString(R.string.LEGS_HEADER);
                m_legsHeader = new OrderEntryExpandableHeader(inflatedLegsHolder,
                        R.id.legs_description, R.id.legs_description, headerText, m_orderEditState.legsExpanded());
                m_comboLegDetails = (LinearLayout) root.findViewById(R.id.legs_description);
            }
        }

        // These sections inflate only for the right record kinds; updateFromRecordUi tries again
        // once later record data qualifies.
        inflatePerformanceDetailsIfNeeded(root);
        inflateBondDetailsIfNeeded(root);
        inflateComparableBondsIfNeeded(root);

        final BaseActivity<OrderSubscription> activity = activity();
        final LinearLayout titleView = (LinearLayout) activity.getTwsToolbar().getTitleView();
        // Without a title view, keyboard detection, watermark, dialog listener restore, commission
        // texts, post-trade links and the overnight ad are all skipped.
        if (titleView != null) {
            m_titleViewManager = new TitleViewModel(titleView, m_pricePanelHolder, m_contract.contractInfo().description(), R.drawable.ic_refresh_convertible, isOCASecondaryOrder());
            titleView.setOnClickListener(getSideChangeClickListener());

            // Side flipping is blocked for crypto, funds and any edit of an existing order.
            SecType secType = SecType.get(record().secType());
            if (SecType.isCrypto(secType) || SecType.isFund(secType) || isEditMode()) {
                m_titleViewManager.blockSideChange();
            }
            // The order suffix is added only for buy or sell sides.
            if (m_side == 'B' || m_side == 'S') {
                m_titleViewManager.setTitleSuffix(L.getString(R.string.ORDER) + " ");
            }
            m_titleViewManager.setSide(m_side);

            final View orderActionBar = root.findViewById(R.id.order_edit_buttons);
            setupToIncreaseOeHeight(orderActionBar, m_transmitSlider);

            final ViewGroup rootLayout = (ViewGroup) root.findViewById(R.id.root_layout);
            // Detects the soft keyboard by comparing the root height with the tallest height seen,
            // and toggles the button bar, chart trader button and app bar to match.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (getActivity() == null) {
                    return;
                }

                //on IMM show we will have some difference, but if the activity is initially removed from stack,
                //we will be resized and previous measurements will be lost. So keep top measurement if any exist
                if (m_initialHeight == null || m_initialHeight < rootLayout.getHeight()) {
                    m_initialHeight = rootLayout.getHeight();
                    logger().log(".onCreateViewGuarded initialHeight=" + m_initialHeight, true);
                }

                // A shrink past the 1.15 factor counts as keyboard up. Example: baseline 2000 px
                // and current 1700 px gives 1955, below 2000, so buttons hide; at 1800 px it gives
                // 2070, so buttons show.
                int rootLayoutHeight = rootLayout.getHeight();
                // a height shrink of more than 15% means the keyboard is up
                boolean showButtonsPanel = m_initialHeight <= rootLayoutHeight * 1.15;

                if (S.extLogEnabled()) {
                    logger().log(".onCreateViewGuarded initialHeight=" + m_initialHeight + "; rootLayoutHeight=" + rootLayoutHeight + " -> showButtonsPanel=" + showButtonsPanel, true);
                }

                if (showButtonsPanel) {
                    if (chartTraderShown()) {
                        updateChartSize();
                    }
                    // The panel and button visibility is applied in a posted runnable, after the
                    // current layout pass.
                    orderActionBar.post(() -> {
                        BaseUIUtil.visibleOrGone(orderActionBar, showButtonsPanel);
                        if (chartTraderShown()) {
                            // With the button bar back, the chart trader button is hidden.
                            BaseUIUtil.visibleOrGone(m_chartTraderBtn, !showButtonsPanel);
                        }
                    });
                    m_keyboardUp = false;
                } else {
                    logger().debug(".onCreateViewGuarded Keyboard up - don't show the submit slider");

                    BaseUIUtil.visibleOrGone(orderActionBar, showButtonsPanel);
                    if (chartTraderShown()) {
                        // the chart trader button is shown only for chart trader capable fields
                        View currentFocusedField = getActivity().getCurrentFocus();
                        // The chart trader button is shown only when the focused field carries the
                        // chart-trader-capable tag.
                        boolean showChartTraderBtn = false;
                        if (currentFocusedField != null &&
                                L.getString(R.string.CHART_TRADER_CAPABLE_TAG).equals(currentFocusedField.getTag())) {
                            showChartTraderBtn = true;
                        }
                        BaseUIUtil.visibleOrGone(m_chartTraderBtn, showChartTraderBtn);
                    }

                    // If any input gets focused the keyboard will pop up.
                    // We are collapsing the appbar to give to the user more space for the editors/keyboard.
                    if (activity().getCurrentFocus() != null && !m_keyboardUp) {
                        // App bar collapses once per keyboard appearance, and only when some view
                        // has focus.
                        m_pricePanelHolder.setExpanded(false);
                        m_keyboardUp = true;
                    }

                    if (chartTraderShown()) {
                        updateChartSize();
                    } else {
                        BaseUIUtil.visibleOrGone(m_chartTraderBtn, false);
                    }
                }
            });

            setWatermark();

            // Dialog fragments restored by the fragment manager after recreation lose their
            // listeners, so they are looked up by tag and their listeners set again.
            FragmentManager fm = activity.getSupportFragmentManager();
            ManualCancelTimeDialog manualCancelTimeDialog = (ManualCancelTimeDialog) fm.findFragmentByTag("manualCancelTimeTag");
            if(manualCancelTimeDialog != null) {
                // A new CancelOrderLogic is created just to attach the listener to the restored
                // manual cancel time dialog.
                CancelOrderLogic cancelOrderLogic = new CancelOrderLogic(this);
                cancelOrderLogic.setCancelTimeDialogListener(manualCancelTimeDialog);
            }

            ManualCancelTimeDialog manualCancelAllTimeDialog = (ManualCancelTimeDialog) fm.findFragmentByTag("manualCancelAllTimeTag");
            if(manualCancelAllTimeDialog != null) {
                setCancelTimeDialogListener(manualCancelAllTimeDialog, manualCancelAllTimeRunnable(manualCancelAllTimeDialog));
            }

            String title = L.getString(R.string.COMMISSION_COSTS);

            // The title part takes the secondary text color and the free part is bold; the spans
            // split at the title length.
            m_commissionFreeSpannable = new SpannableString(title + " " + L.getString(R.string.FREE));
            int textColor = BaseUIUtil.getColorFromTheme(getContext(), R.attr.secondary_text);
            m_commissionFreeSpannable.setSpan(new ForegroundColorSpan(textColor), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_commissionFreeSpannable.setSpan(new StyleSpan(Typeface.BOLD), title.length(), m_commissionFreeSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // In the preview variant only the part after the title is accent-colored.
            m_commissionPreviewSpannable = new SpannableString(title + " " + L.getString(R.string.PREVIEW_TO_ESTIMATE));
            m_commissionPreviewSpannable.setSpan(
                    new ForegroundColorSpan(BaseUIUtil.getAccentTextColor(getContext())),
                    title.length(),
                    m_commissionPreviewSpannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Post-trade web app links are fetched ahead only when that feature is allowed.
            if(Control.instance().allowedFeatures().allowPostTradeExpWebApp()) {
                postTradeLinksRequest();
            }
            // Rules may already be present here; otherwise processOrderRules calls the overnight
            // ad check again when they arrive.
            BaseOrderEditSubscription subscription = getSubscription();
            if (subscription != null) {
                addOvernightTradingAdIfNeeded(root, subscription.orderRules());
            }
        }

        return root;
    }

    /**
     * Without a data holder this returns before super.onResumeGuarded, so the base resume is
     * skipped too.
     */
    @Override
    public void onResumeGuarded() {
        final OrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder == null) {
            return;
        }

        super.onResumeGuarded();

        // In edit mode the side stays fixed, the transmit slider is swapped for modify or cancel,
        // and the modify slider background is set after layout through a post.
        if (isEditMode()) {
            m_titleViewManager.blockSideChange();
            checkTransmitCancelSlider();
            m_transmitModifySlider.post(() -> dataHolder.setTransmitSliderBackground(m_transmitModifySlider));
        }

        OrderSubscription subscription = getSubscription();
        // After recreation an edit backed by a status record refreshes the main fields from order
        // data, checks whether the order is done, and reapplies the order type filter with
        // notification.
        if (isOrderEditModeWithRecord() && (subscription.orderData() instanceof AbstractOrderData.StatusRecordOrderData)) {

            // update main of data holder after recreating
            dataHolder.updateMainFromAbstractData(subscription.orderData());

            checkOrderIsDone();
            setOrderTypeFilterIfNeeded(subscription.orderData(), true);
        }

        dataHolder.syncSimplifiedOrderEntryMode();
        dataHolder.checkVisibility();
        // Fields become visible for a new order once rules exist, or for an edit backed by a
        // record; || binds looser than && here.
        final boolean visibility = !isEditMode() && subscription.orderRules() != null || isOrderEditModeWithRecord();
        dataHolder.setVisible(visibility);

        // Each resume runs the same steps: reset non-updatable fields, adjust the size display,
        // recompute buttons, resume the holder, then add the record and snapshot listeners.
        dataHolder.resetNotUpdatable();
        dataHolder.adjustDisplaySize();

        checkButtons();
        dataHolder.onResume();
        setRecordListener(true);
        setSnapshotListenerIfNeeded();

        // Comparable bonds use muni compliance from the rules, with the current side.
        if (subscription.orderRules() != null && m_comparableBondsHeader != null) {
            m_comparableBondsHeader.updateFromMuniCompliance(
                    subscription.orderRules().muniCompliance(), m_side);
        }
        updateSnapshotButton();
        updateShowExchangesVisibilityBasedOnSharedPref();
    }

    /**
     * Applies the stored exchanges preference to the price panel; without storage it only logs an
     * error.
     */
    private void updateShowExchangesVisibilityBasedOnSharedPref() {
        final IUserPersistentStorage pStorage = UserPersistentStorage.instance();
        if (pStorage != null) {
            var show = pStorage.showExchanges();
            m_pricePanel.updateExchangesContainerVisibility(show);
        } else {
            S.err("UserPersistentStorage instance is null.");
        }
    }

    /**
     * Runs after resume so restored sections exist before the preview is reopened.
     */
    @Override
    public void onPostResumeGuarded() {
        super.onPostResumeGuarded();

        final OrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder == null)
            return;

        // preview order is restored expanded from the saved state
        if (m_orderEditState.previewOrderExpanded()) {
            // The saved preview flag is used once and cleared, so later resumes do not reopen the
            // preview.
            dataHolder.expandPreview(true);
            m_orderEditState.previewOrderExpanded(false);
        }

        // A missing saved control type falls back to NOT_MODIFIED.
        BaseOrderEntryDataHolder.ControlType lastModifiedQuantityControlType = m_orderEditState.lastModifiedQuantityControl();
        dataHolder.setLastModifiedQuantityControl(lastModifiedQuantityControlType != null ?
                lastModifiedQuantityControlType : BaseOrderEntryDataHolder.ControlType.NOT_MODIFIED);
        dataHolder.syncMarketDataUi();

    }

    /**
     * Adds fields to the base market data flags: exchange flags when the show-exchanges preference
     * is on, yields and bond report for bond-capable types, the bond header's own flags, and
     * exchange time zone when order conditions exist.
     */
    @Override
    public FlagsHolder createFlagHolders() {
        FlagsHolder m_flagsHolder = super.createFlagHolders();
        final IUserPersistentStorage pStorage = UserPersistentStorage.instance();
        if (pStorage != null) {
            if (pStorage.showExchanges()) {
                m_flagsHolder.addAll(SnapshotRecordManager.EXCHANGES_FLAGS);
            }
        }
        // bondDetails
        if (ContractDetailsData.isBondDataAllowed(m_record.secType())) {
            m_flagsHolder
                    .add(MktDataField.YIELD_ASK)
                    .add(MktDataField.YIELD_BID)
                    .add(MktDataField.LAST_YIELD);

            m_flagsHolder.add(MktDataField.BOND_REPORT);
        }

        if (m_bondDetailsHeader != null) {
            m_flagsHolder.addAll(m_bondDetailsHeader.flags());
        }
        // The data holder may not exist yet on early calls, and then no time zone flag is added.
        OrderEntryDataHolder dataHolder = (OrderEntryDataHolder)dataHolder();
        if (dataHolder != null && dataHolder.orderConditionsController() != null) {
            m_flagsHolder.add(MktDataField.EXCHANGE_TIMEZONE);
        }

        return m_flagsHolder;
    }

    /**
     * The data holder is created and restored before the subscription is created, because
     * createSubscription and the later init steps read fields the holder needs.
     */
    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);

        setAndInitDataHolder(new OrderEntryDataHolder(new OrderEditProvider(this)));

        OrderSubscription subscription = getOrCreateSubscription();
        setRecordListener(true);

        // sameRecord defaults to false when the argument is absent.
        subscription.sameRecord(getArguments().getBoolean("cylerel.activity.orders.sameRecord", false));
        initOrders();
        // The child orders list is built only when the subscription already has a model;
        // updateAttachedOrders builds it later otherwise.
        ChildOrdersTableModel childOrdersModel = subscription.childOrdersModel();
        if (childOrdersModel != null) {
            initOrdersList(childOrdersModel);
        }
        updateOrdersTableHeight();

        // Chart setup must come first, because showChartTrader does nothing until setupChartTrader
        // has found the sliding panel.
        setupChartTrader();
        showChartTrader(Control.instance().allowedFeatures().allowChartTrader() && Config.INSTANCE.priceChartInOrderEntry());

        // Only a fresh creation closes the chart pane; a restored one keeps its position.
        if (m_slidingPanel != null && savedInstanceState == null) {
            closeRightPanel();
        }

        // Telemetry treats every non-edit screen as a new order.
        subscription.initTelemetryDataHolder(SecType.get(record().secType()), !isEditMode(), m_closePosition);

        // This fragment is the clarification value listener; values arrive in
        // onClarificationValueChanged.
        m_contractClarificationLogic = new ContractClarificationUILogic(
                view,
                -1,
                false,
                true,
                this
        );

        TwsPrivacyModeSnackbar privacyModeSnackbar = new TwsPrivacyModeSnackbar();
        privacyModeSnackbar.showIfNeeded(this, view.findViewById(R.id.root_layout));

        OrderUtils.setStatusRequestFailListener(requireActivity());
    }

    /**
     * After the base setup the holder receives the saved simple-view, expansion, cash-mode and
     * order-type-dropdown state, then side-dependent UI and telemetry listeners.
     */
    @Override
    public void setAndInitDataHolder(OrderEntryDataHolder dataHolder) {
        super.setAndInitDataHolder(dataHolder);

        dataHolder.simpleViewCompatibilityState(m_orderEditState.simpleViewCompatibilityState());

        dataHolder.attachedOderExpanded(m_orderEditState.attachedOrderExpanded());
        dataHolder.iBotExpanded(m_orderEditState.ibotExpanded());
        dataHolder.setCashQuantityMode(m_orderEditState.isCashQuantityMode());
        dataHolder.restoreOrderTypeDropDownMode(m_orderEditState.orderTypeDropDownMode());

        OrderConditionsController orderConditionsController = dataHolder.orderConditionsController();
        if (orderConditionsController != null) {
            // Conditions expansion is restored only when the holder has a conditions controller.
            orderConditionsController.conditionsExpanded(m_orderEditState.conditionsExpanded());
        }

        logger().log(".setAndInitDataHolder Order edit (for " + m_contract.contractInfo().toString() +
                "). Side: " + m_side, true);

        // Side-dependent colors and texts are set only for buy and sell sides.
        if ((m_side == 'B') || (m_side == 'S')) {
            updateToolbarColors();
            dataHolder.side(m_side);
            dataHolder.setTransmitSliderText(m_transmitSlider);
            dataHolder.setModifySliderText(m_transmitModifySlider);
            dataHolder.setPreviewButtonUI(m_previewButton);
        }

        // Every limit price and quantity change is reported to telemetry with the input method
        // used: stepper, dropdown or keyboard.
        dataHolder.getLimitPriceEditor().setEventListener(new OrderParamItemWheelEditor.IInputMethodListener() {
            @Override
            public void onChangedByStepper() {
                getSubscription().onLimitChanged(OrderEntryTelemetryManager.TouchedBy.Spinner);
            }

            @Override
            public void onChangedByDropdown() {
                getSubscription().onLimitChanged(OrderEntryTelemetryManager.TouchedBy.Dropdown);
            }

            @Override
            public void onChangedByKeyboard() {
                getSubscription().onLimitChanged(OrderEntryTelemetryManager.TouchedBy.Keyboard);
            }
        });

        dataHolder.getQuantityEditor().setEventListener(new OrderParamItemWheelEditor.IInputMethodListener() {
            @Override
            public void onChangedByStepper() {
                getSubscription().onSizeChanged(OrderEntryTelemetryManager.TouchedBy.Spinner);
            }

            @Override
            public void onChangedByDropdown() {
                getSubscription().onSizeChanged(OrderEntryTelemetryManager.TouchedBy.Dropdown);
            }

            @Override
            public void onChangedByKeyboard() {
                getSubscription().onSizeChanged(OrderEntryTelemetryManager.TouchedBy.Keyboard);
            }
        });
    }

    /**
     * Taps on the title flip buy and sell. They are ignored while the title shows a forced
     * description, while side change is blocked, or without a data holder.
     */
    public View.OnClickListener getSideChangeClickListener() {
        return v -> {
            if (m_titleViewManager.getForceDescription()) {
                return;
            }
            final ContractSelectedParcelable contract = m_contract;
            final ContractInfo contractInfo = contract != null ? contract.contractInfo() : null;

            if (m_titleViewManager.isSideChangeBlocked()) {
                return;
            }

            final OrderEntryDataHolder dataHolder = (OrderEntryDataHolder) dataHolder();
            if (dataHolder == null) {
                return;
            }

            // Typed input is committed before the flip, so it belongs to the old side's order.
            dataHolder.confirmUserInput();

            if (m_side == 'B' || m_side == 'S') {
                char oldSide = m_side;
                // Example: 'B' becomes 'S' and anything else becomes 'B', but only buy and sell
                // reach this point.
                char newSide = oldSide == 'B' ? 'S' : 'B';

                logger().log(".onCreateViewGuarded Order edit (for " + BaseUtils.notNull(contractInfo) +
                        "). Side changed. New side: " + newSide + ". Old side: " + oldSide, true);

                m_side = newSide;

                // The restart intent keeps the new side, so a restart does not bring back the old
                // one.
                restartIntent().putExtra("cylerel.act.contractdetails.orderSide", newSide);
                updateToolbarColors();
                // The preview is closed because it was computed for the old side, and rules are
                // re-requested at the end.
                dataHolder.expandPreview(false);
                dataHolder.side(m_side);
                getSubscription().side(m_side);
                dataHolder.setTransmitSliderText(m_transmitSlider);
                dataHolder.setModifySliderText(m_transmitModifySlider);
                dataHolder.setPreviewButtonUI(m_previewButton);
                m_titleViewManager.setSide(m_side);
                onQuantityChanged(dataHolder.getOrderSize());
                checkLimitPriceCreditDebitLabel();
                reRequestOrderRulesOnSideChange();
            }
        };
    }

    /**
     * Updates UI from saved state.
     */
    @Override
    public void updateFromSavedState(final OrderDataParcelable od) {
        // The saved simple-view state is applied again after the base restore.
        super.updateFromSavedState(od);
        dataHolder().simpleViewCompatibilityState(m_orderEditState.simpleViewCompatibilityState());
    }

    /**
     * Slider and preview texts are set before the base switches into new order mode.
     */
    @Override
    public void initWithNewOrderMode() {
        OrderEntryDataHolder dh = dataHolder();
        dh.setTransmitSliderText(m_transmitSlider);
        dh.setPreviewButtonUI(m_previewButton);
        super.initWithNewOrderMode();
    }

    @Override
    public void initWithOrderEditMode() {
        super.initWithOrderEditMode();
        dataHolder().setTransmitSliderBackground(m_transmitModifySlider);
    }

    /**
     * Toolbar colors and title side come first, then the base, then the side-dependent texts.
     */
    @Override
    public void initWithOrderSide(char orderSide) {
        updateToolbarColors();
        m_titleViewManager.setSide(orderSide);

        super.initWithOrderSide(orderSide);
        OrderEntryDataHolder dh = dataHolder();
        dh.setTransmitSliderText(m_transmitSlider);
        dh.setModifySliderText(m_transmitModifySlider);
        dh.setPreviewButtonUI(m_previewButton);
    }

    /**
     * The observer is registered only on a newly created adapter, so a reused adapter never gets
     * it twice; registration errors are logged, not thrown.
     */
    @Override
    public void initOrdersList(LiveOrdersTableModel ordersModel) {
        boolean isNewAdapter = adapter() == null;
        super.initOrdersList(ordersModel);
        final BaseAdapter adapter = adapter();
        if (adapter != null && isNewAdapter) {
            try {
                adapter.registerDataSetObserver(m_childOrdersObserver);
            } catch (Exception ex) {
                logger().err(".initOrdersList", ex);
            }
        }
    }

    /**
     * Preview results go to the data holder with the account data, which is null when there is no
     * subscription.
     */
    public void onOrderPreviewData(OrderPreviewMessage.OrderPreviewMessageResponse message) {
        BaseOrderEditSubscription baseOrderSubs = getSubscription();
        OrderAccountRelatedData data = baseOrderSubs != null ? baseOrderSubs.orderAccountRelatedData() : null;
        dataHolder().onOrderPreviewData(message, data);
    }

    /**
     * The focused value is saved with flag true before the base state, then every UI expansion,
     * side, partition, quantity mode and chart state is copied into the edit state parcel;
     * sections that were never inflated are stored as collapsed.
     */
    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        OrderEntryDataHolder dh = dataHolder();
        dh.saveFocusedEditorValue(true);
        onBaseSaveInstanceGuarded(outState);
        saveOrderDataDirtyFlags();
        m_orderEditState.orderTypeDropDownMode(dh.orderTypeDropDownMode());
        m_orderEditState.attachedOrderExpanded(dh.attachedOderExpanded());
        m_orderEditState.ibotExpanded(dh.iBotExpanded());
        m_orderEditState.previewOrderExpanded(dh.previewOderExpanded());

        OrderConditionsController orderConditionsController = dh.orderConditionsController();
        m_orderEditState.conditionsExpanded(orderConditionsController != null && orderConditionsController.conditionsExpanded());

        m_orderEditState.legsExpanded(m_legsHeader != null && m_legsHeader.expanded());
        m_orderEditState.performanceDetailsExpanded(m_performanceDetailsHeader != null && m_performanceDetailsHeader.expanded());
        m_orderEditState.bondDetailsExpanded(m_bondDetailsHeader != null && m_bondDetailsHeader.expanded());
        m_orderEditState.comparableBondsExpanded(m_comparableBondsHeader != null && m_comparableBondsHeader.expanded());

        m_orderEditState.side(m_side);
        m_orderEditState.partitionId(m_partitionId);

        m_orderEditState.isCashQuantityMode(dh.isCashQuantityMode());
        m_orderEditState.lastModifiedQuantityControl(dh.getLastModifiedQuantityControl());
        m_orderEditState.chartTraderShown(chartTraderShown());
        m_orderEditState.simpleViewCompatibilityState(dh.simpleViewCompatibilityState());
        outState.putParcelable("cylerel.act.order.edit_state", m_orderEditState);
        outState.putBoolean(SHARES_AD_SHOWN, m_sharesAdShown);
        outState.putBoolean(CASH_QTY_AD_SHOWN, m_cashQuantityAdShown);
        outState.putBoolean(OCA_ORDER_SAVED, m_ocaOrderSaved);
    }

    /**
     * Builds suppressible dialog 125; the message embeds a query with the contract exchange id and
     * the trading settings request code.
     */
    private SuppressibleDialog createPresetAppliedDialog() {
        SuppressibleDialog dialog = new SuppressibleDialog(activity(), 125, false, false);

        String message = L.getString(R.string.PRESETS_APPLIED_DIALOG_MESSAGE_2,
                "CEX=" + record().conidExch() + "&OPIM=true&reqId=" + getTradingSettingsRequestCode());
        Spanned styledMessage = BaseUIUtil.convertToStyledText(message);

        dialog.label().setText(styledMessage);
        // Choosing not to show again suppresses dialog 125 and notifies the preset-applied label,
        // when it exists, with true.
        dialog.setPositiveButton(L.getString(R.string.PRESETS_APPLIED_DIALOG_DONT_SHOW), () -> {
            Suppressible.setDialogHidden(125);

            var presetApplied = dataHolder() != null ? dataHolder().getPresetAppliedLabel() : null;
            if (presetApplied != null) {
                presetApplied.onValueChanged(true);
            }
        });
        dialog.setNeutralButton(L.getString(R.string.PRESETS_APPLIED_DIALOG_KEEP_SENDING), null);

        // The neutral button is recolored once shown, when buttons exist.
        dialog.setOnShowListener(dialogInterface -> {
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            int color = BaseUIUtil.getColorFromTheme(neutralButton.getContext(),
                    R.attr.primary_text);
            neutralButton.setTextColor(color);
        });

        return dialog;
    }

    /**
     * Snapshot and bond report listeners are cleared before the view goes.
     */
    @Override
    public void onDestroyViewGuarded() {
        if (m_pricePanel != null) {
            m_pricePanel.setSnapshotOnClickListener(null);
            m_pricePanel.setBondReportOnClickListener(null);
        }

        // The four sliders are bound together in onCreateViewGuarded, so checking one covers them
        // all.
        if (m_transmitSlider != null) {
            // Call cleanup before activity exit to ensure there are no memory leaks.
            m_transmitSlider.cleanupAnimation();
            m_transmitModifySlider.cleanupAnimation();
            m_cancelSlider.cleanupAnimation();
            m_muniPreviewButton.cleanupAnimation();
        }

        super.onDestroyViewGuarded();
    }

    /**
     * Clarification logic is released only if it was created in onViewCreatedGuarded.
     */
    @Override
    public void onDestroyGuarded() {
        super.onDestroyGuarded();
        if (m_contractClarificationLogic != null) {
            m_contractClarificationLogic.cleanUp();
        }
    }

    /**
     * Builds the page configuration menu; with no data holder it returns an empty list.
     */
    @Override
    public List<PageConfigContext> configItemsList() {
        List<PageConfigContext> viewItemList = new ArrayList<>();

        final OrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder == null) {
            return viewItemList;
        }
        boolean chartTraderIsSupported = false;

        OrderSubscription orderSubscription = getSubscription();
        // A trading settings item appears only when allowed, with rules and a record present.
        if (orderSubscription != null && Control.instance().allowedFeatures().allowTradingSettings()) {
            OrderRulesResponse orderRules = orderSubscription.orderRules();
            if (orderRules != null) {
                var orderPresets = orderRules.orderPresets();
                final boolean perPresetsTradingSettings = orderPresets != null && orderPresets.supportsPresetName();
                var record = record();
                if (record != null) {
                    var details = record.contractDetails();
                    String description = L.getString(R.string.TRADING_SETTINGS);
                    final boolean presetsNameMissing = orderPresets != null && BaseUtils.isNull(orderPresets.presetsName());
                    final boolean underlyingIsSet = details != null && BaseUtils.isNotNull(details.underlying());
                    // With per-preset settings the label names the underlying when the preset name
                    // is missing and the underlying is known; otherwise it uses the generic
                    // presets label. Without per-preset support it is the plain trading settings
                    // label.
                    if (perPresetsTradingSettings) {
                        description = (presetsNameMissing && underlyingIsSet)
                                ? String.format(L.getString(R.string.X_TRADING_PRESETS), BaseUIUtil.forceLTRTextDirection(details.underlying()))
                                : L.getString(R.string.TRADING_PRESETS);
                    }
                    final String presetLabel = description;
                    final boolean finalIsPerTicker = perPresetsTradingSettings;

                    // Per-preset settings open the ticker's preset, otherwise the main screen;
                    // either way the request code depends on unsaved user changes.
                    Runnable runnable = () -> {
                        BaseActivity<OrderSubscription> activity = activity();
                        if (activity != null) {
                            if (finalIsPerTicker) {
                                TradingSettingsActivity.openSpecificTickerPreset(activity,
                                        record.conidExch(), false, getTradingSettingsRequestCode(), presetLabel);
                            } else {
                                TradingSettingsActivity.openMainScreen(activity, getTradingSettingsRequestCode(),
                                        presetLabel);
                            }
                        }
                    };
                    viewItemList.add(
                            new PageConfigContext(
                                    presetLabel,
                                    PageConfigContext.PageConfigType.ACTION,
                                    runnable,
                                    null,
                                    "EditPreset",
                                    R.drawable.ic_trade_settings));

                }
            }

        }

        // The separator follows only if the trading settings item was added.
        if (!viewItemList.isEmpty()) {
            viewItemList.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
        }

        // Flips basic display mode and applies the new accessibility mode to the three order
        // sliders at once; the switch shows on when basic mode is off.
        final Runnable slideToSubmit = () -> {
            boolean accessibilityMode = !Config.INSTANCE.basicDisplayMode();
            Config.INSTANCE.basicDisplayMode(accessibilityMode);
            m_transmitSlider.accessibilityMode(accessibilityMode);
            m_transmitModifySlider.accessibilityMode(accessibilityMode);
            m_cancelSlider.accessibilityMode(accessibilityMode);
        };

        // OCA secondary orders get neither the slide-to-submit nor the post-order screen switch.
        if (!isOCASecondaryOrder()) {
            viewItemList.add(new PageConfigContext(
                    L.getString(R.string.SLIDE_TO_SUBMIT_SHORT),
                    PageConfigContext.PageConfigType.SWITCH,
                    slideToSubmit,
                    !Config.INSTANCE.basicDisplayMode(), "SimplifiedUserInterface"));

            if (Control.instance().allowedFeatures().allowPostTradeExperience()) {
                // Each toggle of the post-order screen is sent to telemetry before the config
                // changes.
                Runnable showPostTradeScreen = () -> {
                    boolean isEnabled = !Config.INSTANCE.postOrderStatusScreen();
                    Control.instance().getTelemetryManager().sendPostTradeVisibilityEvent(activity(), isEnabled);
                    Config.INSTANCE.postOrderStatusScreen(isEnabled);
                };
                viewItemList.add(new PageConfigContext(
                        L.getString(R.string.POST_ORDER_SCREEN),
                        PageConfigContext.PageConfigType.SWITCH,
                        showPostTradeScreen,
                        Config.INSTANCE.postOrderStatusScreen(),
                        true,
                        "ShowPostOrderStatusScreen"
                ));
            }
        }

        final IUserPersistentStorage pStorage = UserPersistentStorage.instance();
        if (pStorage != null && Control.instance().allowedFeatures().allowShowExchanges()) {
            // Flips the preference, updates the price panel, removes the record listener and
            // resubscribes market data; createFlagHolders adds exchange flags only while the
            // preference is on.
            Runnable exchangesCallBack = () -> {
                if (pStorage != null) {
                    pStorage.showExchanges(!pStorage.showExchanges());
                }
                m_pricePanel.showExchanges(pStorage.showExchanges());
                setRecordListener(false);
                getSubscription().resubscribeMarketData();
            };
            viewItemList.add(new PageConfigContext(L.getString(R.string.EXCHANGE_CODES),
                    PageConfigContext.PageConfigType.SWITCH, exchangesCallBack,pStorage.showExchanges(), "ExchangeCodes"));
        }

        // Flips account data display, then updates the holder and subscribes account data; it
        // needs a subscription.
        Runnable accountDataCallBack = () -> {
            if (orderSubscription != null) {
                Config cfg = Config.INSTANCE;
                cfg.orderEditShowAccountData(!cfg.orderEditShowAccountData());
                dataHolder.showAccountDataIfNeeded();
                orderSubscription.subscribeAccountData();
            } else {
                logger().err(".configItemsList accountDataCallBack can't show account data. Subscription is null");
            }
        };

        viewItemList.add(new PageConfigContext(L.getString(R.string.ACCOUNT_DATA),
                PageConfigContext.PageConfigType.SWITCH, accountDataCallBack, Config.INSTANCE.orderEditShowAccountData(), "ShowAccountData"));

        if (Control.instance().allowedFeatures().allowChartTrader()) {

            Runnable priceChartCallback = () -> {
                boolean chartTraderEnabled = !Config.INSTANCE.priceChartInOrderEntry();
                Config.INSTANCE.priceChartInOrderEntry(chartTraderEnabled);
                ChartPriceSelectFragment chartFr = m_chartPriceSelectFragment;
                if (chartFr != null) {
                    chartFr.onOeChange(dataHolder, orderId(), ((OrderSubscription) getOrCreateSubscription()).orderRules());
                }
            };

            // The chart switch is enabled only when the chart fragment supports the current order
            // and the simplified view is off; otherwise a description subtitle is added.
            chartTraderIsSupported = m_chartPriceSelectFragment != null && m_chartPriceSelectFragment.isChartTraderSupported(dataHolder) && !dataHolder.isSimplifiedOrderEntryView();
            PageConfigContext context = new PageConfigContext(L.getString(R.string.PRICE_CHART_TXT),
                    PageConfigContext.PageConfigType.SWITCH, priceChartCallback,
                    Config.INSTANCE.priceChartInOrderEntry(), chartTraderIsSupported, "ShowPriceChart");
            if(!chartTraderIsSupported) {
                context.subtitle(L.getString(R.string.PRICE_CHART_DESCRIPTION));
            }
            viewItemList.add(context);
        }

        // The ask-iBot switch is left out for crypto and OCA secondary orders and disabled in the
        // simplified view.
        if (Control.instance().allowedFeatures().allowIBotShortcuts() && !dataHolder.isCrypto() && !dataHolder.isOCASecondaryOrder()) {
            Runnable askIbotCallback = () -> {
                boolean askIbotEnabled = !Config.INSTANCE.askIbotInOrderEntry();
                Config.INSTANCE.askIbotInOrderEntry(askIbotEnabled);

                dataHolder.applyAskIbotVisibility();
            };
            viewItemList.add(new PageConfigContext(L.getString(R.string.ASK_IBOT_TXT),
                    PageConfigContext.PageConfigType.SWITCH, askIbotCallback,
                    Config.INSTANCE.askIbotInOrderEntry(), !dataHolder.isSimplifiedOrderEntryView(), "ShowAskIbot"));
        }

        // The list always ends with a separator.
        viewItemList.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));

        return viewItemList;
    }

    public void openTradingSettingsActivity(boolean asksForAutoChange) {
        TradingSettingsActivity.openSpecificTickerPreset(activity(), record().conidExch(), asksForAutoChange, getTradingSettingsRequestCode());
    }

    public void openTradingSettingsOnDecisionMakerPage() {
        var activity = activity();
        TradingSettingsActivity.openDecisionMaker(activity, getTradingSettingsRequestCode());
    }

    /**
     * Without a data holder, or with user changes, the editor asks before restarting; only an
     * unchanged screen gets the restart code.
     */
    public int getTradingSettingsRequestCode() {
        // demand auto refresh if no changes were made
        return (dataHolder() != null && !dataHolder().isChangedByUser())
                ? ActivityRequestCodes.START_PRESET_EDITOR_RESTART
                : ActivityRequestCodes.START_PRESET_EDITOR_ASK;
    }

    /**
     * With async presets the price cap preset is requested first; otherwise the help sheet opens
     * at once.
     */
    public void invokeMidPriceHelpDialog() {
        if (Control.instance().allowedFeatures().allowAsyncPresets()) {
            getOrCreateSubscription().requestPriceCapPreset();
        } else {
            showMidPriceHelpDialog();
        }
    }

    /**
     * Runs on the UI thread, reuses a sheet already under the mid-price tag, and shows it only if
     * it is not yet added, passing contract, side and new-order flag.
     */
    public void showMidPriceHelpDialog() {

        BaseTwsPlatform.invokeInUIThread(() -> {
            Bundle data = new Bundle();
            data.putParcelable("cylerel.contractdetails.data", m_contract);
            data.putChar("cylerel.act.contractdetails.orderSide", m_side);
            data.putBoolean("cylerel.activity.order.midprice.is.new.order", dataHolder() != null && dataHolder().isNewOrder());
            FragmentActivity fragmentActivity = getActivityIfSafe();

            if (fragmentActivity != null) {
                Fragment fragmentByTag = fragmentActivity.getSupportFragmentManager().findFragmentByTag(MIDPRICE_HELP_TAG);
                MidPriceHelpBottomSheet midPriceHelpFragment = null;
                if (fragmentByTag != null) {
                    midPriceHelpFragment = (MidPriceHelpBottomSheet) fragmentByTag;
                } else {
                    midPriceHelpFragment = new MidPriceHelpBottomSheet();
                }

                if (!midPriceHelpFragment.isAdded()) {
                    midPriceHelpFragment.setArguments(data);
                    midPriceHelpFragment.show(fragmentActivity.getSupportFragmentManager(), MIDPRICE_HELP_TAG);
                }
            }
        });
    }

    /**
     * A prompt for MuniCompliance of muni-bond orders.
     */
    private AlertDialog createMuniCompliancePromptDialog() {
        // Dialog 138. Its message is the rules' HTML prompt; if the rules are gone it has no
        // message.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        final MuniCompliance muniCompliance = getSubscription().orderRules() != null ? getSubscription().orderRules().muniCompliance() : null;
        if (muniCompliance != null) {
            builder.setMessage(Html.fromHtml(muniCompliance.promptMsg()));
        }
        // YES runs the transmit task; NO dismisses and resets the sliders. The dialog is not
        // cancelable, so one of the two must be chosen.
        builder.setPositiveButton(R.string.YES, (dialogInterface, i) -> m_orderTransmitTask.run());
        builder.setNegativeButton(R.string.NO, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            resetSliders();
        });
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Uses the same tag that onCreateViewGuarded looks up to reattach the listener after
     * recreation.
     */
    private void showManualCancelAllTimeDialog() {
        ManualCancelTimeDialog manualCancelAllTimeDialog = new ManualCancelTimeDialog();
        setCancelTimeDialogListener(manualCancelAllTimeDialog, manualCancelAllTimeRunnable(manualCancelAllTimeDialog));
        manualCancelAllTimeDialog.setInitialArguments();
        manualCancelAllTimeDialog.show(activity().getSupportFragmentManager(),"manualCancelAllTimeTag");
    }

    /**
     * OK runs the given action; cancel releases the transmit lock and resets the sliders, so the
     * order can be sent again.
     */
    private void setCancelTimeDialogListener(ManualCancelTimeDialog manualCancelAllTimeDialog, Runnable onOkAction) {
        manualCancelAllTimeDialog.setOnAlertDialogFragmentListener(
                ManualCancelTimeDialog.createOnAlertDialogFragmentListener(
                        onOkAction,
                        () -> {
                            getSubscription().transmitLock(false);
                            resetSliders();
                        },
                        dialogDismissListener()
                )
        );
    }

    /**
     * The chosen time in milliseconds is read when OK is pressed, not when the runnable is built.
     */
    private Runnable manualCancelAllTimeRunnable(ManualCancelTimeDialog manualCancelAllTimeDialog) {
        return () -> cancelAllInt(manualCancelAllTimeDialog.getValuesInMilliSeconds());
    }

    /**
     * Sends a cancel request for the account's allocation id with the given manual time, null when
     * none is required; without an account nothing is sent.
     */
    private void cancelAllInt(Long manualCancelTime) {
        Account account = dataHolder().account();

        if (account == null) {
            return;
        }

        Control.instance().requestCancelOrder(
                CancelOrderMessage.createRequest(
                        account.allocationId(),
                        -1L,
                        null,
                        manualCancelTime
                ),
                getSubscription().orderCancelProcessor()
        );
    }

    /**
     * Links are requested only when no post-trade descriptor exists yet; results are only logged.
     */
    private void postTradeLinksRequest() {
        if (RestWebAppDescriptor.byType(RestWebAppType.POST_TRADE) == null) {
            LinksCache.instance().requestLinks(RestWebAppType.POST_TRADE, new ILinksProcessor() {
                @Override
                public void onLinks(Map links) {
                    if (S.debugEnabled()) {
                        logger().log(".postTradeLinksRequest links for post trade webapp received");
                    }
                }

                @Override
                public void fail(String s) {
                    logger().err(".postTradeLinksRequest links receive failed. Reason: " + s);
                }
            });
        }
    }

    @Override
    public void closeRightPanel() {
        if(m_slidingPanel != null) {
            m_slidingPanel.closePane();
        }
    }

    /**
     * Refreshes everything that depends on record data. Combo legs are redrawn from the
     * side-adjusted description only when it changes; missing sections are inflated again once the
     * record qualifies; buttons are recomputed last.
     */
    public void updateFromRecordUi(Record record) {
        if(m_pricePanel != null) {
            m_pricePanel.updateFromRecord(record);
        }

        String contractDescription3 = record().contractDescription3();
        if(m_comboLegDetails != null) {
            if( BaseUtils.isNotNull(contractDescription3)) {
                m_comboLegDetails.setVisibility(View.VISIBLE);
                m_legsHeader.show(true);
                // Leg description is reversed according to the side before it is compared and
                // parsed.
                contractDescription3 = StringUtils.reverseComboDescription3(contractDescription3, m_side);
                if(!S.equalsIgnoreCase(m_lastLegsDescription, contractDescription3)) {
                    m_lastLegsDescription = contractDescription3;
                    List comboLegInfos = LegDataSectionWrapper.parseLegsDetails(contractDescription3);
                    int comboLegSize = comboLegInfos.size();
                    // An empty parse keeps the previous legs on screen.
                    if(comboLegSize > 0) {
                        m_legsHeader.updateComboLegSizeIfNecessary(comboLegSize);
                        LegDataSectionWrapper.fillViewByComboLegInfo(m_comboLegDetails, comboLegInfos, m_buyBlue100, m_sellRed100);
                    }
                }
            } else {
                m_comboLegDetails.setVisibility(View.GONE);
                m_legsHeader.show(false);
            }
        }

        if (m_titleViewManager != null) {
            String contractDescription = ContractInfo.getDescription(record);
            if(BaseUtils.isNotNull(contractDescription)) {
                m_titleViewManager.setDescription(contractDescription);
            }
        }

        ViewGroup root = rootView();
        // An existing bond header is only updated; otherwise inflation is tried again, since the
        // record may now identify a muni bond.
        if(m_bondDetailsHeader != null) {
            m_bondDetailsHeader.onRecordUpdated(record);
        } else if(root != null){
            inflateBondDetailsIfNeeded(root);
        }

        if(root != null) {
            inflatePerformanceDetailsIfNeeded(root);
        }
        updateRecentlyVisited(record);

        if(m_chartPriceSelectFragment != null) {
            m_chartPriceSelectFragment.updateFromRecord(record);
        }

        updateRecurringInvestmentAds(record);
        checkButtons();
    }

    /**
     * Shows the recurring investment ad, with the underlying, when showRecurringInvestmentAds
     * allows it for the record; otherwise hides it.
     */
    @Override
    public void updateRecurringInvestmentAds(Record record) {
        if (showRecurringInvestmentAds(record)) {
            String label = L.getString(R.string.RI_ORDER_ADS_3, record.underlying());
            m_recInvAdsText.setText(Html.fromHtml(label, Html.FROM_HTML_MODE_LEGACY));
            m_recInvAds.setVisibility(View.VISIBLE);
        } else {
            m_recInvAds.setVisibility(View.GONE);
        }
    }

    /**
     * An existing container means the stub was already inflated, so muni bond details are inflated
     * only once; the new header receives the current record right away.
     */
    private void inflateBondDetailsIfNeeded(View root) {
        if (SecType.isMuniBond(record()) && root.findViewById(R.id.bond_details_container) == null) {
            ViewStub bondDetStub = (ViewStub) root.findViewById(R.id.bond_details_stub);
            if (bondDetStub != null) {
                String headerText = L.getString(R.string.BOND_DETAILS);
                bondDetStub.setLayoutResource(R.layout.bond_details);
                View inflatedDetails = bondDetStub.inflate();
                m_bondDetailsHeader = new BondDetailsExpandableHeader(activity(), inflatedDetails, R.id.bond_data_column1, R.id.bond_details_container,
                        headerText, m_orderEditState.bondDetailsExpanded());
                m_bondDetailsHeader.onRecordUpdated(m_record);
            }
        }
    }

    /**
     * Same one-time inflation for comparable bonds; it is filled later from muni compliance.
     */
    private void inflateComparableBondsIfNeeded(View root) {
        if (SecType.isMuniBond(record()) && root.findViewById(R.id.comparable_bonds_container) == null) {
            ViewStub bondDetStub = (ViewStub) root.findViewById(R.id.comparable_bonds_stub);
            if (bondDetStub != null) {
                String headerText = L.getString(R.string.COMPARABLE_BONDS);
                bondDetStub.setLayoutResource(R.layout.comparable_bonds);
                View inflatedBonds = bondDetStub.inflate();
                m_comparableBondsHeader = new ComparableBondsExpandableHeader(activity(), inflatedBonds,
                        R.id.comparable_bonds_holder, R.id.comparable_bonds_container,
                        headerText, m_orderEditState.comparableBondsExpanded());
            }
        }
    }


    /**
     * Inflates performance details once market data availability allows them, and reuses a web app
     * fragment already found by tag after recreation instead of adding another.
     */
    private void inflatePerformanceDetailsIfNeeded(View root) {
        FragmentManager fm = getChildFragmentManager();
        if (!BaseFragmentLogic.isSafeToOpen(fm)) {
            // guard against IllegalStateException("Can not perform this action after onSaveInstanceState")
            return;
        }
        BaseActivity<OrderSubscription> activity = activity();
        String mktDataAvailability = m_record != null ? m_record.mktDataAvailability() : null;
        if(activity != null
                && BaseUtils.isNotNull(mktDataAvailability)
                && PerformanceDetailsWebAppSubscription.isAllowed(mktDataAvailability)
                && root.findViewById(R.id.performance_details_container) == null) {
            ViewStub performanceDetailsStub = (ViewStub) root.findViewById(R.id.performance_details);
            if (performanceDetailsStub != null) {
                String headerText = L.getString(R.string.PERFORMANCE_DETAILS);
                performanceDetailsStub.setLayoutResource(R.layout.performance_details);
                View inflatedDetails = performanceDetailsStub.inflate();
                m_performanceDetailsHeader = new PerformanceDetailsExpandableHeader(inflatedDetails, R.id.web_driven_layout_container, R.id.tws_web_view,
                        headerText, m_orderEditState.performanceDetailsExpanded());
                m_performanceDetailsWebappFragment = (PerformanceDetailsWebAppFragment) fm.findFragmentByTag(PERF_DET_FRAG_TAG);

                if (m_performanceDetailsWebappFragment == null) {
                    m_performanceDetailsWebappFragment = PerformanceDetailsWebAppFragment.create(m_record.conidExch(), null);
                    fm.beginTransaction()
                            .add(R.id.web_driven_layout_container, m_performanceDetailsWebappFragment, PERF_DET_FRAG_TAG)
                            .commit();
                }
            }
        }
    }

    /**
     * Hides the submit order slider, shows the cancel slider if cancel is possible and checks whether the order is done.
     */
    private void checkTransmitCancelSlider() {
        // In edit mode the transmit slider is hidden, the modify slider background set, and the
        // cancel slider shown only if the order can be cancelled.
        logger().log(".checkTransmitCancelSlider hiding transmitSlider. orderId=" + orderId(), true);
        m_transmitSlider.setVisibility(View.GONE);
        dataHolder().setTransmitSliderBackground(m_transmitModifySlider);

        if (!dataHolder().cannotCancel()) {
            m_cancelSlider.setVisibility(View.VISIBLE);
        }

        // The done check needs loaded order data.
        if(getSubscription().orderData().dataAvailable()) {
            checkOrderIsDone();
        }
    }

    /**
     * Called when the order finishes; the preview button stays INVISIBLE so the layout keeps its
     * space, while the sliders are removed.
     */
    @Override
    public void onOrderDone(String status) {
        logger().log(".onOrderDone hiding transmitSlider. checkOrderIsDone orderDone, " + status, true);
        m_transmitSlider.setVisibility(View.GONE);
        m_previewButton.setVisibility(View.INVISIBLE);
        m_muniPreviewButton.setVisibility(View.GONE);
        m_cancelSlider.setVisibility(View.GONE);
    }


    /**
     * Uses the current order id and no OCA group.
     */
    public void startPostTrade() {
        startPostTrade(orderId(), null);
    }

    /**
     * Finishes this activity with RESULT_OK first, then starts the post-trade screen with contract
     * data, the order id, the OCA group and the account.
     */
    public void startPostTrade(Long orderId, String OCAGroup) {
        final Activity activity = getActivityIfSafe();
        if(activity == null) {
            return;
        }

        activity.setResult(Activity.RESULT_OK);
        activity.finish();

        AbstractRecord record = getRecordOrSnapshot();
        ContractDetails contractDetails = record.contractDetails();
        final String underlyingSymbol = BaseUtils.notNull(contractDetails != null ? contractDetails.underlying() : null);
        SecType secType = SecType.get(record.secType());
        final ConidEx conid = record.conidExchObj();
        String contractDescription1 = record.contractDescription1();
        String contractDescription2 = record.contractDescription2();
        String contractDescription4 = record.contractDescription4();


        // 1. Step
        OptionsUtils.ComboWebAppStartParams extras = OptionsUtils.ComboWebAppStartParams.prepareParamsRegularMode(conid, underlyingSymbol, secType, null, true);

        // 2. Step
        Bundle args = WebAppComboFragment.prepareStartArgs(new Bundle(), extras);
        String extendedSymbol = BaseUIUtil.buildSymbol(record.conidExch(), secType, underlyingSymbol, contractDescription1, contractDescription2, contractDescription4, record.isEventTrading() ) ;

        // 3. Step
        args.putString("cylerel.activity.conidExchange", conid.conIdExchange());
        args.putString("cylerel.activity.symbol.extended", extendedSymbol);

        // extras from CD activity
        args.putAll(getArguments());
        // The launch arguments are copied, then the keys tied to this entry session are removed,
        // so the post-trade screen does not get them.
        args.putLong("cylerel.act.order.orderId", orderId);
        args.putParcelable("cylerel.contractdetails.data", m_contract);

        args.remove("cylerel.activity.order.data.duplicate");
        args.remove("cylerel.intent.counter");
        args.remove("cylerel.intent.counter.delegate");
        args.remove("cylerel.act.contractdetails.orderSize");
        args.remove("cylerel.act.contractdetails.orderClose");
        args.remove("cylerel.pportfolio.partition.id");
        args.remove("cylerel.act.order.initial_dominant_price");
        args.remove("cylerel.activity.exit.strategy.profit.taker.price");
        args.remove("cylerel.activity.exit.strategy.stop.loss.price");

        // The OCA group is null when called from the no-argument version.
        args.putString("cylerel.act.order.oca_group_id", OCAGroup);

        Account account = dataHolder().account();
        if(account != null) {
            args.putString("cylerel.act.order.account", account.accountOrAllocId());
        }

        // start Post Trade Experience screen
        Intent intent = PostTradeExperienceActivity.createIntent(getContext(), args);

        addContractDetailsExtras(intent);
        startActivity(intent);
    }

    /**
     * Updates visibility of the transmit, modify, cancel and preview buttons and sliders.
     */
    @Override
    public void checkButtons() {
        // Starts from new-order defaults: transmit slider and preview visible, all else hidden.
        // Muni, edit, done, lock, pending account and forced preview then adjust these values in
        // that order, and the views are updated only at the end.
        final OrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder == null) {
            return;
        }

        // The event trading panel replaces the order buttons.
        BaseUIUtil.visibleOrGone(m_orderButtons, !dataHolder.isEventTrading());
        BaseUIUtil.visibleOrGone(m_eventTraderButtons, dataHolder.isEventTrading());

        // initial values visibility
        int transmitVisibility = View.VISIBLE;
        int cancelSliderVisibility = View.GONE;
        int transmitModifyVisibility = View.GONE;
        int previewVisibility = View.VISIBLE;
        int muniPreviewButtonVisibility = View.GONE;
        int cancelButtonVisibility = View.GONE;
        int resetModificationsVisibility = View.GONE;

        // A muni bond not yet previewed shows only the muni preview slider.
        if (SecType.isMuniBond(record()) && !dataHolder.previewOrderExpandedAndLoaded()) {
            muniPreviewButtonVisibility = View.VISIBLE;
            transmitVisibility = View.GONE;
            previewVisibility = View.INVISIBLE;
        }

        OrderSubscription m_subscription = getSubscription();

        if(m_subscription != null && isEditMode()) {
            AbstractOrderData m_orderData = m_subscription.orderData();

            // Edits count only when rules exist and some field is editable; a change counts only
            // if it is editable.
            final boolean editable = (m_subscription.orderRules() != null) && (dataHolder.isEditable() || dataHolder.hasForcedEditableFields());
            final boolean isChanged = dataHolder.isChangedByUser() && editable;

            String status;

            // Without loaded data the order counts as active with no status.
            boolean isActive = true;
            if (m_orderData.dataAvailable()) {
                status = (String) m_orderData.getOrderStatus();
                isActive = m_orderData.isActive();
            } else {
                status = null;
            }

            BaseBundle args = getArguments();
            // a pre-submitted inactive order is shown in modify mode unless force submit mode is disabled
            final boolean preSubmitted = OrderStatus.isPreSubmitted(status);
            // Example: status pre-submitted, order inactive and no arguments give forced modify
            // mode, so the modify slider shows even without changes.
            final boolean doneAndForceSubmitMode = preSubmitted && !isActive &&
                    (args == null || args.getBoolean("force_submit_mode", true));
            final boolean isModifyOrder = isChanged || doneAndForceSubmitMode;

            if (isModifyOrder) {
                transmitModifyVisibility = View.VISIBLE;
            }
            // The reset button is visible with changes, INVISIBLE in forced modify mode without
            // changes, and gone otherwise; the cancel button shows only in forced modify mode
            // without changes.
            resetModificationsVisibility = isModifyOrder ? (isChanged ? View.VISIBLE : View.INVISIBLE) : View.GONE;
            cancelButtonVisibility = (isModifyOrder && !isChanged) ? View.VISIBLE : View.GONE;

            // Don't show "Slide to Cancel" when cancel is not allowed
            if (!isModifyOrder && !dataHolder.cannotCancel() && OrderStatus.cancellationAllowed(status)) {
                cancelSliderVisibility = View.VISIBLE;
            }

            // dataHolder update ui dependencies
            if (preSubmitted) {
                if (m_transmitModifySlider != null) {
                    dataHolder.setModifySliderText( m_transmitModifySlider );
                }
            }

            // visibility changes here!
            if (cancelSliderVisibility == View.VISIBLE || transmitModifyVisibility == View.VISIBLE) {
                previewVisibility = editable ? View.VISIBLE : View.INVISIBLE;
                transmitVisibility = View.GONE;
                muniPreviewButtonVisibility = View.GONE;
            }

            // A done order hides all send controls, whatever the earlier checks decided.
            if (isOrderDone(m_orderData)) {
                logger().log(".checkButtons hiding transmitSlider since OrderStatus is done, " + m_orderData, true);

                transmitVisibility = View.GONE;
                cancelSliderVisibility = View.GONE;
                muniPreviewButtonVisibility = View.GONE;
                previewVisibility = View.INVISIBLE;
            }
        }

        // The lock decides whether the sliders show the submitted or the idle state.
        if (getOrCreateSubscription().transmitLock()) {
            setSlidersSubmitted();
        } else {
            resetSliders();
        }

        // pending account - nothing should be visible
        Account account = dataHolder.account();
        if (account != null && account.isPending()) {
            previewVisibility = View.INVISIBLE;
            transmitVisibility = muniPreviewButtonVisibility
                    = resetModificationsVisibility = transmitModifyVisibility
                    = cancelButtonVisibility = cancelSliderVisibility = View.GONE;
        }

        // With forced preview the transmit slider itself opens the preview, see handleOrder, so
        // the separate preview button is hidden.
        if (dataHolder.forcePreview()) {
            if (m_transmitSlider != null) {
                dataHolder.setTransmitSliderText( m_transmitSlider );
            }

            if (m_transmitModifySlider != null) {
                dataHolder.setModifySliderText( m_transmitModifySlider );
            }
            previewVisibility = View.INVISIBLE;
        }

        // The placeholder is visible while any slider is visible.
        if(m_transmitSlider != null) {
            m_transmitSlider.setVisibility(transmitVisibility);
            BaseUIUtil.visibleOrGone(m_placeHolder, transmitVisibility != View.GONE ||
                    transmitModifyVisibility != View.GONE || cancelSliderVisibility != View.GONE ||
                    muniPreviewButtonVisibility != View.GONE);
        }

        if(m_previewButton != null) {
            m_previewButton.setVisibility(previewVisibility);
            dataHolder.setPreviewButtonUI(m_previewButton);
        }

        if(m_muniPreviewButton != null) {
            m_muniPreviewButton.setVisibility(muniPreviewButtonVisibility);
        }

        if(m_transmitModifySlider != null) {
            m_transmitModifySlider.setVisibility(transmitModifyVisibility);
        }

        if(m_transmitResetModificationsButton != null) {
            m_transmitResetModificationsButton.setVisibility(resetModificationsVisibility);
        }

        if(m_transmitCancelOrderButton != null) {
            m_transmitCancelOrderButton.setVisibility(cancelButtonVisibility);
        }

        if(m_cancelSlider != null) {
            m_cancelSlider.setVisibility(cancelSliderVisibility);
        }

        checkLimitPriceCreditDebitLabel();
        // The chart gets the current order state on every button recompute.
        if(m_chartPriceSelectFragment != null) {
            m_chartPriceSelectFragment.onOeChange(dataHolder, orderId(), getOrCreateSubscription().orderRules());
        }

        updateCommissionIndicator(getRecordOrSnapshot());
    }

    /**
     * For combo orders outside label mode the price sign decides the tip: market orders use the
     * preferred midpoint, others the valid limit price. Only a Double price gives a credit or
     * debit tip; anything else leaves NONE.
     */
    private void checkLimitPriceCreditDebitLabel() {
        BaseUIUtil.DebitCreditTip state = BaseUIUtil.DebitCreditTip.NONE;
        final OrderEntryDataHolder dataHolder = dataHolder();
        if(dataHolder != null) {
            boolean labelMode = dataHolder.isLabelMode();
            if(isBag() && !labelMode) {
                Object pr;
                if(dataHolder.orderTypeToken() == OrderTypeToken.MARKET) {
                    OrderRulesResponse orderRules = dataHolder.lastOrderRules();
                    pr = FractionalSizeUtils.midpointPreferred(record(), orderRules);
                } else {
                    pr = dataHolder.getValidLimitPrice();
                }
                if(pr instanceof Double) {
                    state = BaseUIUtil.getDebitOrCreditTip(dataHolder.side(), (Double) pr);
                }
            }
            // The limit editor shows outside label mode, or when forced editable, and never for an
            // algo market working order.
            boolean limitPriceVisible = (!labelMode || dataHolder.limitPriceForceEditable()) && !dataHolder.ibAlgoMarketWorkingOrder();
            BaseUIUtil.visibleOrGone(m_lmtPriceEditorHolder, limitPriceVisible);
        }

        BaseUIUtil.visibleOrGone(m_creditLabel, state == BaseUIUtil.DebitCreditTip.CREDIT);
        BaseUIUtil.visibleOrGone(m_debitLabel, state == BaseUIUtil.DebitCreditTip.DEBIT);
    }

    /**
     * Collapses the preview and recomputes buttons on the UI thread; when detached it only logs,
     * and only in daily or dev builds.
     */
    public void collapseOrderPreview() {
        if (dataHolder() != null) {
            runOnUiThread(() -> {
                if(getActivity() != null) {
                    dataHolder().expandPreview(false);
                    dataHolder().setPreviewButtonUI(m_previewButton);
                    checkButtons();
                } else if(BaseDeviceInfo.instance().isDailyOrDevBuild()) {
                    logger().warning(".collapseOrderPreview not executed. Activity is null");
                }
            });
        }
    }

    /**
     * A duplicate order passed in the arguments fills the holder after default data.
     */
    @Override
    public void updateFromDefaultData(OrderRulesType orderRulesType) {
        super.updateFromDefaultData(orderRulesType);

        Bundle args = getArguments();
        if (args != null) {
            // check for duplicate order

            if (args.containsKey("cylerel.activity.order.data.duplicate")) {
                OrderDataParcelable od = (OrderDataParcelable) args.getParcelable("cylerel.activity.order.data.duplicate");
                dataHolder().updateFromAbstractData(od);

                args.remove("cylerel.activity.order.data.duplicate"); // to avoid  new duplication on next cycle, like open duplicate activity twice
            }
        }
    }

    /**
     * Clarification is requested only when the record has a clarification type and an order type
     * is chosen.
     */
    public void requestClarification() {
        final AbstractRecord record = getRecordOrSnapshot();
        String secType = record.contractClarificationType();
        if (BaseUtils.isNotNull(secType) && !OrderTypeToken.isNull(dataHolder().orderTypeToken())){
            m_contractClarificationLogic.requestClarification(
                    secType,
                    ContractClarificationOrigin.ORDER,
                    Side.get(side()),
                    dataHolder().orderType(),
                    record().conidExchObj(),
                    dataHolder().getTifCode()
            );
        }
    }

    /**
     * Quantity is truncated to an int and negated for sells. Example: 12.7 on side 'S' becomes
     * -12.
     */
    public void onQuantityChanged(Double quantity) {
        if(m_performanceDetailsWebappFragment != null) {
            final PerformanceDetailsWebappFragmentSubscription subscription =
                    (PerformanceDetailsWebappFragmentSubscription) m_performanceDetailsWebappFragment.getSubscription();
            if (subscription != null && quantity != null) {
                final char side = side();
                final int predefinedSize = quantity.intValue();
                subscription.quantityChange(side == 'S' ? predefinedSize * -1 : predefinedSize);
            }
        }
    }

    /**
     * Bonds and funds resubscribe all rules for the new side; other types request secondary rules
     * forced as an order type change.
     */
    public void reRequestOrderRulesOnSideChange() {
        SecType secType = SecType.get(record().secType());
        if (SecType.BOND == secType || SecType.FUND == secType) {
            (getOrCreateSubscription()).subscribeOrderRules(m_record, m_side, OrderRulesType.SIDE_CHANGE);
        } else {
            requestSecondaryRules(OrderRulesType.ORDER_TYPE_CHANGE, true);
        }
    }

    /**
     * While editing an OCA secondary order, the current profit-taker and stop-loss statuses are
     * copied into the saved data before rules are requested.
     */
    @Override
    public void requestSecondaryRules(OrderRulesType orderRulesType, boolean forceRequest) {
        if(isOCASecondaryOrderEdit() && m_ocaSavedOrderData != null) {
            final AttachOrderDisplayStatus profitTakerDisplayStatus = dataHolder().getProfitTakerStatus();
            if (profitTakerDisplayStatus != null) {
                m_ocaSavedOrderData.profitTaker(profitTakerDisplayStatus.status().name());
            }

            final AttachOrderDisplayStatus stopLossDisplayStatus = dataHolder().getStopLossStatus();
            if(stopLossDisplayStatus != null) {
                m_ocaSavedOrderData.stopLoss(stopLossDisplayStatus.status().name());
            }
        }
        super.requestSecondaryRules(orderRulesType, forceRequest);
    }

    /**
     * Ignored when detached. Attached-order rules only add the attached order and show any preset
     * errors; main rules update the holder on the UI thread.
     */
    @Override
    public void processOrderRules(final OrderRulesResponse orderRules, final char requestSide) {
        if(getActivityIfSafe() == null) {
            logger().err(".processOrderRules ignored: activity is missing or dead");
            return;
        }

        final OrderRulesType orderRulesType = orderRules.type();
        if(OrderRulesType.secondary(orderRulesType)) {
            logger().log(".processOrderRules Processing secondary order rules!" + orderRulesType, true);
        }
        final OrderEntryDataHolder dh = dataHolder();

        if (OrderRulesType.attached(orderRulesType)) {
            dh.addAttachedOrderFromSecondaryRules(orderRules);
            dh.checkVisibility();
            showPresetsErrorMessageIfNeeded(orderRules.orderPresets());
        } else {
            // Combo orders may have negative prices unless the rules already allow them.
            if (!orderRules.getPriceRule().allowNegativePrice()) {
                orderRules.getPriceRule().allowNegativePrice(isBag());
            }

            runOnUiThread(() -> {
                if(getActivity() != null) {
                    final AbstractOrderData data = ((OrderSubscription)getSubscription()).orderData();
                    final boolean dataAvailable = data.dataAvailable();
                    if (dataAvailable && (data instanceof AbstractOrderData.StatusRecordOrderData)) {
                        setOrderTypeFilterIfNeeded(data, false);
                    }

                    dh.updateFromOrderRules(orderRules, requestSide);
                    updateFromDefaultData(orderRulesType);

                    // Exit strategy prices default to MAX_VALUE when absent, and are applied when
                    // either price is not null by Price.isNull.
                    final Intent intent = new Intent();
                    intent.putExtras(getArguments());
                    Double profitTakerPrice = intent.getDoubleExtra("cylerel.activity.exit.strategy.profit.taker.price", Double.MAX_VALUE);
                    Double stopLossPrice = intent.getDoubleExtra("cylerel.activity.exit.strategy.stop.loss.price", Double.MAX_VALUE);

                    if (!Price.isNull(profitTakerPrice) || !Price.isNull(stopLossPrice)) {
                        dh.applyExitStrategyPrices(profitTakerPrice, stopLossPrice);
                    }

                    dh.checkVisibility();
                    dh.checkLabels();
                    dh.setVisible(!isEditMode() || isOrderEditModeWithRecord());
                    checkButtons();
                    // Initial dominant price is applied before any dominant price from the
                    // arguments.
                    applyInitialDominantPriceIfNeeded();
                    applyDominantPriceIfNeeded();
                    addOvernightTradingAdIfNeeded(getView(), orderRules);
                    addCostImpactButtonIfNeeded(orderRules);
                    BaseBundle bundle = getArguments();
                    // OCA state is restored when there are no arguments or sameRecord is missing
                    // or true.
                    boolean restoreFromOcaState = bundle == null || bundle.getBoolean("cylerel.activity.orders.sameRecord", true);
                    boolean applyPresets = bundle != null && bundle.getBoolean(APPLY_PRESETS, false);
                    // Restoring OCA state skips presets and marks every field as changed by the
                    // user, so the restored values are kept.
                    if (isOCASecondaryOrderEdit() && m_ocaSavedOrderData != null && restoreFromOcaState && !applyPresets) {
                        //restore form data from state without presets
                        updateFromSavedState(m_ocaSavedOrderData);
                        for (AOrderParamItem aOrderParamItem : dh) {
                            aOrderParamItem.changedByUser(true);
                        }
                    } else {
                        if (applyPresets) {
                            for (AOrderParamItem aOrderParamItem: dh) {
                                aOrderParamItem.changedByUser(true);
                            }
                            //remove flag so it won't apply again on rotation
                            restartIntent().removeExtra(APPLY_PRESETS);
                        }
                    }
                } else if(BaseDeviceInfo.instance().isDailyOrDevBuild()){
                    S.warning(".processOrderRules not executed. Activity is null");
                }
            });

        }

        // Comparable bonds are updated synchronously for both rule kinds.
        if (m_comparableBondsHeader != null && getSubscription().orderRules() != null) {
            m_comparableBondsHeader.updateFromMuniCompliance(
                    getSubscription().orderRules().muniCompliance(), m_side);
        }
    }

    /**
     * Algo orders keep their order type list unfiltered.
     */
    private void setOrderTypeFilterIfNeeded(AbstractOrderData abstractOrderData, boolean notify) {
        if (BaseUtils.isNull(abstractOrderData.algoStrategy())) {
            dataHolder().setOrderTypeFilterIfNeeded(abstractOrderData.getOrderType(), notify);
        }
    }

    /**
     * Dominant price is reapplied on new arguments; before a data holder exists this does nothing.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        applyDominantPriceIfNeeded();
    }

    /**
     * Algo config and parameters are processed on the UI thread.
     */
    @Override
    public void processIbalgoConfig() {
        runOnUiThread(() -> ((OrderEntryDataHolder) dataHolder()).processIbalgoConfig());
    }

    @Override
    public void processIbalgoParameters() {
        runOnUiThread(() -> ((OrderEntryDataHolder) dataHolder()).processIbalgoParameters());
    }

    /**
     * With the post-trade screen enabled the screen is replaced by it; otherwise this screen turns
     * into an edit of the new order in place.
     */
    @Override
    public void onOrderSubmitted(Activity activity, Long newOrderId, String OCAGroup) {
        if(Control.instance().allowedFeatures().allowPostTradeExperience() && Config.INSTANCE.postOrderStatusScreen()) {
            startPostTrade(newOrderId, OCAGroup);
        } else {
            m_titleViewManager.blockSideChange();
            hideOvernightTradingAd();

            final OrderSubscription subscription = (OrderSubscription)getSubscription();
            // Dirty flags are cleared because the submitted values are now the order's values.
            m_orderEditState.orderDataFlags(null);

            OrderEntryDataHolder dh = dataHolder();
            dh.setOrderEditMode();
            final AbstractOrderData data = subscription.orderData();
            // The order type filter is reset and reapplied only for loaded status-record data.
            if (data.dataAvailable() && (data instanceof AbstractOrderData.StatusRecordOrderData)) {
                dh.resetOrderTypeFilterIfNeeded(false);
                setOrderTypeFilterIfNeeded(subscription.orderData(), true);
            }
            // The new id is set before the sliders are swapped, since checkTransmitCancelSlider
            // logs and uses it.
            orderId(newOrderId);
            checkTransmitCancelSlider();
            dh.onOrderSubmitted();

            if (isOrderEditModeWithRecord()) {
                dh.updateFromAbstractData(subscription.orderData());
            }

            checkButtons();

            // The push notification sheet takes priority over the trade alert dialog when allowed.
            if (FeaturesHelper.instance().allowShowTradePushNotificationAdv()) {
                TradePushAdvBottomSheet.showIfNeeded(getParentFragmentManager(), TradePushAdvBottomSheet.ShowPoint.ORDER_EDIT);
            } else {
                AlertsUtility.showInitTradeAlertDialogIfNeeded(activity,dh.account());
            }
        }
    }

    /**
     * The child orders list is built and the subscription notified only when a model exists and
     * the child order subscription succeeds.
     */
    public void updateAttachedOrders() {
        OrderSubscription subscr = getOrCreateSubscription();
        ChildOrdersTableModel model = subscr.getOrdersModel(subscr.orderId());
        if (model != null && subscr.subscribeChildOrders()) {
            initOrdersList(model);
            subscr.onOrderSubmitted(this);
        }
    }

    public void startSearch() {
        invokeFullSearch();
    }

    /**
     * Slider resets run on the UI thread and are skipped when detached.
     */
    @Override
    public void resetSliders() {
        runOnUiThread(() -> {
            if(activity() != null) {
                m_cancelSlider.reset();
                m_transmitModifySlider.reset();
                m_transmitSlider.reset();
            } else if(BaseDeviceInfo.instance().isDailyOrDevBuild()){
                logger().warning(".resetSliders not executed. Activity is null");
            }
        });
    }

    /**
     * Marks the three sliders submitted on the UI thread; checkButtons calls it while the transmit
     * lock is set.
     */
    public void setSlidersSubmitted() {
        runOnUiThread(() -> {
            if(activity() != null) {
                m_cancelSlider.setSubmitted();
                m_transmitModifySlider.setSubmitted();
                m_transmitSlider.setSubmitted();
            } else if(BaseDeviceInfo.instance().isDailyOrDevBuild()){
                logger().warning(".setSlidersSubmitted not executed. Activity is null");
            }
        });
    }

    private void updateChartSize() {
        if (m_chartPriceSelectFragment != null) {
            m_chartPriceSelectFragment.updateChartSize();
        }
    }

    public void invokeFullSearch() {
        invokeFullSearch(null);
    }

    /**
     * Initial search text may be null.
     */
    public void invokeFullSearch(String initialSearchText) {
        m_fullSearch.textToSearch(initialSearchText);
        navigateAway(m_fullSearch);
    }

    @Override
    public void childNavigation(boolean enable) {
        getOrCreateSubscription().childNavigation(enable);
    }

    /**
     * The initial price is used once for a new order and then cleared; for a sent order it is
     * logged and kept.
     */
    private void applyInitialDominantPriceIfNeeded() {
        final Double initialDominantPrice = m_initialDominantPrice;
        if (!S.isNull(initialDominantPrice)) {
            if (dataHolder().isNewOrder()) {
                dataHolder().setDominantPrice(initialDominantPrice);
                m_initialDominantPrice = null;
            } else {
                logger().err(".applyInitialDominantPriceIfNeeded Can't set initial dominant price to transmitted order");
            }
        }
    }

    /**
     * MAX_VALUE marks a missing argument. A new, done or cancelled order only gets a toast, and
     * the argument stays; otherwise the price is applied and the argument removed so it is not
     * applied twice.
     */
    private void applyDominantPriceIfNeeded() {
        final OrderEntryDataHolder dh = dataHolder();
        if (dh == null) {
            return;
        }

        final Bundle arguments = getArguments();
        double dominantPrice = Double.MAX_VALUE;
        if (null != arguments) {
            dominantPrice = arguments.getDouble("cylerel.act.order.dominant_price", Double.MAX_VALUE);
        }

        if (dominantPrice != Double.MAX_VALUE) {
            if (dh.isNewOrder() || OrderStatus.doneOrCancelled((String)getSubscription().orderData().getOrderStatus())) {
                Toast.makeText(activity(), R.string.ORDER_HAS_ALREADY_BEEN_DONE, Toast.LENGTH_LONG).show();
            } else {
                dh.setDominantPrice(dominantPrice);
                arguments.remove("cylerel.act.order.dominant_price");
            }
        }
    }

    /**
     * The ad shows when not suppressed, a message URL exists, rules mark the order
     * overnight-eligible and the switch is allowed; the fragment is added only if none exists
     * under its tag.
     */
    @Override
    public void addOvernightTradingAdIfNeeded(View root, OrderRulesResponse rules) {
        if (root != null &&
                !Suppressible.getDialogHidden(201) &&
                rules != null && rules.orderPresets() != null &&
                BaseUtils.isNotNull(rules.orderPresets().displayMessageUrl()) &&
                rules.overnightEligible() && allowOvernightTradingSwitch()) {

            LinearLayout ll = root.findViewById(R.id.OvernightTradingAdContainer);
            ll.setVisibility(View.VISIBLE);

            if (getParentFragmentManager().findFragmentByTag(OvernightTradingAdFragment.getTAG()) == null) {
                LinearLayout ll1 = ll.findViewById(R.id.OvernightTradingAdFragmentContainer);
                getParentFragmentManager().beginTransaction()
                        .add(ll1.getId(),
                                OvernightTradingAdFragment.newInstance(
                                        rules.orderPresets().displayMessageUrl()
                                ),
                                OvernightTradingAdFragment.getTAG()).commit();
            }
        }
    }

    /**
     * Removes the ad fragment and hides its container, only when both exist.
     */
    @Override
    public void hideOvernightTradingAd() {
        Fragment fragment = getParentFragmentManager().findFragmentByTag(OvernightTradingAdFragment.getTAG());
        View root = getView();
        if (root != null && fragment != null) {
            getParentFragmentManager().beginTransaction().remove(fragment).commit();
            LinearLayout ll = root.findViewById(R.id.OvernightTradingAdContainer);
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the contract and the subscription's activity key on to the started screen.
     */
    private void addContractDetailsExtras(Intent intent) {
        intent.putExtra("cylerel.contractdetails.data", m_contract);
        intent.putExtra("cylerel.contractdetails.index", createSubscriptionKey().activityKey());
    }

    /**
     * Delayed data shows a tooltip at the preset error view; otherwise dialog 125.
     */
    public void showPresetInfo() {
        if (isDataDelayed()) {
            Tooltip tip = TooltipFactory.instance().getTooltipByType(getContext(), TooltipType.PRESET_ERROR_HELP, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            View anchor = findViewById(R.id.preset_applied_error);
            activity().showTooltip(tip, anchor);
        } else {
            showDialog(125);
        }
    }

    public void markPriceCapAsChangedByUser() {
        dataHolder().markPriceCapAsChangedByUser();
    }

    @Override
    public boolean requestSnapshot() {
        return getSubscription().requestSnapshotMktData();
    }

    /**
     * Updates the snapshot buttons of the price panel and the chart.
     */
    public void updateSnapshotButton() {
        // Refreshes both snapshot buttons on the UI thread; each may be absent.
        runOnUiThread(() -> {
            if (m_pricePanel != null) {
                m_pricePanel.updateSnapshotButton();
            }
            if (m_chartPriceSelectFragment != null) {
                m_chartPriceSelectFragment.updateSnapshotButton();
            }
        });
    }

    public void showManualOrderTimeWarningDialog(Account a) {
        getOrCreateSubscription().showManualOrderTimeWarningIfNeeded(a);
    }

    /**
     * Opens the fractions SSO link in a browser; when detached it shows a loading failure toast
     * instead.
     */
    public void enableFracShares() {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            AssoAuthenticator.openBrowserForSSOLink(activity, FeaturesHelper.instance().ssoForFeature("FRACTIONS_AD"));
        } else {
            Toast.makeText(getContext(), L.getString(R.string.LOADING_FAILED), Toast.LENGTH_LONG).show();
        }
    }

    public void setMessageState(String msg) {
        getSubscription().setMessageState(msg);
    }

    /**
     * Reuses the help sheet under its tag and shows it only if it is not yet added.
     */
    public void showFractionalSharesHelpDialog() {
        Fragment fracSharesHelpFragment = activity().getSupportFragmentManager().findFragmentByTag(FRAC_SHARES_HELP_TAG);
        FracSharesHelpBottomSheet frDialog;
        if(fracSharesHelpFragment != null) {
            frDialog = (FracSharesHelpBottomSheet) fracSharesHelpFragment;
        } else {
            frDialog = new FracSharesHelpBottomSheet();
        }
        if(!frDialog.isAdded()) {
            frDialog.show(activity().getSupportFragmentManager(), FRAC_SHARES_HELP_TAG);
        }
    }

    public void sharesAdShown(boolean shown) {
        m_sharesAdShown = shown;
    }

    public boolean sharesAdShown() {
        return m_sharesAdShown;
    }

    /**
     * Only a done order is refreshed from order data when accounts change.
     */
    public void onAccountsListChanged() {
        if (BaseOrderEditFragment.isOrderDone(getSubscription().orderData())) {
            updateMainOrderFromOrderData();
        }
    }

    /**
     * Ad update runs on the UI thread and is dropped when detached.
     */
    public void updateFractionsAd() {
        runOnUiThread(() -> {
            if(getActivity() != null) {
                dataHolder().updateFractionsAd();
            } else if(BaseDeviceInfo.instance().isDailyOrDevBuild()){
                logger().warning(".updateFractionsAd not executed. Activity is null");
            }
        });
    }

    @Override
    public int listId() {
        return R.id.live_orders_list;
    }

    @Override
    public String getNameForLog() {
        return "Order edit";
    }

    public void syncPageConfigMenu() {
        BaseActivity<OrderSubscription> a = activity();
        if (a != null) {
            a.baseLogic().refreshPageMenuDialogIfNeeded();
        }
    }

    public void cashQuantityAdShown(boolean shown) {
        m_cashQuantityAdShown = shown;
    }

    public boolean cashQuantityAdShown() {
        return m_cashQuantityAdShown;
    }

    @Override
    public String loggerName() {
        return "OrderEditFragment";
    }

    /**
     * Account figures are applied on the UI thread and dropped without a holder or activity.
     */
    public void setBuyingPowerAvailableFunds(OrderAccountRelatedData orderAccountRelatedData) {
        runOnUiThread(() -> {
            OrderEntryDataHolder dh = (OrderEntryDataHolder) dataHolder();
            if (dh != null && getActivity() != null) {
                dh.updateBuyingPowerAvailableFundsForAccount(orderAccountRelatedData);
            } else if(BaseDeviceInfo.instance().isDailyOrDevBuild()){
                logger().warning(".setBuyingPowerAvailableFunds not executed. Activity is null");
            }
        });
    }

    public void setFundsOnHold(String fundsOnHold, AccountAnnotateData accountAnnotateData) {
        runOnUiThread(() -> {
            if (dataHolder() != null && getActivity() != null) {
                ((OrderEntryDataHolder) dataHolder()).updateFundsOnHoldForAccount(fundsOnHold, accountAnnotateData);
            } else if(BaseDeviceInfo.instance().isDailyOrDevBuild()){
                logger().warning(".setFundsOnHold not executed. Activity is null");
            }
        });
    }

    @Override
    public void updateContactOrders() {
        updateOrdersTableHeight();
    }

    /**
     * Lets the host lay this screen out in wide-screen mode.
     */
    @Override
    public boolean activitySupportsWideScreen() {
        return true;
    }

    @Override
    public OrderEditState orderEditState() {
        return m_orderEditState;
    }

    public TransparentSlidingPaneLayout slidingPanel() {
        return m_slidingPanel;
    }

    /**
     * Only while the chart is shown: indicator and overlay follow alpha, tabs take the inverse,
     * and the background blends toward gray by half of the inverse. Example: alpha 0 gives 50 %
     * gray, alpha 1 gives transparent.
     */
    private void applyAlpha(float alpha) {
        if(chartTraderShown()) {
            m_indicator.setAlpha(alpha);
            m_overlay.setAlpha(alpha);
            m_tabs.setAlpha(1f - alpha);
            if (m_chartPriceSelectFragment != null) {
                m_chartPriceSelectFragment.applyAlpha(alpha);
            }
            int backgroundColor = ColorUtils.blendARGB(TwsColor.TRANSPARENT, Color.GRAY, 0.5f * (1f - alpha));
            m_slidingPanel.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Resets every chart overlay to fully transparent, whether or not the chart is shown.
     */
    private void deleteAlpha() {
        m_indicator.setAlpha(0f);
        m_overlay.setAlpha(0f);
        m_tabs.setAlpha(0f);
        if (m_chartPriceSelectFragment != null) {
            m_chartPriceSelectFragment.deleteAlpha();
        }
        m_slidingPanel.setBackgroundColor(TwsColor.TRANSPARENT);
    }

    /**
     * Start padding is twice the preview width scaled by the remaining offset. Example: a width of
     * 24 px at offset 0.25 gives 36 px, and offset 1 gives 0.
     */
    private void updateStartEndPadding(float slideOffset) {
        int dim = L.getDimensionPixels(R.dimen.oe_slider_preview);
        int padding = (int) (2 * dim * (1 - slideOffset));
        updateStartPadding(m_slidingPanelRight, padding);
    }

    /**
     * Relative padding helpers change one edge, keep the others, and ignore null views.
     */
    private static void updateEndPadding(View view, int padding) {
        if (view != null) {
            view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), padding, view.getPaddingBottom());
        }
    }

    private static void updateStartPadding(View view, int padding) {
        if (view != null) {
            view.setPaddingRelative(padding, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        }
    }

    /**
     * Ignored when detached or without a right panel, and when the state would not change. The
     * request is stored and applied in a posted runnable that checks the activity again.
     */
    @Override
    public void showChartTrader(boolean show) {
        if (getActivityIfSafe() == null) {
            logger().err(".showChartTrader ignored: activity is missing or dead");
            return;
        }

        if(m_slidingPanelRight != null && (m_chartTraderShown == null || m_chartTraderShown != show)) {

            m_requestedShowChartTrader = show;

            m_slidingPanelRight.post(() -> {
                BaseActivity<OrderSubscription> baseActivity = activity();
                if (baseActivity == null) {
                    return;
                }

                if (m_requestedShowChartTrader != null) {
                    deleteAlpha();

                    BaseUIUtil.visibleOrGone(m_slidingPanelRight, m_requestedShowChartTrader);
                    //yes it looks weird but it is reversed on slideOffset function
                    if (m_requestedShowChartTrader) {
                        updateStartEndPadding(m_slidingPanel.isOpen() ? 0 : 1);
                    } else {
                        m_slidingPanel.setBackgroundColor(TwsColor.TRANSPARENT);
                    }
                    // Toolbar, root layout and placeholder get an end inset equal to the preview
                    // width while the chart is shown, and none when hidden.
                    int padding = 0;
                    if (m_requestedShowChartTrader) {
                        padding = L.getDimensionPixels(R.dimen.oe_slider_preview);
                    }
                    updateEndPadding(baseActivity.getTwsToolbar(), padding);
                    updateEndPadding(findViewById(R.id.root_layout), padding);

                    View transparentPlaceHolder = m_slidingPanel.findViewById(R.id.transparent_placeholder);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) transparentPlaceHolder.getLayoutParams();
                    lp.setMarginEnd(padding);
                    transparentPlaceHolder.setLayoutParams(lp);

                    if (m_chartPriceSelectFragment != null) {
                        if (m_requestedShowChartTrader) {
                            m_chartPriceSelectFragment.updateSnapshotButton();
                        } else {
                            m_chartPriceSelectFragment.hideChartSettingsDialog();
                        }
                    }
                    // The request is consumed, so a second queued runnable finds null and does
                    // nothing.
                    m_chartTraderShown = m_requestedShowChartTrader;
                    m_requestedShowChartTrader = null;

                    applyAlpha(m_slidingPanel.isOpen() ? 0f : 1f);
                }
            });
        }
    }

    /**
     * Returns the current valid price for a chart line type; an unknown type gives null.
     */
    @Override
    public Object getCurrentPrice(ChartTraderLinePriceType priceType) {
        switch(priceType) {
            case limit:
                return dataHolder().getValidLimitPrice();
            case stop:
                return dataHolder().getValidStopPrice();
            case trigger:
                return dataHolder().getValidTriggerPrice();
            case priceCap:
                return dataHolder().getValidPriceCap();
            default:
                return null;
        }
    }

    /**
     * Only limit changes from the chart are reported to telemetry.
     */
    @Override
    public void setPrice(ChartTraderLinePriceType priceType, double price) {
        switch(priceType) {
            case limit:
                getSubscription().onLimitChanged(OrderEntryTelemetryManager.TouchedBy.Charttrader);
                dataHolder().setLimitPriceValue(price);
                break;
            case stop:
                dataHolder().setStopPriceValue(price);
                break;
            case trigger:
                dataHolder().setTriggerPriceValue(price);
                break;
            case priceCap:
                dataHolder().setPriceCapValue(price);
                break;
            default:
                break;
        }
    }

    /**
     * Tells a root container host that this fragment resumed.
     */
    @Override
    public void notifyRootContainerIfNeeded() {
        if(getActivity() instanceof RootContainerActivity) {
            ((RootContainerActivity) getActivity()).onFragmentResumed(this);
        }
    }

    /**
     * Both accessors return null when the host is not a BaseActivity.
     */
    @Override
    public ActivityStateMask activityStateMask() {
        FragmentActivity activity = getActivity();
        return (activity instanceof BaseActivity) ? ((BaseActivity<?>)activity).states() : null;
    }

    @Override
    public BaseActivity<OrderSubscription> activity() {
        FragmentActivity activity = getActivity();
        return (activity instanceof BaseActivity) ? (BaseActivity<OrderSubscription>)activity : null;
    }

    /**
     * Creates dialogs by id; ids not handled here, and id 40 without a chart fragment, fall back
     * to the base.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle arguments, Activity activity) {
        Dialog dialog = null;

        switch (id) {
            case 25:
                // The alerts dialog finds the account by the allocation id in the arguments.
                dialog = AlertsUtility.createFirstTradeAlertsDialog(
                        activity,
                        AllocationDataHolder.findAccountByAllocId(arguments.getString("cylerel.act.order.account")),
                        () -> ((OrderSubscription) getSubscription()).setupMtaTradeAlert()
                );
                break;
            case 40:
                if (m_chartPriceSelectFragment != null) {
                    dialog = m_chartPriceSelectFragment.onCreateDialog(id, arguments, activity);
                }
                break;
            case 91:
                dialog = AlertsDialogFactory.createTradingNotAllowedForPendingAccounts(activity, id);
                break;
            case 94:
                dialog = AlertsDialogFactory.createPaperAccountNoLongerInPreviewMode(
                        activity,
                        m_orderTransmitTask,
                        null,
                        true,
                        id
                );
                break;
            case 125:
                dialog = createPresetAppliedDialog();
                break;
            // Cancel-all asks for a manual time when the account requires one; otherwise it
            // cancels with no time.
            case 134:
                dialog = BaseUIUtil.createCancelAllOrdersDialog(
                        () -> {
                            if (Account.isManualOrderCancelTimeRequired(dataHolder().account())) {
                                showManualCancelAllTimeDialog();
                            } else {
                                cancelAllInt(null);
                            }
                        },
                        getActivity(),
                        m_dataHolder.account()
                );
                break;
            case 164:
                // The cash alert names the rules' trading currency; other orders get the fractions
                // text.
                String message = dataHolder().isCashQuantityMode() ?
                        L.getString(R.string.CASH_ALERT, getSubscription().orderRules().tradingCurrency()) :
                        L.getString(R.string.FRACTIONS_ALERT);
                dialog = AlertsDialogFactory.createFractionsAlert(activity, m_orderTransmitTask, () -> {
                    resetSliders();
                    if (dataHolder().isCashQuantityMode() && dataHolder().isNewOrder()) { //user can change order from new to existing.
                        dataHolder().switchCashQuantityMode();
                    }
                }, message);
                break;
            case 166:
                // The target view id from the arguments is applied only if the user confirms.
                int view = arguments.getInt("cylerel.activity.order.entry.switch.view");
                Runnable yesRunnable = () -> {
                    OrderEntryDataHolder dataHolder = (OrderEntryDataHolder) dataHolder();
                    if (dataHolder != null) {
                        dataHolder.switchSimplifiedOrderEntryWithConflictingChanges(view);
                    }
                };
                String switchingMessage = L.getString(R.string.SHOWING_FEWER_OPTIONS_WILL_REMOVE_SOME_PARAMETERS);
                dialog = BaseUIUtil.createOKCancelDialog(activity,
                        switchingMessage, yesRunnable, null);
                break;
            case 138:
                dialog = createMuniCompliancePromptDialog();
                break;
            case 139:
                dialog = createReopenAfterPresetChangeDialog();
                break;
            default:
                break;
        }
        return dialog!= null ? dialog : super.onCreateDialog(id, arguments, activity);
    }

    /**
     * Chart settings refresh their selection; id 20 gets the current exit action. Returns true
     * only when handled here.
     */
    @Override
    public boolean onPrepareDialog(int dialogId, Dialog dialog, Bundle args) {
        super.onPrepareDialog(dialogId, dialog, args);

        if(dialog instanceof ChartSettingsDialog) {
            ((ChartSettingsDialog) dialog).updateSelection();
            return true;
        }

        if(dialogId == 20) {
            updateExitDialog();
            return true;
        }
        return false;
    }

    /**
     * The exit action is null without a subscription.
     */
    private void updateExitDialog() {
        BaseOrderEditSubscription s = getSubscription();
        updateExitDialogAction(s != null ? s.onExitOkAction() : null);
    }

    /**
     * Applying presets marks the restart intent and restarts; keeping changes does nothing. It
     * does nothing when detached.
     */
    private AlertDialog createReopenAfterPresetChangeDialog() {
        SuppressibleDialog dialog = new SuppressibleDialog(getActivity(), 139, true, false);

        dialog.setMessage(R.string.RESTART_AFTER_PRESET_CHANGE);

        dialog.setPositiveButton(L.getString(R.string.APPLY_PRESETS), () -> {
            if (getActivityIfSafe() == null) {
                logger().log(".createReopenAfterPresetChangeDialog failed: fragment destroyed");
                return;
            }

            restartIntent().putExtra(APPLY_PRESETS, true);
            restartActivityWithRestartIntent();
        });

        dialog.setNeutralButton(L.getString(R.string.KEEP_CHANGES), null);

        return dialog;
    }

    /**
     * The message depends on whether the current conid is overnight; YES switches to the value in
     * the arguments, NO restores the switch. Null without contract details.
     */
    @Override
    public AlertDialog createOvernightTradingSwitchDialog(Bundle args) {
        QuotePersistentItem contractDetails = contractDetails();
        if (contractDetails != null) {
            SuppressibleDialog dialog = new SuppressibleDialog(
                    getActivity(),
                    200,
                    true,
                    false
            );

            boolean overnightEligible = contractDetails.conidExchObj().isOvernight();
            dialog.setMessage(overnightEligible ?
                    R.string.DISABLE_OVERNIGHT_TRADING_DIALOG_MESSAGE :
                    R.string.ENABLE_OVERNIGHT_TRADING_DIALOG_MESSAGE);

            dialog.setPositiveButton(L.getString(R.string.YES), () -> {
                if (getActivityIfSafe() == null) {
                    logger().log(".createOvernightTradingSwitchDialog failed: fragment destroyed");
                    return;
                }

                switchOvernightTrading(args.getBoolean("cylerel.act.order.overnight_trading_enable_or_disable"));
            });

            dialog.setNegativeButton(L.getString(R.string.NO), () -> revertOvernightTradingSwitchPosition(overnightEligible));

            return dialog;
        }
        return null;
    }

    /**
     * Finds the chart fragment in the activity, registers this fragment as price provider, shares
     * one subscription, and binds the pane views and the open button; without the fragment nothing
     * else is set up.
     */
    private void setupChartTrader() {
        FragmentActivity activity = getActivity();
        m_chartPriceSelectFragment = activity != null ? (ChartPriceSelectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chart_price_select_fragment) : null;

        if (m_chartPriceSelectFragment == null) {
            return;
        }

        m_chartPriceSelectFragment.priceSelectProvider(this);

        syncChartPriceSelectSubscription(m_chartPriceSelectFragment);

        View chartRoot = activity.findViewById(R.id.right_sliding_content_root);
        m_slidingPanel = chartRoot.findViewById(R.id.sliding_panel);
        m_slidingPanel.setSliderFadeColor(L.getColor(R.color.price_selector_panel_fade_color));

        View container = activity.findViewById(R.id.chart_trader_container);
        m_slidingPanelRight = chartRoot.findViewById(R.id.sliding_right);
        m_indicator = container.findViewById(R.id.chart_trader_indicator);
        m_overlay = container.findViewById(R.id.overlay);
        RoundFrameLayout contentRootView = container.findViewById(R.id.chart_trader_content);
        float radius = L.getDimensionPixels(R.dimen.chart_trader_corner_radius);
        contentRootView.setClipRadius(radius, 0f, 0f, radius);

        m_tabs = container.findViewById(R.id.chart_toolbar_tab);

        m_chartTraderBtn = chartRoot.findViewById(R.id.chart_trader_btn);
        // Opening the pane also hides the keyboard.
        m_chartTraderBtn.setOnClickListener(view -> {
            m_slidingPanel.openPane();
            BaseUIUtil.hideSoftKeyboard(view);
        });

        m_slidingPanel.setPanelSlideListener(m_chartTraderSlideListener);

    }

    /**
     * The first chart fragment's subscription is stored; a later one is given the stored
     * subscription, so one subscription is shared.
     */
    public void syncChartPriceSelectSubscription(ChartPriceSelectFragment chartFragment) {
        OrderSubscription subscription = getOrCreateSubscription();
        var psubs = subscription.chartPriceSelectSubscription();
        if (psubs == null) {
            subscription.setChartPriceSelectSubscription((ChartPriceSelectSubscription) chartFragment.getSubscription());
        } else {
            chartFragment.setSubscription(psubs);
        }

    }
    public void onOrderStatusRequestFailed(String message) {
        OrderUtils.showOrderStatusRequestDialog(requireActivity(), message);
    }

    /**
     * Sliding updates alpha and padding; an open pane locks the start drawer closed, takes focus
     * and resizes the chart; closing unlocks it.
     */
    private final SlidingPaneLayout.PanelSlideListener m_chartTraderSlideListener = new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            applyAlpha(slideOffset);
            updateStartEndPadding(slideOffset);
        }

        @Override
        public void onPanelOpened(View panel) {
            lockUnlockDrawer(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            m_slidingPanel.requestFocus();
            updateChartSize();
        }

        @Override
        public void onPanelClosed(View panel) {
            lockUnlockDrawer(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        public final void lockUnlockDrawer(int lockMode) {
            BaseActivity<OrderSubscription> baseActivity = activity();
            if (baseActivity != null) {
                NavigationDrawer drawer = baseActivity.navigationDrawer();
                if (drawer != null) {
                    DrawerLayout drawerLayout = drawer.drawerLayout();
                    if (drawerLayout != null) {
                        drawerLayout.setDrawerLockMode(lockMode, Gravity.START);
                    }
                }
            }
        }
    };

    /**
     * The slide listener is removed while stopped and set again on start; both need the pane from
     * setupChartTrader.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (m_slidingPanel != null) {
            m_slidingPanel.setPanelSlideListener(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(m_slidingPanel != null) {
            m_slidingPanel.setPanelSlideListener(m_chartTraderSlideListener);
        }
    }

    /**
     * The edit screen is started through the read-write switch logic; when detached it only logs.
     */
    @Override
    public void openOrderEditActivity(OrderDataRecord data, Double price) {
        FragmentActivity activity = getActivityIfSafe();

        if(activity != null) {
            Intent intent = getStartIntent(activity, data, true, price);
            roRwSwitchLogic().startActivityRwMode(intent);
        } else {
            logger().err(".openOrderEditActivity: failed due none-safe state");
        }
    }

    /**
     * Clarification values are applied on the UI thread when a holder exists.
     */
    @Override
    public void onClarificationValueChanged(String value) {
        runOnUiThread(() -> {
            OrderEntryDataHolder dh = (OrderEntryDataHolder) dataHolder();
            if (dh != null) {
                dh.updateClarification(value);
            }
        });
    }

    public void setOrderSize(double size) {
        OrderEntryDataHolder dh = dataHolder();
        if (dh != null) {
            dh.setOrderSize(size);
        }
    }

    /**
     * The subscription's order id is passed as the order parameter of the event trader SSO action.
     */
    private void openEventTrader() {
        SsoAction ssoAction = SsoAction.eventTrader();
        ssoAction.extraParams(Collections.singletonMap("order", getSubscription().orderId().toString()));
        FragmentActivity activity = getActivity();
        if(activity != null) {
            AssoAuthenticator.openBrowser(activity, ssoAction);
        } else {
            logger().err("openEventTrader. Can't open SSO action. Activity is null");
        }
    }

    public void setPricePanelVisibility(boolean visible) {
        if (m_pricePanel != null) {
            m_pricePanel.showOrHide(visible);
        }
    }

    /**
     * Sets buy or sell toolbar, status bar and title colors; other sides only highlight the
     * notification dot.
     */
    private void updateToolbarColors() {
        TwsToolbar twsToolbar = activity().getTwsToolbar();
        if (twsToolbar == null) {
            return;
        }

        twsToolbar.highlightNotificationDot(true);

        switch (m_side) {
            case 'B':
                twsToolbar.setBackgroundColor(m_buyBg);
                activity().tintStatusBar(m_buyBlueStatusTint, false);
                m_titleViewManager.setTitleColor(m_twsToolbarTint);

                twsToolbar.setIconTintColors(m_twsToolbarTint);
                break;
            case 'S':
                twsToolbar.setBackgroundColor(m_sellRed100);
                activity().tintStatusBar(m_sellRedStatusTint, false);
                m_titleViewManager.setTitleColor(m_twsToolbarTint);

                twsToolbar.setIconTintColors(m_twsToolbarTint);
                break;
        }
    }

    private void revertOvernightTradingSwitchPosition(boolean overnightEligible) {
        OrderEntryDataHolder dataHolder = dataHolder();
        if (dataHolder != null) {
            dataHolder.revertOvernightTradingSwitchPosition(overnightEligible);
        }
    }

    /**
     * OCA group changes reach the holder and clear the saved preview flag, so the preview does not
     * reopen.
     */
    public void onOcaGroupChanged() {
        if (m_dataHolder != null) {
            ((OrderEntryDataHolder)m_dataHolder).onOcaGroupChanged();
        }
        m_orderEditState.previewOrderExpanded(false);
    }
}
