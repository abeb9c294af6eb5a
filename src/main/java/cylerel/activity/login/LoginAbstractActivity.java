package cylerel.activity.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentActivity;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.login.BaseLoginActLogic;
import cylerel.shared.activity.login.ILoginActProvider;
import cylerel.shared.auth.token.UserCredentialsValidationCallback;
import cylerel.shared.interfaces.SharedFactory;

/**
 * Base of the login screens: it shows the screen's layout (which carries its own title bar),
 * creates the screen's login logic over it and hands the logic the views and actions it asks for.
 * The layout holds the views BaseLoginActLogic looks up (R.id.edit_username, R.id.edit_password,
 * R.id.loginButton, R.id.forget_password, R.id.watermark_sub_panel).
 *
 * @param <T> type of the login logic
 */
public abstract class LoginAbstractActivity<T extends BaseLoginActLogic> extends BaseActivity<BaseSubscription>
        implements ILoginActProvider {

    protected T m_logic;

    public abstract T provideLoginLogic();

    public abstract int contentLayoutId();

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(contentLayoutId());
        final int windowBackground = windowBackground();
        if (windowBackground != 0) {
            getWindow().setBackgroundDrawableResource(windowBackground);
        }
        initStatusBar();
        applyBackgroundColorFilter(false);
        m_logic = provideLoginLogic();
        initUsername();
        setVersion(versionName());
    }

    /**
     * The login layout carries its own title bar.
     */
    @Override
    public int customTitleLayoutId() {
        return 0;
    }

    /**
     * The window background drawable; 0 keeps the theme's.
     */
    public int windowBackground() {
        return 0;
    }

    /**
     * Colours the status bar; the hook does nothing by default.
     */
    public void initStatusBar() {
    }

    /**
     * @param lightStatusBar dark status bar icons, for a light color
     */
    public void tintStatusBar(int color, boolean lightStatusBar) {
        getWindow().setStatusBarColor(color);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(lightStatusBar);
    }

    /**
     * Tints the screen's background; the hook does nothing by default.
     */
    public void applyBackgroundColorFilter(boolean triggerResize) {
    }

    /**
     * Fills the username field; the hook does nothing by default.
     */
    public void initUsername() {
    }

    /**
     * Shows the app version; the base screen has no place for it.
     */
    public void setVersion(CharSequence version) {
    }

    private CharSequence versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public EditText editUsername() {
        return findViewById(R.id.edit_username);
    }

    public EditText editPassword() {
        return findViewById(R.id.edit_password);
    }

    public void validatePaidUserCredentials(UserCredentialsValidationCallback callback) {
        m_logic.validatePaidUserCredentials(callback);
    }

    /**
     * The login logic's dialogs come first.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        final Dialog dialog = m_logic != null ? m_logic.onCreateDialog(id, args) : null;
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }

    /**
     * When the video screen runs in its own task, that task comes back to the front, so that
     * leaving the login returns to the video.
     */
    public void moveVideoTaskToFrontIfNeeded() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final String videoActivity = SharedFactory.getClassProvider().getVideoActivity().getName();
        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
            final ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info.baseActivity != null && videoActivity.equals(info.baseActivity.getClassName())) {
                task.moveToFront();
                return;
            }
        }
    }

    @Override
    public boolean isFullAccessLogin() {
        return false;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Only the HSBC login offers regions to choose from.
     */
    @Override
    public void showRegionSelector() {
    }
}
