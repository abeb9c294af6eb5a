package control;

import portfolio.PartitionAllocationFlagsHolder;

/** Record listener that also wants the position split by partition (account allocation). */
public interface IRecordListenerPartition extends IRecordListener {
    PartitionAllocationFlagsHolder partitionFlags();
}
