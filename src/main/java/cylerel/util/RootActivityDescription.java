/*
 * Wraps one Activity class, fixed at construction, and hands it back unchanged through
 * activityClass(); toString() shows that class's fully qualified name inside a labelled bracket.
 */
package cylerel.util;

import android.app.Activity;

/**
 * Says which activity class launches the app.
 */
public class RootActivityDescription {

    private final Class<? extends Activity> m_activityClass;

    public RootActivityDescription(Class<? extends Activity> activityClass) {
        m_activityClass = activityClass;
    }

    public Class<? extends Activity> activityClass() {
        return m_activityClass;
    }

    @Override
    public String toString() {
        return "RootActivityDescription[" + m_activityClass.getName() + "]";
    }
}
