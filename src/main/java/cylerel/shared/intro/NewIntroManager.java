package cylerel.shared.intro;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers which one-time intros (hints such as "CASH_QTY_BLINK") the user has already seen, so
 * they are not shown again. Held by the client, one per session.
 */
public class NewIntroManager {

    private final Set<String> m_doneIntros = ConcurrentHashMap.newKeySet();

    public void markIntroAsDone(String introId) {
        m_doneIntros.add(introId);
    }
}
