/*
 * Opens the settings page of a lens. The start intent carries a data holder with the lens's
 * settings URL, title and code name. The created fragment receives all intent extras as its
 * arguments.
 */
package cylerel.impact.lens;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.melneno.restapiwebapp.lens.settings.BaseLensSettingsWebAppActivity;
import cylerel.shared.web.Lens;
import cylerel.shared.web.RestWebAppDataHolder;

public class ImpactLensSettingsWebAppActivity extends BaseLensSettingsWebAppActivity<ImpactLensSettingsWebAppFragment> {

    public static Intent getStartIntent(Context context, Lens lens) {
        Intent intent = new Intent(context, ImpactLensSettingsWebAppActivity.class);
        intent.putExtra("cylerel.activity.webapp.url.data", new RestWebAppDataHolder().relUrl(lens.settingsRelativeURL()).title(lens.settingsTitle()).lensCodeName(lens.codeName()));
        return intent;
    }

    @Override
    public ImpactLensSettingsWebAppFragment createFragment() {
        return ImpactLensSettingsWebAppFragment.getInstance(getIntent().getExtras());
    }
}
