package cylerel.activity.base;

import android.app.Activity;

import com.connection.util.ILog;

import cylerel.shared.activity.base.ICollapseToFinishedCallback;

import utils.ICriteria;
import utils.NamedLogger;

/**
 * Closes activities from the top of the back stack down to a target activity. The calling
 * activity finishes, and every activity that comes to the front is checked in
 * collapsingToActivity: it finishes too, until the target (or the bottom of the task) is reached
 * and the callback is told.
 */
public final class ActivityStackCollapser {

    private static final ILog s_logger = new NamedLogger("ActivityStackCollapser");
    private static final ActivityStackCollapser s_instance = new ActivityStackCollapser();

    private ICriteria m_criteria;
    private ICollapseToFinishedCallback m_callback;

    private ActivityStackCollapser() {
    }

    public static ActivityStackCollapser instance() {
        return s_instance;
    }

    /**
     * True if the activity is of exactly the given class.
     */
    public static boolean isSameActivity(Activity activity, Class<?> activityClass) {
        return activity != null && activity.getClass() == activityClass;
    }

    /**
     * Collapses down to the first activity of the class.
     */
    public void collapseTo(Activity callerActivity, Class byClass, ICollapseToFinishedCallback callback) {
        collapseTo(callerActivity, byClass::isInstance, callback);
    }

    /**
     * Collapses down to the first activity that the criteria (or the callback's isFinalTaget)
     * accepts. If the caller is already that activity, the callback is told at once.
     */
    public void collapseTo(Activity callerActivity, ICriteria criteria, ICollapseToFinishedCallback callback) {
        synchronized (this) {
            m_criteria = criteria;
            m_callback = callback;
        }
        s_logger.log(".collapseTo from " + callerActivity.getClass().getSimpleName());
        collapsingToActivity(callerActivity);
    }

    public synchronized boolean isCollapsing() {
        return m_criteria != null;
    }

    /**
     * Checks an activity that came to the front while collapsing.
     *
     * @return true if the activity is on the way down (this call finishes it); false when no
     *         collapse runs or the collapse ended here
     */
    public boolean collapsingToActivity(Activity activity) {
        final ICriteria criteria;
        final ICollapseToFinishedCallback callback;
        synchronized (this) {
            criteria = m_criteria;
            callback = m_callback;
        }
        if (criteria == null) {
            return false;
        }
        final boolean reached = criteria.accept(activity) || (callback != null && callback.isFinalTaget(activity));
        if (reached || activity.isTaskRoot()) {
            synchronized (this) {
                m_criteria = null;
                m_callback = null;
            }
            s_logger.log(".collapsingToActivity: collapse ended on " + activity.getClass().getSimpleName() + ", target reached=" + reached);
            if (callback != null) {
                callback.onCollapseDone(activity, reached);
            }
            return false;
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
        return true;
    }
}
