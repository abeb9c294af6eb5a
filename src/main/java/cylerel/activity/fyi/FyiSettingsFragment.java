/*
 * Concrete FYI settings fragment that builds a FyiSettingsLogic with itself as the provider, using
 * the saved state passed in from onViewCreatedGuarded.
 */
package cylerel.activity.fyi;

import android.os.Bundle;

import cylerel.shared.fyi.FyiSettingsLogic;

public final class FyiSettingsFragment extends BaseFyiSettingsFragment {

    @Override
    public FyiSettingsLogic createLogic(Bundle savedInstance) {
        return new FyiSettingsLogic(this, savedInstance);
    }

    @Override
    public String loggerName() {
        return "FyiSettingsFragment";
    }
}
