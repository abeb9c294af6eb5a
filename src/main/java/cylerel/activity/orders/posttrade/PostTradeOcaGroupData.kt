/*
 * Bundles the OCA UI flag, the summary cards and the order descriptions.
 */
package cylerel.activity.orders.posttrade

internal data class PostTradeOcaGroupData(
        val displayOcaUI: Boolean,
        val orderSummaryItemList: List<OrderSummaryItem>,
        val orderDescriptionList: List<String>
)
