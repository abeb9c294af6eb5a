/*
 * Declares what a host activity may ask of a fragment: views, dialogs, results, permissions,
 * bulletins, telemetry and toolbar choices. The defaults opt in to the three-dot menu, toolbar
 * notifications and global search, and opt out of dialogs, bulletins and telemetry, so
 * implementers override only what differs.
 */
package cylerel.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.bulletin.BulletinsMessageHandler;
import cylerel.shared.ui.TwsToolbar;

import telemetry.TelemetryAppComponent;

/*
 * Common interface for fragments.
 */
public interface IBaseFragment extends IFeedbackProvider {

    View findViewById(int id);

    /**
     * Returning true makes MultiFragmentActivity.onPrepareDialog stop asking the remaining
     * fragments; the activity's own preparation still runs afterwards.
     */
    boolean onPrepareDialog(int id, Dialog dialog, Bundle bundle);

    void storagePermissionsChanged(boolean storagePermissionsGiven);

    default boolean reconfigureIfNeeded(final FragmentActivity activity, final Bundle bundle) {
        return true;
    }

    Activity getActivityIfSafe();

    BaseSubscription getSubscription();

    Activity getActivity();

    /**
     * Null means this fragment does not supply the dialog, so MultiFragmentActivity.onCreateDialog
     * asks the next added fragment and uses the first non-null result.
     */
    default Dialog onCreateDialog(int id, Bundle args, Activity activity) { return null; }

    /**
     * MultiFragmentActivity.popBackStack calls this on the popped fragment, right after the pop is
     * queued, in place of a cancelled result.
     */
    default void onResultCancel() {}

    default void attachAsDelegateToParent(BaseSubscription parentSubs) {}

    default void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {}

    default boolean onBulletinsUpdated(BulletinsMessageHandler bulletinsMessageHandler) { return false; }

    default boolean notifiesTelemetry() { return false; }

    /**
     * extra more specific data to be passed to activity to be able to recreate activity in same state after restoration from user persistent data.
     */
    default String extraDataForPersistent() { return null; }

    // null means default navigation icon should be used
    default TwsToolbar.NavDefaultDrawable navigationType(TwsToolbar twsToolbar) { return null; }

    // convenience accessor to the implementing Fragment
    Fragment getFragment();

    default TelemetryAppComponent getTelemetryAppComponent() { return TelemetryAppComponent.Empty; }

    default Bundle savedInstanceState() { return null; }

    default boolean allowThreeDotMenu() { return true; }

    default boolean allowNotificationsOnToolbar() { return true; }

    default boolean allowGlobalSearch() { return true; }

    default void beforeThreeDotMenuAction() {}

    default boolean accountChooserRespectPrivacyMode() { return true; }
}
