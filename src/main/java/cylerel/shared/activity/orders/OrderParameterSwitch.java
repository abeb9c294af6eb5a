/*
 * Binds a boolean order parameter to a SwitchCompat and a clickable label row in the given
 * container. User input from either view stores the new value through setValue and reports it to
 * the callback. guardedUpdate writes a value from data while reporting is switched off, then
 * switches it back on. Values convert to and from text through the YES and NO markers of
 * OrderEntryDataHolder.
 */
package cylerel.shared.activity.orders;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.connection.util.BaseUtils;

import java.util.ArrayList;

public abstract class OrderParameterSwitch extends AOrderParamItem<Boolean> {

    public final SwitchCompat m_switch;
    public final View m_holder;

    public boolean m_listenUpdates = true;

    /**
     * Looks up the container by id through the edit provider, then defers to the view-based
     * constructor.
     */
    public OrderParameterSwitch(final IBaseEditProvider editProvider, final int switchContainerId, final int switchLabelId, final int switchId,
                                   final int labelId, final OrderChangeCallback callback) {
        this(editProvider, editProvider.findViewById(switchContainerId), switchLabelId, switchId, labelId, callback);
    }

    public OrderParameterSwitch(final IBaseEditProvider editProvider, final View container,
                                   final int switchLabelId, final int switchId, final int labelId, final OrderChangeCallback callback) {
        // The switch id serves as the editor id, and the data list starts empty because a switch
        // has no choices to offer.
        super(new OrderParamUiResParams()
                .activity(editProvider.getActivity())
                .data(new ArrayList())
                .container(container)
                .editorId(switchId)
                .labelId(labelId)
                .callback(callback));

        m_switch = (SwitchCompat) container().findViewById(switchId);
        m_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a press on the switch itself counts. setChecked calls from the label row or
                // from setEditorValue leave the switch unpressed, so this branch skips them and
                // the callback is not fired twice.
                if (buttonView.isPressed()) {
                    setValue(isChecked);
                    if (m_listenUpdates) {
                        callback().onValueChanged(OrderParameterSwitch.this, isChecked);
                    }
                }
            }
        });

        m_holder = container().findViewById(switchLabelId);

        m_holder.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                // A tap on the label row flips the current state, so a checked switch becomes
                // unchecked.
                final boolean isChecked = !m_switch.isChecked();
                m_switch.setChecked(isChecked);
                setValue(isChecked);
                if (m_listenUpdates) {
                    callback().onValueChanged(OrderParameterSwitch.this, isChecked);
                }
            }
        });
    }

    /**
     * Non-Boolean data is converted through its text: "Yes"-style markers or "true" become true,
     * and null becomes false. m_listenUpdates stays false for the whole update.
     */
    public void guardedUpdate(final Object dataValue) {
        stopUpdatesListening();
        if (dataValue instanceof Boolean) {
            setValue((Boolean) dataValue);
        } else {
            setValue(dataValue != null ? getObject(dataValue.toString()) : false);
        }
        startUpdatesListening();
    }

    @Override
    public void setEditorValue(final Boolean value) {
        m_switch.setChecked(value);
    }

    @Override
    public String getString(final Boolean value) {
        // Only Boolean.TRUE maps to YES; false and null both map to NO.
        return BaseUtils.equals(Boolean.TRUE, value) ? OrderEntryDataHolder.YES : OrderEntryDataHolder.NO;
    }

    /**
     * Input other than the two markers falls to Boolean.parseBoolean, which returns true only for
     * "true" in any letter case, so null or "1" gives false.
     */
    @Override
    public Boolean getObject(final String value) {
        if (BaseUtils.equals(value, OrderEntryDataHolder.YES)) {
            return Boolean.TRUE;
        } else if (BaseUtils.equals(value, OrderEntryDataHolder.NO)) {
            return Boolean.FALSE;
        }

        return Boolean.parseBoolean(value);
    }

    @Override
    public Boolean getValue() {
        return m_switch.isChecked();
    }

    @Override
    public void processLabel() {
        // A label-only parameter always disables both the switch and the label row; otherwise both
        // follow isEnabled().
        final boolean isEnabled = isLabel() ? false : isEnabled();
        m_switch.setEnabled(isEnabled);
        m_holder.setEnabled(isEnabled);
    }

    public void startUpdatesListening() {
        m_listenUpdates = true;
    }

    public void stopUpdatesListening() {
        m_listenUpdates = false;
    }
}
