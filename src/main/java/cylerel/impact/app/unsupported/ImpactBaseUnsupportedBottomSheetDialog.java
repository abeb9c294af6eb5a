package cylerel.impact.app.unsupported;

import android.app.Activity;
import android.content.Intent;

import cylerel.app.R;
import cylerel.shared.app.BaseClient;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.util.BaseUIUtil;

/**
 * What the Impact sheets for things this app does not support share: the way out to the full
 * trading app, or to its store page when it is not installed.
 */
public class ImpactBaseUnsupportedBottomSheetDialog {
    /** The package of the full trading app. */
    public static final String PARENT_ATWS_PACKAGE = "cylerel.app";

    /** The text of the button that opens the full trading app. */
    public static String openATWSText() {
        return L.getString(R.string.IMPACT_OPEN_IBKR_MOBILE);
    }

    /** Whether the full trading app is installed (it has a launch intent). */
    public static boolean hasParentATWSPackage() {
        return launchIntent() != null;
    }

    /** Opens the full trading app, or its store page when it is not installed. */
    public static void openATWSorGooglePlay(Activity activity) {
        final Intent intent = launchIntent();
        if (intent != null && activity != null) {
            activity.startActivity(intent);
        } else {
            BaseClient.instance().openUrl(BaseUIUtil.composeAppOpenOnMarketUrl(PARENT_ATWS_PACKAGE), true);
        }
    }

    private static Intent launchIntent() {
        return SharedFactory.getTwsApp().instance().getPackageManager().getLaunchIntentForPackage(PARENT_ATWS_PACKAGE);
    }
}
