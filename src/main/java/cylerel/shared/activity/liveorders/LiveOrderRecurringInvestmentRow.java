package cylerel.shared.activity.liveorders;

import control.Record;

import cylerel.shared.recurringinvestment.RecurringInvData;

/**
 * A row for a recurring investment of the contract, shown among its orders.
 */
public class LiveOrderRecurringInvestmentRow extends LiveOrderRow {
    private final RecurringInvData m_data;
    private final Record m_contractRecord;

    public LiveOrderRecurringInvestmentRow(RecurringInvData data, Record contractRecord) {
        super(null, null);
        m_data = data;
        m_contractRecord = contractRecord;
    }

    public RecurringInvData data() {
        return m_data;
    }

    /**
     * The record of the contract the investment buys.
     */
    public Record contractRecord() {
        return m_contractRecord;
    }
}
