/*
 * Item carrying clarification text; its type() makes the adapter create and bind a
 * ContractClarificationViewHolder for it.
 */
package cylerel.activity.contractdetails.quoteinfopermission

data class ContractClarificationItem(override val id: String, val content : String) : IQuoteInfoPermissionItem {
    override fun type(): IQuoteInfoPermissionItem.ItemType = IQuoteInfoPermissionItem.ItemType.CONTRACT_CLARIFICATION
}
