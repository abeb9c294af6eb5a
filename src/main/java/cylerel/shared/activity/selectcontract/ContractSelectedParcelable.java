package cylerel.shared.activity.selectcontract;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import contract.ConidEx;

import control.Record;

/**
 * The contract a user picked (in search, a list or a details screen), passed between screens
 * under the "cylerel.contractdetails.data" extra.
 */
public class ContractSelectedParcelable implements Parcelable {

    private final String m_conidExch;
    private final String m_secType;

    private ContractSelectedParcelable(String conidExch, String secType) {
        m_conidExch = conidExch;
        m_secType = secType;
    }

    public static ContractSelectedParcelable createFromRecord(Record record) {
        return new ContractSelectedParcelable(record.conidExch(), record.secType());
    }

    /**
     * The contract under "cylerel.contractdetails.data", or null when the intent carries none.
     */
    public static ContractSelectedParcelable getFromIntent(Intent intent) {
        return intent.getParcelableExtra("cylerel.contractdetails.data");
    }

    public String conidExch() {
        return m_conidExch;
    }

    public ConidEx conidExchObj() {
        return new ConidEx(m_conidExch);
    }

    public String getSecType() {
        return m_secType;
    }

    @Override
    public String toString() {
        return "ContractSelectedParcelable[conidExch=" + m_conidExch + ", secType=" + m_secType + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in CREATOR: conidExch, then secType.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_conidExch);
        dest.writeString(m_secType);
    }

    public static final Creator<ContractSelectedParcelable> CREATOR = new Creator<ContractSelectedParcelable>() {
        @Override
        public ContractSelectedParcelable createFromParcel(Parcel in) {
            return new ContractSelectedParcelable(in.readString(), in.readString());
        }

        @Override
        public ContractSelectedParcelable[] newArray(int size) {
            return new ContractSelectedParcelable[size];
        }
    };
}
