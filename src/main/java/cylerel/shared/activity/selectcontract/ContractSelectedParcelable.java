package cylerel.shared.activity.selectcontract;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import amc.persistent.QuotePersistentItem;

import contract.ConidEx;
import contract.ContractInfo;

import control.Record;

/**
 * The contract a user picked (in search, a list or a details screen), passed between screens
 * under the "cylerel.contractdetails.data" extra: the contract as a watchlist item, and what
 * identifies it to the user.
 */
public class ContractSelectedParcelable implements Parcelable {

    private final QuotePersistentItem m_quoteItem;
    private final ContractInfo m_contractInfo;

    public ContractSelectedParcelable(QuotePersistentItem quoteItem) {
        this(quoteItem, new ContractInfo(quoteItem.conidEx(), quoteItem.getSymbolString(false), quoteItem.secType(), null, null, null, null, false));
    }

    private ContractSelectedParcelable(QuotePersistentItem quoteItem, ContractInfo contractInfo) {
        m_quoteItem = quoteItem;
        m_contractInfo = contractInfo;
    }

    public static ContractSelectedParcelable createFromRecord(Record record) {
        final QuotePersistentItem quoteItem = new QuotePersistentItem(record.conidExchObj());
        quoteItem.secType(record.secType());
        return new ContractSelectedParcelable(quoteItem, new ContractInfo(record.conidExchObj(), record.underlying(),
                record.secType(), record.contractDescription1(), record.contractDescription2(),
                record.contractDescription4(), record.companyName(), record.isEventTrading()));
    }

    /**
     * The contract under "cylerel.contractdetails.data", or null when the intent carries none.
     */
    public static ContractSelectedParcelable getFromIntent(Intent intent) {
        return intent.getParcelableExtra("cylerel.contractdetails.data");
    }

    public QuotePersistentItem quoteItem() {
        return m_quoteItem;
    }

    public ContractInfo contractInfo() {
        return m_contractInfo;
    }

    public String conidExch() {
        return m_quoteItem.conidEx().conIdExchange();
    }

    public ConidEx conidExchObj() {
        return m_quoteItem.conidEx();
    }

    public String getSecType() {
        return m_quoteItem.secType();
    }

    @Override
    public String toString() {
        return "ContractSelectedParcelable[" + m_contractInfo + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in CREATOR: conidExch, secType, then the contract
     * info's texts and event flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conidExch());
        dest.writeString(m_quoteItem.secType());
        dest.writeString(m_contractInfo.symbol());
        dest.writeString(m_contractInfo.description1());
        dest.writeString(m_contractInfo.description2());
        dest.writeString(m_contractInfo.description4());
        dest.writeString(m_contractInfo.companyName());
        dest.writeInt(m_contractInfo.isEventTrading() ? 1 : 0);
    }

    public static final Creator<ContractSelectedParcelable> CREATOR = new Creator<ContractSelectedParcelable>() {
        @Override
        public ContractSelectedParcelable createFromParcel(Parcel in) {
            final ConidEx conidEx = new ConidEx(in.readString());
            final QuotePersistentItem quoteItem = new QuotePersistentItem(conidEx);
            quoteItem.secType(in.readString());
            return new ContractSelectedParcelable(quoteItem, new ContractInfo(conidEx, in.readString(),
                    quoteItem.secType(), in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readInt() != 0));
        }

        @Override
        public ContractSelectedParcelable[] newArray(int size) {
            return new ContractSelectedParcelable[size];
        }
    };

    /** The position context the contract was picked in; the app's pickers give none. */
    public String getPositionContext() {
        return null;
    }

    /**
     * The contract under "cylerel.contractdetails.data", or else the one that
     * "cylerel.activity.conidExchange" (with "cylerel.activity.secType") names, as a portfolio row
     * or a link opens contract details; null when the extras name none.
     */
    public static ContractSelectedParcelable fromExtras(android.os.Bundle extras) {
        if (extras == null) {
            return null;
        }
        ContractSelectedParcelable contract = extras.getParcelable("cylerel.contractdetails.data");
        String conidEx = extras.getString("cylerel.activity.conidExchange");
        if (contract != null || conidEx == null) {
            return contract;
        }
        QuotePersistentItem quoteItem = new QuotePersistentItem(new ConidEx(conidEx));
        quoteItem.secType(extras.getString("cylerel.activity.secType"));
        return new ContractSelectedParcelable(quoteItem);
    }

    /** A copy of the extras that carries the contract they name under "cylerel.contractdetails.data". */
    public static android.os.Bundle withContract(android.os.Bundle extras) {
        android.os.Bundle result = extras != null ? new android.os.Bundle(extras) : new android.os.Bundle();
        ContractSelectedParcelable contract = fromExtras(result);
        if (contract != null) {
            result.putParcelable("cylerel.contractdetails.data", contract);
        }
        return result;
    }

    /** The contract's live record (not a record made for a backed-out screen). */
    public control.Record getNonBackoutRecord() {
        return control.Control.instance().getRecord(conidExchObj(), null);
    }
}
