package portfolio;

import com.connection.fix.FixUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A record's position split by partition. Each update lists partitions separated by
 * FixUtils.GRP_SEP; each partition is "id", "position" and "formatted position" separated by
 * FixUtils.FLD_SEP. A listed partition replaces what was held for it; a partition sent without a
 * position is dropped. Unlisted partitions stay.
 */
public class PartitionAllocationData {
    private final Map<String, PartitionAllocation> m_allocations = new LinkedHashMap<>();

    public synchronized void applyUpdate(String data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        String grpSep = Pattern.quote(FixUtils.GRP_SEP);
        String fldSep = Pattern.quote(FixUtils.FLD_SEP);
        for (String group : data.split(grpSep)) {
            String[] fields = group.split(fldSep, -1);
            String id = fields[0];
            if (id.isEmpty()) {
                continue;
            }
            String pos = fields.length > 1 ? fields[1] : "";
            String formatted = fields.length > 2 ? fields[2] : pos;
            if (pos.isEmpty()) {
                m_allocations.remove(id);
            } else {
                m_allocations.put(id, new PartitionAllocation(id, pos, formatted));
            }
        }
    }

    /** The core partition, or null when none was received. */
    public synchronized PartitionAllocation coreAllocation() {
        for (PartitionAllocation allocation : m_allocations.values()) {
            if (allocation.isCore()) {
                return allocation;
            }
        }
        return null;
    }

    public synchronized List<PartitionAllocation> allocations() {
        return new ArrayList<>(m_allocations.values());
    }
}
