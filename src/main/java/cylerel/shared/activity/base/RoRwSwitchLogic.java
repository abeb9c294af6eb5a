package cylerel.shared.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.connection.util.ILog;

import connect.IServiceListener;

import control.Control;

import cylerel.shared.interfaces.IClient;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.IBaseCallBack;

import utils.NamedLogger;

/**
 * Read-only to read-write switch. A paid user may be logged in read-only (without the second
 * factor); an action that needs read-write access first opens the full-access login screen and
 * runs once the session is read-write again. In a read-write session the action runs at once.
 */
public class RoRwSwitchLogic {

    private static final ILog s_logger = new NamedLogger("RoRwSwitchLogic");

    /**
     * A callback that gets the context to go on from (an activity, where there is one). Lambdas
     * get this type, so their parameter is a Context.
     */
    public interface IFullAuthCallback extends IBaseCallBack {
        void done(Context context);

        @Override
        default void done(Object result) {
            done((Context) result);
        }
    }

    private static IBaseCallBack s_pendingAction;
    private static IServiceListener s_serviceListener;

    private final IRoRwSwitchContextProvider m_provider;

    public RoRwSwitchLogic(IRoRwSwitchContextProvider provider) {
        m_provider = provider;
    }

    /**
     * True while the session is read-only, so read-write actions need the full authentication.
     */
    public static boolean fullAuthNeeded() {
        final IClient client = SharedFactory.getClient();
        return client != null && client.isReadOnlyPaidUser();
    }

    /**
     * For a callback that is already an IBaseCallBack. (A type variable, so that a lambda goes to
     * the IFullAuthCallback overload, where its parameter is a Context.)
     */
    public static <C extends IBaseCallBack> void startFullAuthIfNeeded(Context context, C callback) {
        startFullAuthIfNeeded(context, null, callback);
    }

    public static void startFullAuthIfNeeded(Context context, IFullAuthCallback callback) {
        startFullAuthIfNeeded(context, null, callback);
    }

    public static void startFullAuthIfNeeded(Context context, Bundle loginExtras, IFullAuthCallback callback) {
        startFullAuthIfNeeded(context, loginExtras, (IBaseCallBack) callback);
    }

    /**
     * Runs the callback with the context when the session is read-write. Otherwise the callback
     * waits, replacing any earlier waiting one, while the full-access login screen is shown; it
     * runs with the top activity once the session is read-write and logged in.
     *
     * @param loginExtras extras for the full-access login screen, may be null
     */
    public static <C extends IBaseCallBack> void startFullAuthIfNeeded(Context context, Bundle loginExtras, C callback) {
        if (!fullAuthNeeded()) {
            if (callback != null) {
                callback.done(context);
            }
            return;
        }
        s_logger.log(".startFullAuthIfNeeded: read-only session, full authentication started");
        synchronized (RoRwSwitchLogic.class) {
            s_pendingAction = callback;
            if (s_serviceListener == null) {
                s_serviceListener = () -> BaseUIUtil.invokeInUiThreadIfNeeded(() -> runPendingActionIfReadWrite(SharedFactory.topMostActivity()));
                Control.instance().addServiceListener(s_serviceListener);
            }
        }
        final Intent intent = new Intent(context, SharedFactory.getClassProvider().getFullAccessLoginActivity());
        if (loginExtras != null) {
            intent.putExtras(loginExtras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Runs the waiting action, if any, when the session has become read-write. Called when an
     * activity resumes and when the connection services change.
     */
    public static void runPendingActionIfReadWrite(Context context) {
        final IBaseCallBack action;
        synchronized (RoRwSwitchLogic.class) {
            if (s_pendingAction == null || context == null || fullAuthNeeded() || !Control.instance().isLoggedIn()) {
                return;
            }
            action = s_pendingAction;
            s_pendingAction = null;
            if (s_serviceListener != null) {
                Control.instance().removeServiceListener(s_serviceListener);
                s_serviceListener = null;
            }
        }
        s_logger.log(".runPendingActionIfReadWrite: session is read-write, running the waiting action");
        action.done(context);
    }

    /**
     * Forgets the waiting action: its session ended, or the user left the full-access login.
     */
    public static synchronized void dropPendingAction() {
        s_pendingAction = null;
        if (s_serviceListener != null) {
            Control.instance().removeServiceListener(s_serviceListener);
            s_serviceListener = null;
        }
    }

    /**
     * Starts the intent from the provider's activity once the session is read-write.
     *
     * @param requestCode null for a plain start, else the request code of a start for result
     */
    public static void startActivityRwMode(IRoRwSwitchContextProvider provider, Intent intent, Integer requestCode) {
        final Activity activity = provider.activity();
        if (activity == null) {
            s_logger.err(".startActivityRwMode: no activity to start " + intent);
            return;
        }
        startFullAuthIfNeeded(activity, null, (IFullAuthCallback) context -> {
            if (requestCode != null && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        });
    }

    public void startActivityRwMode(Intent intent) {
        startActivityRwMode(m_provider, intent, null);
    }

    public void startActivityRwMode(Intent intent, int requestCode) {
        startActivityRwMode(m_provider, intent, requestCode);
    }

    /**
     * Makes the session read-write if it is not, then tells onRoRwUpgrade, with the args as the
     * intent's extras (null without args).
     *
     * @param args extras for the full-access login screen, may be null
     */
    public void startRoRwSwitch(Bundle args) {
        final Activity activity = m_provider.activity();
        if (activity == null) {
            s_logger.err(loggerName() + ".startRoRwSwitch: no activity");
            return;
        }
        startFullAuthIfNeeded(activity, args, (IFullAuthCallback) context -> onRoRwUpgrade(context instanceof Activity ? (Activity) context : activity,
                args != null ? new Intent().putExtras(args) : null));
    }

    /**
     * Runs once the session is read-write after startRoRwSwitch; true when it has handled the
     * switch. This base handles nothing.
     */
    public boolean onRoRwUpgrade(Activity activity, Intent data) {
        return false;
    }

    /** Shows the provider's managed dialog of this id once the session is read-write. */
    @SuppressWarnings("deprecation")
    public void showDialogInRwMode(int id) {
        final Activity activity = m_provider.activity();
        if (activity != null) {
            startFullAuthIfNeeded(activity, (IFullAuthCallback) context -> (context instanceof Activity ? (Activity) context : activity).showDialog(id));
        }
    }

    public String loggerName() {
        return "RoRwSwitchLogic";
    }
}
