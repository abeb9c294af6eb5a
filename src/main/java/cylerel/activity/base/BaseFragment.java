package cylerel.activity.base;

import android.app.Activity;

import cylerel.shared.activity.base.BaseSubscription;

/**
 * Base of the app's fragments: a SharedBaseFragment that knows its host BaseActivity, the
 * activity's toolbars and the page title.
 *
 * @param <T> type of the subscription
 */
public abstract class BaseFragment<T extends BaseSubscription> extends SharedBaseFragment<T> {

    public BaseActivity<?> getBaseActivity() {
        final Activity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity<?>) activity : null;
    }

    public ITwsToolbarAccessor accessor() {
        final Activity activity = getActivity();
        return activity instanceof ITwsToolbarAccessor ? (ITwsToolbarAccessor) activity : null;
    }

    /**
     * The page title; null when the fragment has none.
     */
    public String getTitle() {
        return null;
    }

    public boolean isPrivacyModeToggleEnabled() {
        return true;
    }

    /**
     * Whether the page's configuration menu opens as a bottom sheet.
     */
    public boolean supportsBottomSheetConfigMenu() {
        return false;
    }

    /**
     * The page's name in the feedback form; null to let the activity name it.
     */
    public String screenNameForFeedback() {
        return null;
    }

    /**
     * How the host's toolbar behaves over this page.
     */
    public BaseFragmentActivity.ToolbarBehavior toolbarBehavior() {
        return BaseFragmentActivity.ToolbarBehavior.NONE;
    }
}
