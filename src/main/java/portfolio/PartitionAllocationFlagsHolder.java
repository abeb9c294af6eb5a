package portfolio;

import java.util.LinkedHashSet;
import java.util.Set;

/** The partition data a listener wants, as flags sent with the market-data request. */
public class PartitionAllocationFlagsHolder {
    private final Set<String> m_flags = new LinkedHashSet<>();

    public void add(String flag) {
        m_flags.add(flag);
    }

    public void addFlags(PartitionAllocationFlagsHolder other) {
        m_flags.addAll(other.m_flags);
    }

    public void clear() {
        m_flags.clear();
    }

    public boolean isEmpty() {
        return m_flags.isEmpty();
    }

    /** The flags joined with ',', or null when there are none. */
    public String getEncodedFlags() {
        return m_flags.isEmpty() ? null : String.join(",", m_flags);
    }
}
