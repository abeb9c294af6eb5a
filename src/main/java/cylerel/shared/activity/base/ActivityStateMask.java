package cylerel.shared.activity.base;

/**
 * The lifecycle state of an activity as a set of flags, kept up to date by BaseActivity, so code
 * can ask whether the activity is paused or has already saved its state before it starts
 * something.
 */
public class ActivityStateMask {

    public static final int CREATED = 0x1;
    public static final int RESUMED = 0x2;
    public static final int PAUSED = 0x4;
    public static final int SAVE_INSTANCE_STATE = 0x8;
    public static final int DESTROYED = 0x10;

    private volatile int m_mask;

    public void onCreate() {
        m_mask = CREATED;
    }

    /**
     * Resumed again: no longer paused, and the saved state is out of date.
     */
    public void onResume() {
        m_mask = (m_mask | RESUMED) & ~(PAUSED | SAVE_INSTANCE_STATE);
    }

    public void onPause() {
        m_mask = (m_mask | PAUSED) & ~RESUMED;
    }

    public void onSaveInstanceState() {
        m_mask |= SAVE_INSTANCE_STATE;
    }

    public void onDestroy() {
        m_mask |= DESTROYED;
    }

    public boolean resumed() {
        return (m_mask & RESUMED) != 0;
    }

    public boolean paused() {
        return (m_mask & PAUSED) != 0;
    }

    /**
     * True once the activity saved its state and until it resumes again; fragment transactions
     * and dialogs must not be started then.
     */
    public boolean saveInstanceState() {
        return (m_mask & SAVE_INSTANCE_STATE) != 0;
    }

    public boolean destroyed() {
        return (m_mask & DESTROYED) != 0;
    }

    @Override
    public String toString() {
        final int mask = m_mask;
        final StringBuilder sb = new StringBuilder("[");
        if ((mask & CREATED) != 0) sb.append(" created");
        if ((mask & RESUMED) != 0) sb.append(" resumed");
        if ((mask & PAUSED) != 0) sb.append(" paused");
        if ((mask & SAVE_INSTANCE_STATE) != 0) sb.append(" saveInstanceState");
        if ((mask & DESTROYED) != 0) sb.append(" destroyed");
        return sb.append(" ]").toString();
    }
}
