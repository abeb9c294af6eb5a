/*
 * A row with no order data that marks itself auxiliary and carries the contract details data. Its
 * layout depends on whether the build is an impact build.
 */
package cylerel.activity.contractdetails4.section.orders

import control.AllowedFeatures

import cylerel.activity.contractdetails.ContractDetailsData
import cylerel.app.R
import cylerel.shared.activity.liveorders.LiveOrderRow

class LiveOrderSeeAllRow(cdData: ContractDetailsData) : LiveOrderRow(null, null) {

    @JvmField
    val m_cdData = cdData

    override fun auxiliary(): Boolean = true

    fun cdData() = m_cdData

    companion object {
        fun rowLayoutId() = if (AllowedFeatures.impactBuild()) {
            R.layout.contract_details_3_order_see_all_row
        } else {
            R.layout.contract_details_4_order_see_all_row
        }
    }
}
