package cylerel.activity.melneno.restapiwebapp.lens.settings;

import android.content.Context;
import android.content.Intent;

import cylerel.impact.lens.ImpactLensSettingsWebAppFragment;
import cylerel.shared.web.Lens;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Screen of the settings page of a lens web app, for the app's account.
 */
public class LensSettingsWebAppActivity extends BaseLensSettingsWebAppActivity<ImpactLensSettingsWebAppFragment> {

    /**
     * The lens gives the page: its settings URL, title and code name.
     */
    public static Intent getStartIntent(Context context, Lens lens) {
        Intent intent = new Intent(context, LensSettingsWebAppActivity.class);
        intent.putExtra("cylerel.activity.webapp.url.data", new RestWebAppDataHolder().relUrl(lens.settingsRelativeURL()).title(lens.settingsTitle()).lensCodeName(lens.codeName()));
        return intent;
    }

    @Override
    public ImpactLensSettingsWebAppFragment createFragment() {
        return ImpactLensSettingsWebAppFragment.getInstance(getIntent().getExtras());
    }
}
