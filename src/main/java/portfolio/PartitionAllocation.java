package portfolio;

/**
 * The part of a position held in one partition of an account. The partition id is the account
 * code, a dot and the partition name ("U1234567.Core").
 */
public class PartitionAllocation {
    /** Name of the partition that holds what is not allocated elsewhere. */
    public static final String CORE = "Core";

    private final String m_id;
    private final String m_pos;
    private final String m_formattedPosition;

    public PartitionAllocation(String id, String pos, String formattedPosition) {
        m_id = id;
        m_pos = pos;
        m_formattedPosition = formattedPosition;
    }

    public String id() {
        return m_id;
    }

    /** The account part of the id. */
    public String account() {
        int dot = m_id.indexOf('.');
        return dot >= 0 ? m_id.substring(0, dot) : m_id;
    }

    /** The partition name part of the id, or null when the id has no dot. */
    public String name() {
        int dot = m_id.indexOf('.');
        return dot >= 0 ? m_id.substring(dot + 1) : null;
    }

    public boolean isCore() {
        return CORE.equals(name());
    }

    public String pos() {
        return m_pos;
    }

    public String formattedPosition() {
        return m_formattedPosition;
    }

    @Override
    public String toString() {
        return "PartitionAllocation[" + m_id + ", pos=" + m_pos + "]";
    }
}
