/*
 * Shows the details of one executed trade as a table of labelled rows under a header, with a price
 * panel and a set of action buttons. onCreateGuarded reads the intent extras, including an
 * optional aggregated-trade JSON, and wires the list, header views and price panel. Later, either
 * onTradeDetailsUi overload turns its source object into the flat argument list of updateUi, which
 * rebuilds the rows and buttons. updateFromRecord stores the contract Record that button listeners
 * read at click time, and onOrderStatusUpdate re-enables order-based buttons once order status
 * arrives; both expect updateUi to have created the buttons first.
 */
package cylerel.activity.trades;

import account.Account;
import account.AllocationDataHolder;

import amc.datamodel.trades.TradeDetailsUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;

import com.connection.util.BaseUtils;

import contract.ConidEx;

import control.Control;
import control.Record;
import control.Side;

import cylerel.activity.contractdetails.PricePanelViewModel;
import cylerel.activity.contractdetails2.OrderActionsHelper;
import cylerel.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity;
import cylerel.app.R;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.ui.component.Chevron;
import cylerel.shared.ui.component.ChevronView;
import cylerel.shared.ui.component.PrivacyDisplayMode;
import cylerel.shared.ui.table.TableAdapter;
import cylerel.shared.util.BaseUIUtil;

import java.util.Calendar;
import java.util.List;

import orders.OrderStatusRecord;

import org.json.JSONException;
import org.json.JSONObject;

import trades.Trade;

import utils.DateFormatHelper;
import utils.S;
import utils.SharedUtils;

import ws.services.AggTradeDataService;

public class TradeDetailsActivity extends BaseTradeDetailsActivity implements IPageConfigurable {

    /**
     * Table adapter bound to the trade detail row layout; it starts with no rows, and updateUi
     * fills and refreshes them through rows().
     */
    static public class TradeAdapter extends TableAdapter {

        public TradeAdapter( Activity activity ) {
            super( activity, R.layout.trade_detail_row_layout, 0, new TradeDetailColumn(new String[0]) );
        }
    }

    /**
     * Price panel that keeps the title passed to its constructor instead of the description the
     * base panel would compute.
     */
    public class TradeDetailsPricePanelViewModel extends PricePanelViewModel {
        public TradeDetailsPricePanelViewModel(Activity activity, View root, String symbol) {
            super(activity, root, null, false);
            setForceHiddenSnapshot();
            // This text survives because setDescription below is overridden to do nothing, so
            // later base-panel updates cannot overwrite it.
            getDescription().setText(symbol);

            // show the full CD icon and open contract details on click
            View cdIcon = root.findViewById(R.id.full_cd_icon);
            cdIcon.setVisibility(View.VISIBLE);
            // The whole panel root, not only the icon, opens contract details through the
            // subscription.
            root.setOnClickListener(v -> TradeDetailsActivity.this.getSubscription().openCd());
        }

        @Override
        public void setDescription() {
            // nothing to do here, to not spoil the text we set from ctor
        }

        /**
         * Refreshes only the external position holder area; updateUi calls it at the start of
         * every rebuild.
         */
        public void updateFromTrade(String extPosHolder) {
            BaseUIUtil.updateExtPosHolder(getExtPosHolder(), extPosHolder);
        }
    }

    private TradeDetailsPricePanelViewModel m_pricePanel;
    /**
     * Its row list is cleared and refilled on each updateUi call, so the table always shows only
     * the latest trade data.
     */
    private TradeAdapter m_adapter;
    /**
     * Taken from the symbol extra, or from the aggregated trade when that extra is absent; it is
     * later passed to the tax optimizer screen.
     */
    private String m_symbol;

    /**
     * Made visible by updateUi only for recurring investment trades; m_manageRecInv then gets a
     * click listener.
     */
    private View      m_bottomPanel;
    private View      m_manageRecInv;

    //buttons panel
    private ViewGroup m_tradeOrderDetailsPanel;
    /**
     * Description and chevron belong to the header row that expands or collapses the
     * trade-and-order button container.
     */
    private TextView m_tradeOrderDetailsDescription;
    private ChevronView m_tradeOrderDetailsChevron;

    /**
     * There are two button containers, each with its own Flow. updateUi uses the trade-and-order
     * pair when the trade has a client order id and the trade-only pair otherwise.
     */
    private ViewGroup m_tradeAndOrderActionsContainer;
    private Flow m_tradeAndOrderActionsFlow;
    private ViewGroup m_tradeOnlyActionsContainer;
    private Flow m_tradeOnlyActionsFlow;
    /**
     * Set visible by updateUi for liquidation trades; nothing in this class sets it back to gone.
     */
    private View m_liquidationWarningContainer;

    /**
     * Parsed from the intent JSON extra; it stays null when the extra is absent or the JSON does
     * not parse.
     */
    private ws.services.AggTradeDataService.AggTradeData    m_unlimitedTrade;

    /**
     * These button references are replaced each time updateUi recreates the buttons, and they stay
     * null for buttons that were never created.
     */
    private View m_closeButton;
    private View m_exitStrategyButton;
    private View m_duplicateOrderButton;
    private View m_oppositeOrderButton;
    private View m_createAlertButton;

    /**
     * Makes sure the bond report click listener is installed only on the first updateFromRecord
     * call.
     */
    private boolean m_listenersSet = false;

    @Override
    public void onCreateGuarded( Bundle savedInstanceState ) {
        super.onCreateGuarded( savedInstanceState );

        m_adapter  = new TradeAdapter( TradeDetailsActivity.this ); 
        

        final ListView list = (ListView)findViewById( R.id.trade_list );
        list.setAdapter( m_adapter );
        // Row clicks are handled only when the CQE feature is allowed, which is also the feature
        // that marks rows as liquidation trades.
        if (Control.instance().allowedFeatures().allowCQE()) {
            list.setOnItemClickListener((parent, view, position, id) -> {
                int headersCnt = list.getHeaderViewsCount();
                // ListView positions count header views, so with the one header added below,
                // position 1 maps to adapter row 0 and position 0 gives -1.
                int rowPos = position - headersCnt;
                // skip clicks on header views
                if (rowPos >= 0) {
                    TradeDetailColumn.BaseTradeRow row = (TradeDetailColumn.BaseTradeRow) m_adapter.getItem(rowPos);
                    // Only the action row of a liquidation trade reports true here, so every other
                    // row ignores clicks.
                    if (row.resolveLiquidationTrade()) {
                        onLqtClicked();
                    }
                }
            });
        }

        // Inflating with the list as parent but without attaching it gives the header layout
        // params suited to the ListView before addHeaderView adds it.
        final View header = getLayoutInflater().inflate( R.layout.trade_detail_header, list, false);

        list.addHeaderView( header );

        list.setNestedScrollingEnabled(true);
        
        final Bundle data = getIntent().getExtras();
        // The JSON extra is optional. If it fails to parse, the error is logged and
        // m_unlimitedTrade stays null, and the symbol fallbacks below are skipped.
        String unlimitedTradeJson = data != null ? data.getString( "cylerel.trade.unlimited.json" ) : "";
        if( BaseUtils.isNotNull( unlimitedTradeJson) ) {
            try {
                m_unlimitedTrade = new ws.services.AggTradeDataService.AggTradeData( new JSONObject( unlimitedTradeJson ) );
            } catch( JSONException ex ) {
                S.err( "TradeDetails: No valid unlimited trade object" );
            }
        }
        // Two different extras are read: the symbol extra for m_symbol and the info extra for the
        // price panel title. Each falls back to the aggregated trade's symbol when it is missing.
        m_symbol = data != null ? data.getString( "cylerel.trade.symbol" ) : "";
        if (BaseUtils.isNull( m_symbol ) && m_unlimitedTrade != null) {
            m_symbol = m_unlimitedTrade.symbol();
        }

        String symbol = data != null ? data.getString( "cylerel.trade.info" ) : "";
        if( BaseUtils.isNull( symbol ) && m_unlimitedTrade != null ) {
            symbol = m_unlimitedTrade.symbol();
        }
        // Hands the aggregated trade, possibly null, to the subscription.
        getSubscription().unlimitedTrade( m_unlimitedTrade );

        //watermark
        TextView watermark = (TextView)header.findViewById( R.id.watermark_text );
        BaseUIUtil.setWatermark( watermark );

        m_liquidationWarningContainer = header.findViewById(R.id.liquidation_container);

        m_tradeOrderDetailsPanel = header.findViewById(R.id.trade_order_details_panel);
        View titleView = m_tradeOrderDetailsPanel.findViewById(R.id.trade_order_details_description);
        m_tradeOrderDetailsDescription = (TextView) titleView;
        View chevronView = m_tradeOrderDetailsPanel.findViewById(R.id.trade_order_details_chevron);
        m_tradeOrderDetailsChevron = (ChevronView) chevronView;

        m_tradeAndOrderActionsContainer = header.findViewById(R.id.trade_order_action_buttons);
        // Both containers hold a Flow with the same id, so each lookup is scoped to its own
        // container instead of the activity.
        m_tradeAndOrderActionsFlow = (Flow)  m_tradeAndOrderActionsContainer.findViewById(R.id.trade_actions_flow);
        m_tradeOnlyActionsContainer = header.findViewById(R.id.trade_only_action_buttons);
        m_tradeOnlyActionsFlow = (Flow)  m_tradeOnlyActionsContainer.findViewById(R.id.trade_actions_flow);

        m_bottomPanel = findViewById( R.id.bottomPanel );
        m_manageRecInv = findViewById( R.id.manage_recurring_investment );

        // Created last because it needs the resolved title string and the price panel view.
        m_pricePanel = new TradeDetailsPricePanelViewModel(this, findViewById( R.id.pricePanel ), symbol);
    }



    @Override
    public TradeDetailsSubscription createSubscription( String execId, String tradeTime ) {
        // Builds the subscription for the given execution id and trade time, keyed by the base
        // class's createSubscriptionKey.
        return new TradeDetailsSubscription( execId, tradeTime, createSubscriptionKey() );
    }

    @Override
    public boolean configItemsPresent() {
        // The configuration menu has items only when feedback is allowed.
        return allowFeedback();
    }

    @Override
    public void onTradeDetailsUi( Trade trade, boolean fromLiquidation ) {
        // Full trade source: time, commission, net amount and realized PnL are preformatted by
        // TradeDetailsUtils, and formattedSize is supplied so investment sides can show it. The
        // tax eligibility, close, exit strategy and duplicate flags all come from the trade.
        updateUi(
                trade.side(),
                trade.formattedSide(),
                trade.size(),
                trade.formattedSize(),
                trade.currency(),
                trade.price(),
                trade.exchange(),
                trade.account(),
                trade.investTradeName(),

                trade.exchExecId(),
                trade.exchOrderId(),
                trade.orderId(),
                trade.accountAllocationId(),

                TradeDetailsUtils.getTradeTimeStr(trade, Calendar.getInstance()),
                TradeDetailsUtils.getComissionStr( trade ),
                TradeDetailsUtils.getNetAmountStr( trade ),
                TradeDetailsUtils.getRealizedPnlStr( trade ),

                trade.isRecurringInvestment(),
                trade.isPendingFund(),
                trade.isZeroCommission(),
                trade.clientOrderId(),
                trade.contractClarificationType(),
                trade.orderDescriptionWithContract(),
                trade.canClosePosition(),
                trade.position(),
                trade.extPosHolder(),
                trade.exitStrategyAvailabilityTool(),
                trade.allowDuplicateOpposite(),
                trade.taxEligible(),
                trade.conidex(),
                trade.companyName(),
                fromLiquidation);
    }
    
    @Override
    public void onTradeDetailsUi( AggTradeDataService.AggTradeData d, boolean fromLiquidation ) {
        // Aggregated trade source: fields with no counterpart are passed as empty strings, null or
        // false. With canClosePosition, exit strategy, duplicate and tax eligibility all false,
        // those buttons are never created for this source. The size is Double.toString of the
        // number, so 100 becomes "100.0". A commission of exactly 0.0 selects the regulatory fee
        // label. When an exercise type is present, it replaces both the side name and the order
        // description.
        updateUi( 
            d.side().code(),
            BaseUtils.isNotNull( d.exerciseType() ) ? d.exerciseType() : d.side().tradeActionName(),
            Double.toString(d.size()),
            null,
            d.currency(),
            d.formattedPrice(),
            d.exchange(),
            d.accountId(),
            "",
            d.exchangeTradeId(),
            "",
            "",
            d.accountId(),
            DateFormatHelper.DD_MMM_HH_MIN_FORMAT.format(d.tradeTime()),
            Double.toString(d.commission()),
            Double.toString(d.netAmount()),
            Double.toString(d.realizedPnl()),
            false,
            false,
            (d.commission() == 0.0),
            d.orderId(),
                d.contractClarificationType(),
            BaseUtils.isNotNull(d.exerciseType()) ? d.exerciseType() : d.side().tradeActionName() + " " + d.size() + " " + d.symbol() + " " + d.description(),
            false,
                "",
                d.externalPositionHolder(),
                false,
                false,
                false,
                d.conidEx(),
                "",
                fromLiquidation);
    }

    /**
     * Rebuilds the whole screen from flat values. It fills the row table in a fixed order (action,
     * size, price, exchange, time, account, name, commission, net amount, realized PnL, the three
     * ids, then the contract clarification row), skips each value that BaseUtils reports as null,
     * and recreates the action buttons in the chosen container. It ends by fetching the contract
     * record and applying it.
     */
    private void updateUi( 
            Character sideChar, 
            String sideName, 
            String size, 
            String formattedSize, 
            String ccy, 
            String price, 
            String exch, 
            String account, 
            String name, 
            
            String exchExecId, 
            String exchOrderId, 
            String orderId, 
            String accountAllocId,
            
            String time,
            String commission, 
            String netAmount, 
            String realizedPnl, 
            
            boolean isRecInv, 
            boolean isPendingFund, 
            boolean isRegulatoryFee,
            Long clientOrderId,
            String clarificationType,
            String orderDescription,
            boolean canClosePosition,
            String position,
            String externalPositionHolderName,
            boolean exitStrategyAvailability,
            boolean duplicateOrderAvailability,
            boolean isTaxLotEligible,
            String conidEx,
            String companyName,
            boolean fromLiquidation) {
        final List<TradeTableRow> rows = m_adapter.rows();
        // Clearing first keeps repeated callbacks from appending duplicate rows.
        rows.clear();

        m_pricePanel.updateFromTrade(externalPositionHolderName);

        final boolean hasAccessForLqt = Control.instance().allowedFeatures().allowCQE();
        
        // A trade is marked as a liquidation only when the CQE feature is allowed and the caller
        // says the data came from liquidation.
        boolean isLiquidationTrade = hasAccessForLqt && fromLiquidation;
        // A null or unknown side character adds no action row. It also forces the size row to use
        // the raw size, because the investment-side branch needs a side.
        Side side = sideChar != null ? Side.get(sideChar) : null;
        if (side != null) {
            String sideStr = BaseUtils.isNotNull(sideName) ? sideName : side.tradeActionName();
            // The liquidation suffix takes precedence over the pending prefix, and the two are
            // never combined. For example, "Buy" on a liquidation trade becomes "Buy (" plus the
            // abbreviation plus ")".
            if (isLiquidationTrade) {
                sideStr += " (" + L.getString(R.string.LIQUIDATION_TRADE_ABBREVATION) + ")";
            } else if (isPendingFund) {
                String pendingPrefixed = L.getString(R.string.SIDE_PENDING, sideStr);
                sideStr = pendingPrefixed;
            }
            // This is the only row built with resolveLiquidationTrade, which the click listener in
            // onCreateGuarded checks.
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                        L.getString(R.string.ACTION),
                        sideStr,
                        PrivacyDisplayMode.NORMAL,
                        false
                    ).resolveLiquidationTrade(isLiquidationTrade)
            ));
        }

        // The preformatted size is used only for investment sides; every other case falls back to
        // the raw size string.
        if (BaseUtils.isNotNull(formattedSize) && side!= null && side.isInvestmentSide()) {
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                            L.getString(R.string.SIZE),
                            formattedSize,
                            PrivacyDisplayMode.NORMAL,
                            false)
            ));
        } else if( !BaseUtils.isNull( size ) ) {
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                        L.getString(R.string.SIZE),
                        size,
                        PrivacyDisplayMode.NORMAL,
                        false)
            ));
        }

        if( BaseUtils.isNotNull( price ) ) {
            // Price, commission, net amount and realized PnL are all shown with the trade
            // currency's symbol through the same formatter.
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                            L.getString(R.string.PRICE),
                            SharedUtils.getFormattedCurrencySymbolAndAmount(ccy, price),
                            PrivacyDisplayMode.NORMAL,
                            true
                    )
            ));
        }
            
        if( BaseUtils.isNotNull( exch ) ) {
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                            L.getString(R.string.EXCHANGE),
                            exch,
                            PrivacyDisplayMode.NORMAL,
                            false
                    )
            ));
        }

        if( BaseUtils.isNotNull( time ) ) {
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                            L.getString(R.string.TIME),
                            time,
                            PrivacyDisplayMode.NORMAL,
                            false
                    )
            ));
        }

        if( BaseUtils.isNotNull( account ) ) {
            // The account uses MASK privacy mode, while net amount and realized PnL use HIDE; all
            // other rows display normally.
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                            L.getString(R.string.ACCOUNT),
                            account,
                            PrivacyDisplayMode.MASK,
                            true
                    )
            ));
        }
            
        if( BaseUtils.isNotNull( name ) ) {
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                            L.getString(R.string.NAME),
                            name,
                            PrivacyDisplayMode.NORMAL,
                            false
                    )
            ));
        }

        if( BaseUtils.isNotNull( commission ) ) {
            // Zero-commission trades relabel this row as a regulatory fee, but it still shows the
            // commission value.
            int commissionStrId = isRegulatoryFee ? R.string.REGULATORY_FEE : R.string.COMMISSION;
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                            L.getString(commissionStrId),
                            SharedUtils.getFormattedCurrencySymbolAndAmount(ccy, commission),
                            PrivacyDisplayMode.NORMAL,
                            false
                    )
            ));
        }

        if( BaseUtils.isNotNull( netAmount ) ) {
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                            L.getString(R.string.NET_AMOUNT),
                            SharedUtils.getFormattedCurrencySymbolAndAmount(ccy, netAmount),
                            PrivacyDisplayMode.HIDE,
                            true
                    )
            ));
        }

        if( BaseUtils.isNotNull( realizedPnl ) ) {
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                            L.getString(R.string.REALIZED_PNL),
                            SharedUtils.getFormattedCurrencySymbolAndAmount(ccy, realizedPnl),
                            PrivacyDisplayMode.HIDE,
                            true
                    )
            ));
        }
    
        if( BaseUtils.isNotNull( exchExecId ) ) {
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                            L.getString(R.string.EXCH_EXEC_ID),
                            exchExecId,
                            PrivacyDisplayMode.NORMAL,
                            true
                    )
            ));
        }

        if( BaseUtils.isNotNull( exchOrderId ) ) {
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                            L.getString(R.string.EXCH_ORDER_ID),
                            exchOrderId,
                            PrivacyDisplayMode.NORMAL,
                            true
                    )
            ));
        }

        if( BaseUtils.isNotNull( orderId ) ) {
            rows.add(TradeTableRow.from(
                    new TradeTableRow.Builder(
                            L.getString(R.string.ORDER_ID),
                            orderId,
                            PrivacyDisplayMode.NORMAL,
                            true
                    )
            ));
        }
        // Only shown, never hidden here, so a later non-liquidation update leaves the warning
        // visible.
        if (isLiquidationTrade) {
               m_liquidationWarningContainer.setVisibility(View.VISIBLE);
        }
        addContractClarificationRow(clarificationType, m_adapter, rows);
        // The allocation account is looked up only when an allocation id exists. Its isAccount
        // flag is one of the gates for the tax lot button below.
        Account allocationAccount = BaseUtils.isNotNull(accountAllocId) ? AllocationDataHolder.findAccountByAllocId(accountAllocId) : null;
        boolean isAccountFlagged = allocationAccount != null && allocationAccount.isAccount();

        ViewGroup buttonParent = m_tradeOnlyActionsContainer;
        Flow buttonsFlow = m_tradeOnlyActionsFlow;
        // A client order id decides the layout. With one, the buttons go into the collapsible
        // trade-and-order container and the details header gets its description and toggle
        // listener. Without one, the buttons go into the always-visible trade-only container.
        boolean hasActionsExcludingDetails = clientOrderId != null;
        if (hasActionsExcludingDetails) {
            buttonParent = m_tradeAndOrderActionsContainer;
            buttonsFlow = m_tradeAndOrderActionsFlow;
            m_tradeOrderDetailsDescription.setText(orderDescription);
            // Each click flips the persisted expanded flag and matches the container visibility
            // and chevron direction to it. If persistent storage is unavailable, the click does
            // nothing.
            m_tradeOrderDetailsPanel.setOnClickListener( view -> {
                IUserPersistentStorage persistentStorage = UserPersistentStorage.instance();
                if (persistentStorage != null) {
                    boolean wasExpanded = persistentStorage.isTradeActionsExpanded();
                    boolean expandedNow = !wasExpanded;
                    persistentStorage.setTradeActionsExpanded(expandedNow);
                    if (expandedNow) {
                        m_tradeAndOrderActionsContainer.setVisibility(View.VISIBLE);
                        m_tradeOrderDetailsChevron.direction(Chevron.Direction.UP);
                    } else {
                        m_tradeAndOrderActionsContainer.setVisibility(View.GONE);
                        m_tradeOrderDetailsChevron.direction(Chevron.Direction.DOWN);
                    }
                }
            });
        }

        // Missing persistent storage is treated as expanded.
        boolean isTradeAndOrderActionsExpanded = UserPersistentStorage.instance() == null ||
                UserPersistentStorage.instance().isTradeActionsExpanded();

        // At most one of the two containers is visible, and the details header shows only together
        // with the trade-and-order container.
        BaseUIUtil.visibleOrGone( m_tradeOnlyActionsContainer, !hasActionsExcludingDetails );
        BaseUIUtil.visibleOrGone( m_tradeAndOrderActionsContainer, hasActionsExcludingDetails && isTradeAndOrderActionsExpanded );
        m_tradeOrderDetailsChevron.direction(isTradeAndOrderActionsExpanded ? Chevron.Direction.UP : Chevron.Direction.DOWN);
        BaseUIUtil.visibleOrGone(m_tradeOrderDetailsPanel, hasActionsExcludingDetails);

        // Keeps the first child and removes every button added by earlier calls, so repeated
        // updates do not stack duplicate buttons. It relies on the container having at least one
        // child.
        buttonParent.removeViews(1, buttonParent.getChildCount() - 1);

        if (canClosePosition) {
            m_closeButton = addTradeAction(buttonParent, buttonsFlow, R.drawable.close_white, R.string.CLOSE_POSITION);
            // Reads m_record at click time, so a record that arrives after the button is built is
            // still used. While no record exists, the click does nothing.
            m_closeButton.setOnClickListener(view -> {
                Record record = m_record;

                if (record != null) {
                    new OrderActionsHelper( this, ContractSelectedParcelable.createFromRecord( record ) ).closePosition( position );
                }
            });
        }

        // An order status failure suppresses creation of the exit strategy, duplicate and opposite
        // buttons.
        boolean orderStatusError = getSubscription().isOrderStatusFail();
        OrderStatusRecord orderStatusRecord = getSubscription().orderStatusRecord();
        boolean messageNotNull = orderStatusRecord != null && orderStatusRecord.messageNotNull();
        if (exitStrategyAvailability && !orderStatusError) {
            m_exitStrategyButton = addTradeAction(buttonParent, buttonsFlow, R.drawable.post_exit_strategy, R.string.EXIT_STRATEGY);
            // Side, client order id and container choice are captured now. The exit strategy tool
            // is gated again in onExitStrategyButtonClick.
            m_exitStrategyButton.setOnClickListener((view) -> onExitStrategyButtonClick(sideChar, clientOrderId, hasActionsExcludingDetails));
            // with an order attached, enable only once the order status has arrived
            BaseUIUtil.setEnabledAndAlpha(m_exitStrategyButton, !hasActionsExcludingDetails || messageNotNull);
        }

        // Duplicate and opposite buttons need a client order id. They are enabled only once the
        // status message exists, and opposite is also disabled for in-cash orders.
        if (duplicateOrderAvailability && hasActionsExcludingDetails && !orderStatusError) {
            m_duplicateOrderButton = addTradeAction(buttonParent, buttonsFlow, R.drawable.duplicate_ord, R.string.DUPLICATE_ORDER);
            m_oppositeOrderButton = addTradeAction(buttonParent, buttonsFlow, R.drawable.post_oppst_order, R.string.OPPOSITE_ORDER);

            // The order status record is fetched when the button is clicked, so updates that
            // arrive after creation are used. The last argument selects a copy in the opposite
            // direction.
            m_duplicateOrderButton.setOnClickListener((view) -> OrderActionsHelper.placeOrderCopy(this, m_record, getSubscription().orderStatusRecord(), false ));
            m_oppositeOrderButton.setOnClickListener((view) -> OrderActionsHelper.placeOrderCopy(this, m_record, getSubscription().orderStatusRecord(), true ));

            BaseUIUtil.setEnabledAndAlpha(m_duplicateOrderButton, messageNotNull);
            BaseUIUtil.setEnabledAndAlpha(m_oppositeOrderButton, messageNotNull && allowOppositeOrder(orderStatusRecord));
        }

        // The create alert button is always added. Its enabled state is re-checked in
        // updateFromRecord once the record arrives.
        m_createAlertButton = addTradeAction(buttonParent, buttonsFlow, R.drawable.cretae_alert, R.string.CREATE_ALERT);
        m_createAlertButton.setOnClickListener( v -> {
            Record record = m_record;

            if (record != null) {
                OrderActionsHelper helper = new OrderActionsHelper(this, ContractSelectedParcelable.createFromRecord(record));
                // The account string, not the allocation id, is passed to findAccountByAllocId
                // when building the alert intent.
                Account account1 = AllocationDataHolder.findAccountByAllocId( account );
                Intent intent = OrderActionsHelper.createAlertIntent( this, helper.data(), helper.data().getSecType(), account1);
                startActivity( intent );
            }
        });
        BaseUIUtil.setEnabledAndAlpha(m_createAlertButton, allowCreateAlertButton());

        // The tax lot button needs all four conditions. When any one fails and extended logging is
        // on, the else branch logs every failing condition.
        if (Control.instance().allowedFeatures().allowWebTaxOpt() && isTaxLotEligible && isAccountFlagged && BaseUtils.isNotNull(exchExecId)) {
            View taxlotButton = addTradeAction(buttonParent, buttonsFlow, R.drawable.tax_optimizer, R.string.CHANGE_TAX_LOTS);
            taxlotButton.setVisibility(View.VISIBLE);
            taxlotButton.setOnClickListener( v -> {
                int conid = ConidEx.parseConid(conidEx);
                // A parsed conid equal to Integer.MAX_VALUE is passed on as no conid, that is
                // null.
                Integer cId = conid == Integer.MAX_VALUE ? null : conid;

                Intent intent = TaxOptimizerWebAppActivity.getStartIntent(this, cId,
                        m_symbol, companyName, exchExecId, accountAllocId);
                intent.putExtra("cylerel.activity.transparent", true);

                // Started through the read-only/read-write switch logic in read-write mode, not
                // with a plain startActivity.
                roRwSwitchLogic().startActivityRwMode(intent);
            });
        } else {
            if (S.extLogEnabled()) {
                S.warning("Taxlot button was hidden due: "
                        + (!Control.instance().allowedFeatures().allowWebTaxOpt() ? " no allowed feature received" : "")
                        + (!isTaxLotEligible ? " no Tax eligible flag received" : "")
                        + (!isAccountFlagged ? " trade was made not for accountStr" : "")
                        + (BaseUtils.isNull(exchExecId) ? " no trade id found" : ""));
            }
        }
        // Notifies only after every row has been added, so the list redraws once with the complete
        // table.
        m_adapter.notifyDataSetChanged();

        //get also record
        getSubscription().record( Control.instance().getRecord( conidEx ) );

        updateFromRecord (getSubscription().record() );

        // The recurring investment panel is only ever shown here, not hidden again on later calls.
        if (isRecInv) {
            m_bottomPanel.setVisibility( View.VISIBLE );
            m_manageRecInv.setOnClickListener( (view) -> getSubscription().manageRecurringInvestment() );
        }
    }

    /**
     * Inflates one action button with a generated id, because a Flow refers to its members by id.
     * The button is added both to the container, which owns it, and to the Flow, which positions
     * it; the icon and title are then set.
     */
    private View addTradeAction(ViewGroup buttonParent, Flow buttonFlow, int imageId, int titleId) {
        View button = getLayoutInflater().inflate(R.layout.trade_details_order_action_button, buttonParent, false);
        button.setId(View.generateViewId());
        buttonParent.addView(button);
        buttonFlow.addView(button);
        ((ImageView) button.findViewById(R.id.trade_action_icon)).setImageResource(imageId);
        ((TextView) button.findViewById(R.id.trade_action_text)).setText(titleId);
        return button;
    }

    /**
     * Written inside the UI-thread runnable of updateFromRecord and read by button listeners at
     * click time, so it is null until the first record is applied.
     */
    private Record m_record;

    /**
     * Does nothing without a record. For a trade with a client order id, it opens the exit
     * strategy tool only when an order status message has arrived and ignores the click otherwise.
     * For a trade without one, it opens the tool with a null order id.
     */
    private void onExitStrategyButtonClick(Character sideChar, Long clientOrderId, boolean hasActionsExcludingDetails) {
        Record record = m_record;

        if (record != null) {
            OrderActionsHelper helper = new OrderActionsHelper( this, ContractSelectedParcelable.createFromRecord( record ) );
            if (hasActionsExcludingDetails) {
                // we allow ES only if we got some feedback from order status
                OrderStatusRecord orderStatusRecord = getSubscription().orderStatusRecord();
                boolean messageNotNull = orderStatusRecord != null && orderStatusRecord.messageNotNull();
                if (messageNotNull) {
                    OrderActionsHelper.showExitStrategyToolFromTrade(this, helper.data(), sideChar, clientOrderId);
                }
            } else {
                OrderActionsHelper.showExitStrategyToolFromTrade( this, helper.data(), sideChar, null);
            }
        }
    }

    @Override
    public void updateFromRecord( Record record ) {
        // All work is posted to the UI thread, so the m_record write and the view updates happen
        // there whichever thread the caller uses.
        runOnUiThread( () -> {
            m_record = record;
            if (!m_listenersSet) {
                // set only once; the listener keeps the record of the first call
                m_pricePanel.setBondReportOnClickListener(view ->
                        BaseUIUtil.openUrlIfPossible(TradeDetailsActivity.this, record.bondReport()));
                m_listenersSet = true;
            }
            // The market data display mode is computed from the record and its exchange, or its
            // listing exchange, before the price panel is refreshed.
            int mktDataShowMode = BaseUIUtil.getMktDataShowMode( record, record.getExchangeOrListingExchange(), false );
            m_pricePanel.updateFromRecord( record, mktDataShowMode );

            // below button panel based on updateUi
            BaseUIUtil.setEnabledAndAlpha(m_createAlertButton, allowCreateAlertButton());
            // Closing is enabled unless the record is event trading and event contracts are not
            // allowed. m_closeButton stays null when updateUi did not create a close button.
            boolean notEventOrAllowEvent = Control.instance().allowedFeatures().eventContractsAllowed() || !record.isEventTrading();
            BaseUIUtil.setEnabledAndAlpha(m_closeButton, notEventOrAllowEvent);
        });
    }

    @Override
    public void onOrderStatusUpdate( OrderStatusRecord record, boolean isFail) {
        boolean messageNotNull = record.messageNotNull();
        boolean isEvent = messageNotNull && record.isEventTrading();
        boolean eventPlaceOrderEnabled = !isFail && messageNotNull && !isEvent;
        BaseUIUtil.setEnabledAndAlpha(m_exitStrategyButton, eventPlaceOrderEnabled);
        BaseUIUtil.setEnabledAndAlpha(m_duplicateOrderButton, eventPlaceOrderEnabled);
        BaseUIUtil.setEnabledAndAlpha(m_oppositeOrderButton, eventPlaceOrderEnabled && allowOppositeOrder(record));
    }

    /**
     * Do not allow the user to "duplicate" or "opposite" the order if the order status record
     * is flagged as in cash.
     */
    private boolean allowOppositeOrder(OrderStatusRecord record) {
        // A null record also disallows the action.
        return record != null && !record.isInCash();
    }

    /**
     * Requires contract details on the subscription and a record that allows conditional orders;
     * the record is read from the subscription, not from m_record.
     */
    private boolean allowCreateAlertButton() {
        TradeDetailsSubscription subscription = getSubscription();
        Record record = subscription.record();
        return subscription.hasContractDetails() && record.allowInConditionalOrders();
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // The exit strategy result is processed before the base class sees the activity result.
        OrderActionsHelper.processExitStrategyActivityResult(this, requestCode, resultCode, data);
        super.onActivityResultGuarded(requestCode, resultCode, data);
    }

    @Override
    public int contentViewId() {
        return R.layout.trade_detail;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_privacy_back_3dot;
    }

}
