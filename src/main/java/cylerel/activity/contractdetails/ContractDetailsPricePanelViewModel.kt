/*
 * Drives the contract-details price panel. The snapshot is forced hidden at construction, and each
 * record update also goes to a quote-info permission bar bound to the same panel and record.
 */
package cylerel.activity.contractdetails

import android.view.View

import androidx.fragment.app.FragmentActivity

import control.Record

import cylerel.activity.contractdetails.quoteinfopermission.QuoteInfoPermissionBarLogic

class ContractDetailsPricePanelViewModel(activity: FragmentActivity, pricePanel: View, contractDetailsData: ContractDetailsData) :
    PricePanelViewModel(activity, pricePanel, contractDetailsData.data().contractInfo(), false) {

    init {
        setForceHiddenSnapshot()
    }

    private val m_quoteInfoPermissionBarLogic = QuoteInfoPermissionBarLogic(pricePanel, contractDetailsData.record())

    override fun updateFromRecord(record: Record, type: Int) {
        // The base panel updates first, then the permission bar gets the same record.
        super.updateFromRecord(record, type)
        m_quoteInfoPermissionBarLogic.updateFromRecord(record)
    }
}
