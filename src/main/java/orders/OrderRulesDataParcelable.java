/*
 * Writes the rules message text and its arrival time into a Parcel, and CREATOR reads them back in
 * the same order to rebuild the object on the other screen.
 */
package orders;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries order rules to another screen: the rules message as the server sent it and when it came.
 */
public class OrderRulesDataParcelable implements Parcelable {
    private final String m_message;
    private final long m_timeStamp;

    public OrderRulesDataParcelable(String message, long timeStamp) {
        m_message = message;
        m_timeStamp = timeStamp;
    }

    public String message() {
        return m_message;
    }

    public long timeStamp() {
        return m_timeStamp;
    }

    @Override
    public int describeContents() {
        // Zero because only a string and a long are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the string and then the long, so this write order must stay the
        // same or the parcel is misread.
        dest.writeString(m_message);
        dest.writeLong(m_timeStamp);
    }

    public static final Creator<OrderRulesDataParcelable> CREATOR = new Creator<OrderRulesDataParcelable>() {
        @Override
        public OrderRulesDataParcelable createFromParcel(Parcel in) {
            return new OrderRulesDataParcelable(in.readString(), in.readLong());
        }

        @Override
        public OrderRulesDataParcelable[] newArray(int size) {
            return new OrderRulesDataParcelable[size];
        }
    };
}
