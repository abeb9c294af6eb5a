package portfolio;

/**
 * A partition of an account (the whole account for its totals) with its portfolio totals, as the
 * last portfolio-totals reply gave them.
 */
public class Partition {
    private final String m_id;
    private final PartitionAllocationDataAdapter m_partitionAllocation;

    public Partition(String id, PartitionAllocationDataAdapter partitionAllocation) {
        m_id = id;
        m_partitionAllocation = partitionAllocation;
    }

    /** The account code, or the partition id ("U1234567.Core"). */
    public String id() {
        return m_id;
    }

    public PartitionAllocationDataAdapter partitionAllocation() {
        return m_partitionAllocation;
    }

    @Override
    public String toString() {
        return "Partition[" + m_id + "]";
    }
}
