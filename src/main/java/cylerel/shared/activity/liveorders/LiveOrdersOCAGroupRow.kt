package cylerel.shared.activity.liveorders

/**
 * The header row over the orders of one OCA group, naming the symbols of the group's top orders.
 * It shows no order of its own, so it is an auxiliary row.
 */
data class LiveOrdersOCAGroupRow(val id: String, val childSymbols: List<String>) : LiveOrderRow(null, null) {

    init {
        auxiliary(true)
    }

    override fun topLevelOcaGroupId(): String = id

    override fun isOCAHeaderRow(): Boolean = true
}
