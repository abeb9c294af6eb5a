/*
 * Holds the settings the alert editor opens with and carries them across a Parcel. Every field is
 * final and set once by the constructor. The getters return the fields as stored, the conditions
 * list included, so a caller that changes that list changes this object. writeToParcel and
 * CREATOR.createFromParcel handle the six fields in the same sequence.
 */
package cylerel.shared.activity.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The alert a screen opens the alert editor with: name, e-mail, conditions, whether it also
 * triggers outside regular trading hours, when it expires, and whether it repeats.
 */
public class AlertParamsParcelable implements Parcelable {
    private final String m_name;
    private final String m_email;
    private final ArrayList<ConditionInfoParcelableWrapper> m_conditions;
    private final boolean m_outsideRth;
    private final String m_expirationTime;
    private final boolean m_repeatable;

    /**
     * @param expirationTime when the alert expires, or null for no expiry
     */
    public AlertParamsParcelable(String name, String email, ArrayList<ConditionInfoParcelableWrapper> conditions,
                                 boolean outsideRth, String expirationTime, boolean repeatable) {
        m_name = name;
        m_email = email;
        m_conditions = conditions;
        m_outsideRth = outsideRth;
        m_expirationTime = expirationTime;
        m_repeatable = repeatable;
    }

    public String name() {
        return m_name;
    }

    public String email() {
        return m_email;
    }

    public ArrayList<ConditionInfoParcelableWrapper> conditions() {
        return m_conditions;
    }

    public boolean outsideRth() {
        return m_outsideRth;
    }

    public String expirationTime() {
        return m_expirationTime;
    }

    public boolean repeatable() {
        return m_repeatable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_name);
        dest.writeString(m_email);
        // writeTypedList writes each condition through its own writeToParcel; a null list is
        // written as absent, and createTypedArrayList reads it back as null.
        dest.writeTypedList(m_conditions);
        // The boolean is written as 1 or 0, and the reader takes any nonzero value as true.
        dest.writeInt(m_outsideRth ? 1 : 0);
        // A null expiry is written as null and read back as null, so it still means that the alert
        // has no expiry.
        dest.writeString(m_expirationTime);
        dest.writeInt(m_repeatable ? 1 : 0);
    }

    public static final Creator<AlertParamsParcelable> CREATOR = new Creator<AlertParamsParcelable>() {
        @Override
        public AlertParamsParcelable createFromParcel(Parcel in) {
            String name = in.readString();
            String email = in.readString();
            // ConditionInfoParcelableWrapper.CREATOR must read exactly what that class's
            // writeToParcel wrote, or every later field is misread.
            ArrayList<ConditionInfoParcelableWrapper> conditions = in.createTypedArrayList(ConditionInfoParcelableWrapper.CREATOR);
            boolean outsideRth = in.readInt() != 0;
            String expirationTime = in.readString();
            boolean repeatable = in.readInt() != 0;
            return new AlertParamsParcelable(name, email, conditions, outsideRth, expirationTime, repeatable);
        }

        @Override
        public AlertParamsParcelable[] newArray(int size) {
            // Android uses this to make arrays of the type, such as when it reads a Parcelable
            // array; every slot starts out null.
            return new AlertParamsParcelable[size];
        }
    };
}
