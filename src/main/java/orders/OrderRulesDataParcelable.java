package orders;

import android.os.Parcel;
import android.os.Parcelable;

import messages.MessageProxy;

/**
 * Order rules handed to another screen: the server's reply they came in and when they arrived.
 */
public class OrderRulesDataParcelable implements Parcelable {
    private final MessageProxy m_message;
    private final long m_timeStamp;

    public OrderRulesDataParcelable(MessageProxy message, long timeStamp) {
        m_message = message;
        m_timeStamp = timeStamp;
    }

    public OrderRulesResponse orderRules() {
        return new OrderRulesResponse(m_message);
    }

    public long timeStamp() {
        return m_timeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_message.message());
        dest.writeLong(m_timeStamp);
    }

    public static final Creator<OrderRulesDataParcelable> CREATOR = new Creator<OrderRulesDataParcelable>() {
        @Override
        public OrderRulesDataParcelable createFromParcel(Parcel in) {
            return new OrderRulesDataParcelable(new MessageProxy(in.readString()), in.readLong());
        }

        @Override
        public OrderRulesDataParcelable[] newArray(int size) {
            return new OrderRulesDataParcelable[size];
        }
    };
}
