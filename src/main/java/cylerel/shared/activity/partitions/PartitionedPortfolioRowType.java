package cylerel.shared.activity.partitions;

/**
 * The kinds of rows of a partitioned portfolio: an account's section header, one of its
 * partitions (subsections).
 */
public enum PartitionedPortfolioRowType {
    SECTION,
    SUBSECTION
}
