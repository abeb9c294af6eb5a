package cylerel.shared.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.pm.PackageInfoCompat;

import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.Config;

/**
 * Base of the app platform, the one object that lives for the whole process. Also runs tasks on the
 * UI thread and tells whether the app runs in the background or was just installed or upgraded.
 */
public abstract class BaseTwsPlatform {

    /**
     * What the platform was created for.
     */
    public enum PlatformContext {
        TwsApp
    }

    private static BaseTwsPlatform s_twsPlatform;
    private static Handler s_uiHandler;

    private PlatformContext m_platformContext;
    private volatile boolean m_initialized;

    protected BaseTwsPlatform(PlatformContext platformContext) {
        m_platformContext = platformContext;
        s_twsPlatform = this;
        m_initialized = true;
    }

    /**
     * True from the platform's creation until destroyApp.
     */
    public boolean isInitialized() {
        return m_initialized;
    }

    public void destroyApp(boolean finishActivities) {
        destroyApp(finishActivities, false, false);
    }

    /**
     * Ends the app.
     *
     * @param finishActivities close every screen of the app
     * @param killProcess      end the process too, so the next start begins afresh
     * @param restart          start the launcher screen again
     */
    public void destroyApp(boolean finishActivities, boolean killProcess, boolean restart) {
        m_initialized = false;
        if (finishActivities) {
            final Activity top = SharedFactory.topMostActivity();
            if (top != null) {
                top.finishAffinity();
            }
        }
        if (restart) {
            TwsUncaughtExceptionHandler.restartApp(true, null);
        }
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * The platform created last, or null before one exists.
     */
    public static BaseTwsPlatform twsPlatform() {
        return s_twsPlatform;
    }

    public PlatformContext platformContext() {
        return m_platformContext;
    }

    public void platformContext(PlatformContext platformContext) {
        m_platformContext = platformContext;
    }

    private static synchronized Handler uiHandler() {
        if (s_uiHandler == null) {
            s_uiHandler = new Handler(Looper.getMainLooper());
        }
        return s_uiHandler;
    }

    /**
     * Posts the task to the UI thread; it runs after the current call returns, even on the UI
     * thread.
     */
    public static void invokeInUIThread(Runnable task) {
        uiHandler().post(task);
    }

    public static void invokeInUIThread(Runnable task, long delayMs) {
        uiHandler().postDelayed(task, delayMs);
    }

    /**
     * Drops the task if it was posted and has not run yet.
     */
    public static void removeCallbacks(Runnable task) {
        uiHandler().removeCallbacks(task);
    }

    /**
     * True when no screen of the app is in the foreground.
     */
    public static boolean isInBackgroundMode() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * How this run of the app relates to the previous one: first run after install, first run of a
     * new version, or the same version again. Worked out once per process: the version code is
     * compared with the one the previous run stored, then stored.
     */
    public enum UpgradeState {
        NEW_USER, UPGRADE, SAME_VERSION;

        private static UpgradeState s_state;

        public static synchronized UpgradeState current() {
            if (s_state == null) {
                long version = currentVersionCode();
                long lastVersion = Config.INSTANCE.lastRunAppVersion();
                if (lastVersion < 0) {
                    s_state = NEW_USER;
                } else if (lastVersion != version) {
                    s_state = UPGRADE;
                } else {
                    s_state = SAME_VERSION;
                }
                Config.INSTANCE.lastRunAppVersion(version);
            }
            return s_state;
        }

        public static boolean isUpgrade() {
            return current() == UPGRADE;
        }

        public static boolean isUpgradeOrNewUser() {
            UpgradeState state = current();
            return state == UPGRADE || state == NEW_USER;
        }

        private static long currentVersionCode() {
            Application app = SharedFactory.getTwsApp().instance();
            try {
                return PackageInfoCompat.getLongVersionCode(app.getPackageManager().getPackageInfo(app.getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                // The app's own package is always installed.
                throw new IllegalStateException(e);
            }
        }
    }
}
