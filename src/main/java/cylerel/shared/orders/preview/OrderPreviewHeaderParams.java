/*
 * Carries the order side through a Parcel as a single string field. writeToParcel writes the
 * side's code as text, and createFromParcel reads that string back and turns it into a side with
 * Side.get.
 */
package cylerel.shared.orders.preview;

import android.os.Parcel;
import android.os.Parcelable;

import control.Side;

/**
 * What the head of the preview sheet shows of the order: its side.
 */
public class OrderPreviewHeaderParams implements Parcelable {
    public final Side m_side;

    public OrderPreviewHeaderParams(Side side) {
        m_side = side;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null side is written as a null string rather than being skipped, so the reader always
        // finds exactly one field.
        dest.writeString(m_side != null ? String.valueOf(m_side.code()) : null);
    }

    public static final Creator<OrderPreviewHeaderParams> CREATOR = new Creator<OrderPreviewHeaderParams>() {
        @Override
        public OrderPreviewHeaderParams createFromParcel(Parcel in) {
            return new OrderPreviewHeaderParams(Side.get(in.readString()));
        }

        @Override
        public OrderPreviewHeaderParams[] newArray(int size) {
            return new OrderPreviewHeaderParams[size];
        }
    };
}
