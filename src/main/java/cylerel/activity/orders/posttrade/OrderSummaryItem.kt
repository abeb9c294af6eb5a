/*
 * One summary card; a null description or exchange hides that section.
 */
package cylerel.activity.orders.posttrade

internal data class OrderSummaryItem(
        val id: String,
        val topDescription: String?,
        val directedExchange: String?,
        val labelToValuePairList: List<Pair<String, String>>,
)
