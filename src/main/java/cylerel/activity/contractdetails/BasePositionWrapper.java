package cylerel.activity.contractdetails;

import com.connection.util.BaseUtils;

import control.Record;

import portfolio.PartitionAllocation;

/**
 * Reads the position a contract details screen acts on: the position of one allocation
 * (partition) when one is chosen, else the contract's whole position.
 */
public class BasePositionWrapper {

    private BasePositionWrapper() {
    }

    /**
     * @return the position as the server sent it, or null when there is no record or the chosen
     *         allocation holds none
     */
    public static String getPosition(Record record, String allocationId) {
        if (record == null) {
            return null;
        }
        if (BaseUtils.isNull(allocationId)) {
            return record.position();
        }
        for (PartitionAllocation allocation : record.getPartitionAllocationData().allocations()) {
            if (BaseUtils.equals(allocation.id(), allocationId) || BaseUtils.equals(allocation.account(), allocationId)) {
                return allocation.pos();
            }
        }
        return null;
    }
}
