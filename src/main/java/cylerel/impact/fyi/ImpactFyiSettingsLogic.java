package cylerel.impact.fyi;

import android.os.Bundle;

import cylerel.shared.fyi.FyiSettingsLogic;
import cylerel.shared.fyi.IFyiSettingsProvider;

/**
 * The FYI settings logic of the Impact settings screen: the same rows and saving as the standard
 * screen, under the Impact screen's title bar.
 */
public class ImpactFyiSettingsLogic extends FyiSettingsLogic {
    public ImpactFyiSettingsLogic(IFyiSettingsProvider provider, Bundle savedState) {
        super(provider, savedState);
    }
}
