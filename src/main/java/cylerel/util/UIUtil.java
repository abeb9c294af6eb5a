package cylerel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import control.AllowedFeatures;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.BaseUIUtil;

import java.util.List;

/**
 * UI helpers of the app's own screens.
 */
public final class UIUtil {

    private UIUtil() {
    }

    /**
     * Adds the privacy mode switch to a page configuration menu, where privacy mode is allowed.
     */
    public static void setupPrivacyModeMenuItem(BaseActivity<?> activity, List<PageConfigContext> items) {
        if (activity == null || !AllowedFeatures.s_allowPrivacyMode.simulated(true)) {
            return;
        }
        items.add(new PageConfigContext(L.getString(R.string.PRIVACY_MODE), PageConfigContext.PageConfigType.SWITCH,
                activity::togglePrivacyMode, activity.privacyMode(), "PrivacyMode"));
    }

    /**
     * Fixes the activity's orientation (an ActivityInfo.SCREEN_ORIENTATION_ value).
     */
    public static void lockOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Asks whether to leave the app; yes closes all of the app's activities.
     */
    public static Dialog createExitAppDialog(Activity activity) {
        return BaseUIUtil.createDialogBuilder(activity)
                .setMessage(R.string.ARE_YOU_SURE_YOU_WANT_TO_LEAVE)
                .setPositiveButton(R.string.OK, (dialog, which) -> activity.finishAffinity())
                .setNegativeButton(R.string.CANCEL, null)
                .create();
    }

    /**
     * An intent for the activity, with a string extra under the key (none when the key is null).
     */
    public static Intent createIntentWithStringExtra(Context context, Class<?> activityClass, String key, String value) {
        final Intent intent = new Intent(context, activityClass);
        if (key != null) {
            intent.putExtra(key, value);
        }
        return intent;
    }

    /**
     * Chooses the old navigation menu (true) or the account menu (false); activities built from
     * now on show that one.
     */
    public static void switchToLegacyMenu(boolean legacy) {
        Config.INSTANCE.showLegacyMenu(legacy);
    }

    /** Shows the view, or takes it out of the layout (BaseUIUtil.visibleOrGone). */
    public static void visibleOrGone(android.view.View view, boolean visible) {
        cylerel.shared.util.BaseUIUtil.visibleOrGone(view, visible);
    }

    /** The text, or the privacy mask where the screen hides amounts (privacy mode on). */
    public static String getTextInPrivacyModeIfNeeded(Context context, String text) {
        return context instanceof cylerel.shared.ui.component.IPrivacyModeHolder
                && ((cylerel.shared.ui.component.IPrivacyModeHolder) context).privacyMode()
                ? cylerel.shared.ui.component.PrivacyModeTextView.MASK : text;
    }
}
