package cylerel.shared.activity.wheeleditor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cylerel.shared.ui.component.QuantityWheelControllerForDropdown;

/**
 * The quantity's wheel dialog: the wheel, and above it the shares/cash unit selector and the
 * position, which QuantityWheelControllerForDropdown runs.
 */
public class QuantityWheelEditorDialogForDropdown extends DoubleWheelEditorDialogForDropDown {
    private final QuantityWheelControllerForDropdown m_controller;

    public QuantityWheelEditorDialogForDropdown(Activity activity, Intent initInfo, OnClickListener listener, ViewGroup textWheelContainer,
                                                View dialogView, QuantityWheelControllerForDropdown.IUnitSelectorListener unitListener,
                                                String currency, boolean displaySwitch, boolean cashMode, boolean newOrder) {
        super(activity, initInfo, listener, textWheelContainer, dialogView);
        m_controller = new QuantityWheelControllerForDropdown(dialogView, unitListener, currency, displaySwitch, cashMode, newOrder);
    }

    public void updatePosition(String position, boolean isStock) {
        m_controller.updatePosition(position, isStock);
    }

    /** Takes new numbers (after the unit changed), the switch's visibility and the position. */
    public void reInit(Intent initInfo, String position, boolean displaySwitch, boolean isStock) {
        reInit(initInfo);
        m_controller.displaySwitch(displaySwitch);
        m_controller.updatePosition(position, isStock);
    }
}
