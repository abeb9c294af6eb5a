package cylerel.activity.contractdetails;

import control.Record;

import cylerel.app.R;

import java.util.Arrays;
import java.util.List;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

/**
 * A field of a bond's fixed data, which comes as one JSON object with the record's market data
 * (MktDataField.BOND_FIXED_DATA): its key there, its label and, for a yes/no feature, its icon.
 */
public class BondDataField {
    public static final BondDataField ISSUER = new BondDataField("issuer", R.string.BOND_ISSUER);
    public static final BondDataField COUPON = new BondDataField("coupon", R.string.BOND_COUPON);
    public static final BondDataField MATURITY = new BondDataField("maturity", R.string.BOND_MATURITY);
    public static final BondDataField ISSUE_DATE = new BondDataField("issueDate", R.string.BOND_ISSUE_DATE);
    public static final BondDataField AMOUNT_OUTSTANDING = new BondDataField("amountOutstanding", R.string.BOND_AMOUNT_OUTSTANDING);
    public static final BondDataField RATINGS = new BondDataField("ratings", R.string.BOND_RATINGS);
    public static final BondDataField NEXT_OPTION = new BondDataField("nextOptionDate", R.string.BOND_NEXT_OPTION);
    public static final BondDataField BOND_TYPE = new BondDataField("bondType", R.string.BOND_TYPE);
    public static final BondDataField DEBT_CLASS = new BondDataField("debtClass", R.string.BOND_DEBT_CLASS);
    public static final BondDataField ORG_TYPE = new BondDataField("orgType", R.string.BOND_ORG_TYPE);
    public static final BondDataField STATE_CODE = new BondDataField("stateCode", R.string.BOND_STATE_CODE);
    public static final BondDataField CALLABLE = new BondDataField("callable", R.string.BOND_CALLABLE);
    public static final BondDataField PUTABLE = new BondDataField("putable", R.string.BOND_PUTABLE);
    public static final BondDataField CONVERTIBLE = new BondDataField("convertible", R.string.BOND_CONVERTIBLE);
    public static final BondDataField SINKABLE = new BondDataField("sinkable", R.string.BOND_SINKABLE);

    public static final List<BondDataField> GENERAL_REDUCED = Arrays.asList(ISSUER, COUPON, MATURITY);
    public static final List<BondDataField> GENERAL_EXTENDED = Arrays.asList(ISSUER, COUPON, MATURITY, ISSUE_DATE,
            AMOUNT_OUTSTANDING, RATINGS, NEXT_OPTION);
    public static final List<BondDataField> FEATURES = Arrays.asList(CALLABLE, PUTABLE, CONVERTIBLE, SINKABLE);

    private final String m_key;
    private final int m_labelResourceId;

    private BondDataField(String key, int labelResourceId) {
        m_key = key;
        m_labelResourceId = labelResourceId;
    }

    /** The description section's fields when collapsed; the record is not needed for them. */
    public static List<BondDataField> descriptionSectionReducedList(Record record) {
        return Arrays.asList(BOND_TYPE, DEBT_CLASS);
    }

    public static List<BondDataField> descriptionSectionExtendedList(Record record) {
        return Arrays.asList(BOND_TYPE, DEBT_CLASS, ORG_TYPE, STATE_CODE);
    }

    /** The market data flags that bring the fields: the bond data, or none for no fields. */
    public static FlagsHolder createFlagsList(List fields) {
        return fields == null || fields.isEmpty() ? new FlagsHolder() : new FlagsHolder(MktDataField.BOND_FIXED_DATA);
    }

    public int labelResourceId() {
        return m_labelResourceId;
    }

    /** No icon of its own: a feature row keeps its layout's icon. */
    public int imgResourceId() {
        return 0;
    }

    /** The field's value in the record's bond data, or null. */
    public String value(Record record) {
        return record == null ? null : record.parseBondData(m_key);
    }

    public String displayString(Record record) {
        return value(record);
    }
}
