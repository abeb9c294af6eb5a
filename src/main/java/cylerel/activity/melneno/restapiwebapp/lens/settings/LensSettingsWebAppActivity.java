package cylerel.activity.melneno.restapiwebapp.lens.settings;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseFragmentActivity;
import cylerel.shared.web.Lens;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Screen of the settings page of a lens web app. Only opened by other screens here; it shows
 * nothing of its own.
 */
public class LensSettingsWebAppActivity extends BaseFragmentActivity {

    /**
     * The lens gives the page: its settings URL, title and code name.
     */
    public static Intent getStartIntent(Context context, Lens lens) {
        Intent intent = new Intent(context, LensSettingsWebAppActivity.class);
        intent.putExtra("cylerel.activity.webapp.url.data", new RestWebAppDataHolder().relUrl(lens.settingsRelativeURL()).title(lens.settingsTitle()).lensCodeName(lens.codeName()));
        return intent;
    }
}
