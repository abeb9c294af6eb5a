/*
 * Turns the contract's record into the rows of the quote information and permissions sheet and
 * publishes them through a state flow. The constructor looks up the record for the conid and
 * position context, and onSubscribe and onUnsubscribe attach and detach one listener whose flags
 * ask only for the permission fields. Each record change rebuilds the whole row list with items
 * and replaces the flow's value, so the sheet always gets a complete list rather than a change.
 * Taps passed back by the adapter are handled here, and each of them opens a FAQ page.
 */
package cylerel.activity.contractdetails.quoteinfopermission;

import com.connection.util.BaseUtils;

import contract.ConidEx;

import control.Control;
import control.IRecordListener;
import control.Record;

import cylerel.activity.contractdetails.TradingPermissionsTradingUtils;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.contractdetails.QuoteInfoPermissionDescriptor;
import cylerel.shared.i18n.L;
import cylerel.shared.util.FAQUtils;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

/**
 * Feeds the quote information and permissions sheet from the contract's record: a row for each
 * permission item the server names, and, when the account may not trade the contract, a row with
 * the reasons and the button that asks for trading permissions. Rows with a FAQ tag open the FAQ.
 */
public class QuoteInfoPermissionBottomSheetDialogFragmentSubscription extends BaseSubscription
        implements QuoteInfoPermissionAdapter.QuoteInfoPermissionAdapterListener {
    /** FAQ page about trading permissions, opened by the request button. */
    static final String TRADING_PERMISSIONS_FAQ = "trading_permissions";

    private final Record m_record;
    /**
     * The flow starts with an empty list, so a collector has a value before the first record
     * change arrives.
     */
    private final MutableStateFlow<QuoteInfoPermissionBottomSheetViewState> m_flow =
            StateFlowKt.MutableStateFlow(new QuoteInfoPermissionBottomSheetViewState(new ArrayList<>()));
    private final IRecordListener m_listener = new IRecordListener() {
        // These four fields are exactly what items reads (the ids, can-trade, trading permission
        // and the reasons); a field that items starts to read must be added here too.
        private final FlagsHolder m_flags = new FlagsHolder(MktDataField.QUOTE_INFO_AND_PERMISSIONS,
                MktDataField.CAN_BE_TRADED, MktDataField.HAS_TRADING_PERMISSION,
                MktDataField.TRADING_INELIGIBILITY_REASONS);

        @Override
        public FlagsHolder flags() {
            return m_flags;
        }

        @Override
        public void onRecordChanged(Record record) {
            // Each change builds a new state from a new list, so the flow never shares a list that
            // is still being filled.
            m_flow.setValue(new QuoteInfoPermissionBottomSheetViewState(items(record)));
        }
    };

    public QuoteInfoPermissionBottomSheetDialogFragmentSubscription(SubscriptionKey key, String conidEx, String positionContext) {
        super(key);
        // When BaseUtils.isNull rejects the position context, null is passed instead, so the
        // record is looked up without one.
        m_record = Control.instance().getRecord(new ConidEx(conidEx), BaseUtils.isNull(positionContext) ? null : positionContext);
    }

    public StateFlow<QuoteInfoPermissionBottomSheetViewState> getFlow() {
        return m_flow;
    }

    @Override
    protected void onSubscribe() {
        m_record.subscribe(m_listener);
    }

    @Override
    protected void onUnsubscribe() {
        m_record.unsubscribe(m_listener);
    }

    /**
     * Rows come in a fixed order: one per server id that the descriptor knows, in the server's
     * order, then the warning row and the request button last. Ids the descriptor doesn't know are
     * dropped. Example: ids "a" and "x", where only "a" is known, and canTrade false give three
     * rows: a, the warning and the button.
     */
    static List<IQuoteInfoPermissionItem> items(Record record) {
        List<IQuoteInfoPermissionItem> items = new ArrayList<>();
        String[] ids = record.quoteInfoAndPermissionIds();
        if (ids != null) {
            for (String id : ids) {
                QuoteInfoPermissionDescriptor.Row row = QuoteInfoPermissionDescriptor.getInstance().findRowById(id);
                if (row != null) {
                    // A row is clickable only when it has a FAQ tag.
                    items.add(new QuoteInfoPermissionItem(id, row.iconId(null), null, null, row.title(),
                            R.attr.primary_text, row.description(), row.faqTag(), row.faqTag() != null));
                }
            }
        }
        if (TradingPermissionsTradingUtils.showNonTradeableWarning(record)) {
            // When the reasons are null, the warning row has no description; otherwise each reason
            // is on its own line.
            String[] reasons = record.tradingIneligibilityReasons();
            items.add(new QuoteInfoPermissionItem("non_tradeable_warning", null, null, R.drawable.ic_not_tradable,
                    L.getString(R.string.NOT_AVAILABLE_FOR_TRADING), R.attr.primary_text,
                    reasons == null ? null : TradingPermissionsTradingUtils.formatTradingIneligibilityReasons(reasons),
                    null, false));
            items.add(new RequestTradingPermissionsButtonItem("request_trading_permissions"));
        }
        return items;
    }

    @Override
    public void onQuoteInfoPermissionItemClicked(String id) {
        // The row is looked up again by id, so the id of a row with no descriptor entry or no FAQ
        // tag does nothing.
        QuoteInfoPermissionDescriptor.Row row = QuoteInfoPermissionDescriptor.getInstance().findRowById(id);
        if (row != null && row.faqTag() != null) {
            FAQUtils.openFaq(row.faqTag(), row.title());
        }
    }

    @Override
    public void onEnableTradingButtonClicked() {
        FAQUtils.openFaq(TRADING_PERMISSIONS_FAQ, L.getString(R.string.REQUEST_TRADING_PERMISSIONS));
    }

    @Override
    public void onInfoIconClicked(String faqTag) {
        // The FAQ opens with no title.
        FAQUtils.openFaq(faqTag, (String) null);
    }
}
