package cylerel.shared.activity.orders;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an order ticket keeps over a re-creation: the side the user chose ('\0' for none) and,
 * for a moment, which rows the user changed. A subclass adds its own fields after these in the
 * parcel and gives the CREATOR.
 */
public abstract class BaseOrderEditState implements Parcelable {
    private char m_side;
    private boolean[] m_orderDataFlags;

    protected BaseOrderEditState() {
    }

    protected BaseOrderEditState(Parcel in) {
        m_side = (char) in.readInt();
        m_orderDataFlags = in.createBooleanArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_side);
        dest.writeBooleanArray(m_orderDataFlags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public char side() {
        return m_side;
    }

    public void side(char side) {
        m_side = side;
    }

    public boolean[] orderDataFlags() {
        return m_orderDataFlags;
    }

    public void orderDataFlags(boolean[] flags) {
        m_orderDataFlags = flags;
    }
}
