/*
 * Ties the base FYI settings fragment to ImpactFyiSettingsLogic, which receives this fragment and
 * the saved instance state when it is created.
 */
package cylerel.impact.fyi;

import android.os.Bundle;

import cylerel.activity.fyi.BaseFyiSettingsFragment;
import cylerel.shared.fyi.FyiSettingsLogic;

public final class ImpactFyiSettingsFragment extends BaseFyiSettingsFragment {

    @Override
    public String loggerName() {
        return "ImpactFyiSettingsFragment";
    }

    @Override
    public FyiSettingsLogic createLogic(Bundle savedInstanceState) {
        return new ImpactFyiSettingsLogic(this, savedInstanceState);
    }
}
