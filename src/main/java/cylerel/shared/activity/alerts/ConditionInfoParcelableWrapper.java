/*
 * Lets an alert condition travel in a Parcel: writeToParcel writes its seven string fields, and
 * CREATOR reads them back in the same order into a new ConditionInfo that it wraps again. The
 * round trip yields a new ConditionInfo object holding equal field values.
 */
package cylerel.shared.activity.alerts;

import alerts.AlertInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An alert condition in a form that travels in intents and bundles.
 */
public class ConditionInfoParcelableWrapper implements Parcelable {
    /**
     * Must be non-null when the wrapper is written, since writeToParcel calls its getters
     * directly.
     */
    private final AlertInfo.ConditionInfo m_conditionInfo;

    public ConditionInfoParcelableWrapper(AlertInfo.ConditionInfo conditionInfo) {
        m_conditionInfo = conditionInfo;
    }

    public AlertInfo.ConditionInfo conditionInfo() {
        return m_conditionInfo;
    }

    @Override
    public int describeContents() {
        // Zero, because the contents carry no file descriptors.
        return 0;
    }

    /**
     * Write order must match the read order in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field may be null; Parcel's writeString and readString carry null through.
        dest.writeString(m_conditionInfo.type());
        dest.writeString(m_conditionInfo.conidEx());
        dest.writeString(m_conditionInfo.contractDescription());
        dest.writeString(m_conditionInfo.operator());
        dest.writeString(m_conditionInfo.value());
        dest.writeString(m_conditionInfo.conditionTriggerMethod());
        dest.writeString(m_conditionInfo.logicBind());
    }

    public static final Creator<ConditionInfoParcelableWrapper> CREATOR = new Creator<ConditionInfoParcelableWrapper>() {
        @Override
        public ConditionInfoParcelableWrapper createFromParcel(Parcel in) {
            // Fills a fresh condition in write order, type first and logicBind last.
            AlertInfo.ConditionInfo condition = new AlertInfo.ConditionInfo();
            condition.type(in.readString());
            condition.conidEx(in.readString());
            condition.contractDescription(in.readString());
            condition.operator(in.readString());
            condition.value(in.readString());
            condition.conditionTriggerMethod(in.readString());
            condition.logicBind(in.readString());
            return new ConditionInfoParcelableWrapper(condition);
        }

        @Override
        public ConditionInfoParcelableWrapper[] newArray(int size) {
            // The slots start null; the Parcel code fills them.
            return new ConditionInfoParcelableWrapper[size];
        }
    };
}
