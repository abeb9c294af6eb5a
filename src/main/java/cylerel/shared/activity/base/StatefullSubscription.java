package cylerel.shared.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.Toast;

import account.Account;

import cylerel.app.R;
import cylerel.shared.i18n.L;

import cylerel.activity.base.IBaseFragment;
import cylerel.shared.util.BaseUIUtil;

import utils.AdvErrorDialogData;

/**
 * A subscription with one current UI state (an hourglass, a wait...). The state outlives the
 * screen: it is hidden when the screen unbinds and shown again on the next bind.
 */
public abstract class StatefullSubscription extends BaseSubscription {

    private static AdvErrorDialogData s_lastFailedUrl;

    /**
     * Finishes the bound activity, if any.
     */
    public final Runnable FINISH_ACTIVITY_TASK = new Runnable() {
        @Override
        public void run() {
            final Activity activity = activity();
            if (activity != null) {
                activity.finish();
            }
        }
    };

    private AbstractState m_currentState;

    public StatefullSubscription(SubscriptionKey key) {
        super(key);
    }

    /**
     * The data of the last link that failed to open; shared dialog 76 shows its message.
     */
    public static AdvErrorDialogData lastFailedUrl() {
        return s_lastFailedUrl;
    }

    public static void lastFailedUrl(AdvErrorDialogData data) {
        s_lastFailedUrl = data;
    }

    public synchronized AbstractState currentState() {
        return m_currentState;
    }

    /**
     * Clears the given state, or the current state when null is passed.
     */
    public void clearStateSync(AbstractState state) {
        final AbstractState toClear = state != null ? state : currentState();
        if (toClear != null) {
            toClear.clearCurrentState();
        }
    }

    /**
     * Runs the task on the UI thread of the bound activity; without one the task is dropped.
     */
    public void tryToRunInUI(Runnable runnable) {
        final Activity activity = activity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Shows the current state again on the bound screen, after the data behind it changed.
     */
    public void notifyUI() {
        showCurrentState();
    }

    /**
     * A short toast over the bound activity; dropped when no activity is bound.
     */
    public void showToast(final String message) {
        tryToRunInUI(() -> {
            final Activity activity = activity();
            if (activity != null) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void bind(Activity activity) {
        super.bind(activity);
        showCurrentState();
    }

    @Override
    public void unbind(Activity activity) {
        hideCurrentState();
        super.unbind(activity);
    }

    @Override
    public void bind(IBaseFragment fragment) {
        super.bind(fragment);
        showCurrentState();
    }

    @Override
    public void unbind(IBaseFragment fragment) {
        hideCurrentState();
        super.unbind(fragment);
    }

    private void showCurrentState() {
        final AbstractState state = currentState();
        if (state != null) {
            tryToRunInUI(state::show);
        }
    }

    private void hideCurrentState() {
        final AbstractState state = currentState();
        if (state != null) {
            tryToRunInUI(state::hide);
        }
    }

    private void makeCurrent(AbstractState state) {
        final AbstractState previous;
        synchronized (this) {
            previous = m_currentState;
            m_currentState = state;
        }
        if (previous != null && previous != state) {
            tryToRunInUI(previous::hide);
        }
    }

    private boolean clearIfCurrent(AbstractState state) {
        synchronized (this) {
            if (m_currentState != state) {
                return false;
            }
            m_currentState = null;
        }
        tryToRunInUI(state::hide);
        return true;
    }

    /**
     * A state of the subscription; starting it replaces the current one.
     */
    public abstract class AbstractState {

        public void startAction() {
            makeCurrent(this);
            doAction();
            tryToRunInUI(this::show);
        }

        public abstract void doAction();

        /**
         * @return true if this state was the current one
         */
        public boolean clearCurrentState() {
            return clearIfCurrent(this);
        }

        public abstract void show();

        public abstract void hide();
    }

    /**
     * A progress dialog over the bound activity. Cancelling it clears the state and runs the
     * callback.
     */
    public class HourglassState extends AbstractState {
        private final boolean m_cancellable;
        private final Runnable m_callback;
        private Dialog m_dialog;

        public HourglassState(boolean cancellable) {
            this(cancellable, null);
        }

        public HourglassState(boolean cancellable, Runnable callback) {
            m_cancellable = cancellable;
            m_callback = callback;
        }

        @Override
        public void doAction() {
        }

        @Override
        public void show() {
            final Activity activity = activity();
            if (m_dialog != null || activity == null || activity.isFinishing()) {
                return;
            }
            final Dialog dialog = BaseUIUtil.createDialogBuilder(activity)
                    .setView(new ProgressBar(activity))
                    .setCancelable(m_cancellable)
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(d -> {
                m_dialog = null;
                clearCurrentState();
                onCancel();
            });
            m_dialog = dialog;
            dialog.show();
        }

        @Override
        public void hide() {
            final Dialog dialog = m_dialog;
            m_dialog = null;
            if (dialog != null) {
                dialog.setOnCancelListener(null);
                dialog.dismiss();
            }
        }

        public boolean isShowing() {
            return m_dialog != null && m_dialog.isShowing();
        }
        /** The user cancelled the hourglass. */
        protected void onCancel() {
            if (m_callback != null) {
                m_callback.run();
            }
        }
    }

    /**
     * An hourglass whose cancel closes the activity.
     */
    public class CloseActivityHourglass extends HourglassState {
        public CloseActivityHourglass() {
            super(true, FINISH_ACTIVITY_TASK);
        }
    }

    /**
     * Warns, once the account is known, when orders of the account need a manual order time.
     */
    public void showManualOrderTimeWarningIfNeeded(Account account) {
        if (account != null && Account.isManualOrderCancelTimeRequired(account.accountOrAllocId())) {
            showToast(L.getString(R.string.MANUAL_ORDER_TIME_REQUIRED));
        }
    }

    /**
     * A message for the user in a dialog over the bound screen, shown again after the screen
     * comes back, until closed.
     */
    public class UserMessageState extends SyncMessageState {
    }

    /**
     * Finishes the bound activity, now or as soon as one is bound.
     */
    public class FinishActivityState extends AbstractState {
        @Override
        public void doAction() {
        }

        @Override
        public void show() {
            final Activity activity = activity();
            if (activity != null) {
                clearCurrentState();
                activity.finish();
            }
        }

        @Override
        public void hide() {
        }
    }

    /**
     * The hourglass shown while market data for a contract screen is requested; cancellable.
     */
    public class MdRequestHourglassState extends HourglassState {
        public MdRequestHourglassState() {
            super(true);
        }
    }
    /**
     * A state shown once: showing it on the bound activity runs showImpl and clears the state, so a
     * later bind, or a show that its start queued meanwhile, does not show it again.
     */
    public abstract class SinglePassUiState extends AbstractState {
        @Override
        public void doAction() {
        }

        @Override
        public void show() {
            final Activity activity = activity();
            if (activity != null && clearCurrentState()) {
                showImpl(activity);
            }
        }

        @Override
        public void hide() {
        }

        public abstract void showImpl(Activity activity);
    }
    /**
     * A message in a dialog over the bound screen, shown again after the screen comes back, until
     * the user closes it; closing it runs the given listener.
     */
    public class SyncMessageState extends AbstractState {
        private String m_msgText;
        private Runnable m_clickListener;
        private Dialog m_dialog;

        public void showMessage(String msgText) {
            showMessage(msgText, null);
        }

        public void showMessage(String msgText, Runnable dlgClickListener) {
            hide();
            m_msgText = msgText;
            m_clickListener = dlgClickListener;
            startAction();
        }

        @Override
        public void doAction() {
        }

        public Dialog dialog() {
            return m_dialog;
        }

        public Dialog createMessageDialog(Activity activityContext, String msgText, Runnable dlgClickListener) {
            return BaseUIUtil.createMessageDialog(activityContext, msgText, dlgClickListener);
        }

        @Override
        public void show() {
            final Activity activity = activity();
            if (m_dialog != null || activity == null || activity.isFinishing()) {
                return;
            }
            final Runnable listener = m_clickListener;
            m_dialog = createMessageDialog(activity, m_msgText, () -> {
                m_dialog = null;
                clearCurrentState();
                if (listener != null) {
                    listener.run();
                }
            });
            m_dialog.show();
        }

        @Override
        public void hide() {
            final Dialog dialog = m_dialog;
            m_dialog = null;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * A dialog of buttons (an order question, a warning) that the subclass builds; it is built
     * again when the state asks for it (needRecreate), and remembers whether the user ticked its
     * "do not show again" box.
     */
    public abstract class ButtonMessageState extends AbstractState {
        private boolean m_suppressed;
        private Dialog m_dialog;

        public boolean suppressed() {
            return m_suppressed;
        }

        public void suppressed(boolean suppressed) {
            m_suppressed = suppressed;
        }

        /** Makes this the current state without an action; notifyUI then shows it. */
        public void setupCurrentState() {
            makeCurrent(this);
        }

        public Dialog dialog() {
            return m_dialog;
        }

        public boolean needRecreate() {
            return false;
        }

        /** Drops the shown dialog and shows a new one. */
        public void recreate() {
            hide();
            showDialog();
        }

        public abstract Dialog createDialog();

        public abstract int getDialogId();

        @Override
        public void doAction() {
        }

        @Override
        public void show() {
            if (needRecreate()) {
                recreate();
                return;
            }
            showDialog();
        }

        private void showDialog() {
            final Activity activity = activity();
            if (m_dialog != null || activity == null || activity.isFinishing()) {
                return;
            }
            m_dialog = createDialog();
            if (m_dialog != null) {
                m_dialog.show();
            }
        }

        @Override
        public void hide() {
            final Dialog dialog = m_dialog;
            m_dialog = null;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * A cancellable hourglass that remembers whether the user cancelled it, so that a late answer
     * can be dropped.
     */
    public class TrackedCancellableState extends HourglassState {
        private volatile boolean m_cancelled;

        public TrackedCancellableState() {
            super(true);
        }

        @Override
        public void startAction() {
            m_cancelled = false;
            super.startAction();
        }

        @Override
        protected void onCancel() {
            m_cancelled = true;
        }

        public boolean cancelled() {
            return m_cancelled;
        }
    }
}
