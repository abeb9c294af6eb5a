package account;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An allocation method of an order for an allocation group, known by the one-character key that
 * the server and the saved order data use.
 */
public final class AllocationMethods {
    private static final Map<Character, AllocationMethods> s_byKey = new ConcurrentHashMap<>();

    private final char m_key;

    private AllocationMethods(char key) {
        m_key = key;
    }

    /** The method of the key; one instance per key. */
    public static AllocationMethods findByKey(char key) {
        return s_byKey.computeIfAbsent(key, AllocationMethods::new);
    }

    public char key() {
        return m_key;
    }

    @Override
    public String toString() {
        return String.valueOf(m_key);
    }
}
