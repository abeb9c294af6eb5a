package cylerel.activity.orders;

import android.app.Activity;
import android.view.View;

import control.Record;

import cylerel.activity.contractdetails.BondDataField;
import cylerel.activity.contractdetails2.BondDataWrapper;
import cylerel.shared.ui.OrderEntryExpandableHeader;

import mktdata.FlagsHolder;

/**
 * The bond details section of the order ticket for a bond: issuer, coupon, maturity and the other
 * general bond data, filled from the record.
 */
public class BondDetailsExpandableHeader extends OrderEntryExpandableHeader {
    private final BondDataWrapper m_data;

    /**
     * @param columnId the column that takes the bond data rows
     */
    public BondDetailsExpandableHeader(Activity activity, View root, int columnId, int focusId, String headerText, boolean expanded) {
        super(root, columnId, focusId, headerText, expanded);
        m_data = new BondDataWrapper(activity, root, BondDataField.GENERAL_EXTENDED, BondDataWrapper.DataType.VALUE_TYPE);
    }

    /** The market data the rows need. */
    public FlagsHolder flags() {
        return BondDataField.createFlagsList(BondDataField.GENERAL_EXTENDED);
    }

    public void onRecordUpdated(Record record) {
        if (record != null) {
            m_data.updateFromRecord(record);
        }
    }
}
