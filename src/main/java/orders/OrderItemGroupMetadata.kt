package orders

/**
 * Group metadata for some order, basically it can point out if an order is the first, the last in the group,
 * and related information like the presence of other connected orders in the group.
 */
data class OrderItemGroupMetadata(
    val isConnectorStart: Boolean?,
    val isConnectorEnd: Boolean?,
    val hasSubsequentFirstLevelOrderInGroup: Boolean,
    val hasSubsequentSecondLevelOrderInGroupUntilNextNonBracketOrder: Boolean,
    val isFirstInGroup: Boolean,
    val isLastOrderInGroup: Boolean,
    val hasDirectChildren: Boolean,
) {

    /**
     * Position-based information on whether to draw connector lines for given row item.
     * As an input given is the level of order, i.e. nesting level.
     * Does not interact with the list directly, but all the necessary information is pre-packed to [OrderItemGroupMetadata]
     */
    fun getConnectorLineVisibilityInfo(level: Int): ConnectorLineVisibilityInfo {
        // Null connector flags count as false, so a row with both null is treated as a middle row.
        val isStart = isConnectorStart == true
        val isEnd = isConnectorEnd == true

        // A row that is both start and end is not middle, so it gets no status icon connectors.
        // Level 0 rows never show level connectors, and rows above level 1 never show status icon
        // connectors.
        val isMiddle = !isEnd && !isStart

        // Status icon connectors are drawn only up to the first level; the top one is hidden at the
        // start of a group and the bottom one at its end.
        return ConnectorLineVisibilityInfo(
            showStatusIconConnectorTop = level <= 1 && (isEnd && !isStart || isMiddle),
            showStatusIconConnectorBottom = level <= 1 && (isStart && !isEnd || isMiddle),
            showConnectorLevel1 = level >= 1 && hasSubsequentFirstLevelOrderInGroup,
            showConnectorLevel2 = level > 1 && hasSubsequentSecondLevelOrderInGroupUntilNextNonBracketOrder
        )
    }

    data class ConnectorLineVisibilityInfo(
        val showStatusIconConnectorTop: Boolean,
        val showStatusIconConnectorBottom: Boolean,
        val showConnectorLevel1: Boolean,
        val showConnectorLevel2: Boolean,
    )
}
