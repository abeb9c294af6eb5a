/*
 * Parcelable pair of a contract identifier and a position amount, written as the identifier's
 * conIdExchange string followed by the double and read back in that order.
 */
package cylerel.activity.combo.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import contract.ConidEx;

public class ConidexPosition implements Parcelable {

    public final ConidEx m_conidex;
    public final double m_position;

    public ConidexPosition(ConidEx conidex, double position) {
        m_conidex = conidex;
        m_position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match createFromParcel, and m_conidex must be non-null here.
        dest.writeString(m_conidex.conIdExchange());
        dest.writeDouble(m_position);
    }

    public static final Creator<ConidexPosition> CREATOR = new Creator<ConidexPosition>() {

        @Override
        public ConidexPosition createFromParcel(Parcel source) {
            return new ConidexPosition(new ConidEx(source.readString()),
                    source.readDouble());
        }

        @Override
        public ConidexPosition[] newArray(int size) {
            return new ConidexPosition[size];
        }
    };

}
