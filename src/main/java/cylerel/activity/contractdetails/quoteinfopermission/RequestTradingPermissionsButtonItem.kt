/*
 * Row model for the request-trading-permissions button: only an id and its
 * REQUEST_TRADING_PERMISSIONS_BUTTON type.
 */
package cylerel.activity.contractdetails.quoteinfopermission

data class RequestTradingPermissionsButtonItem(
    override val id: String,
) : IQuoteInfoPermissionItem {
    override fun type(): IQuoteInfoPermissionItem.ItemType {
        return IQuoteInfoPermissionItem.ItemType.REQUEST_TRADING_PERMISSIONS_BUTTON
    }
}
