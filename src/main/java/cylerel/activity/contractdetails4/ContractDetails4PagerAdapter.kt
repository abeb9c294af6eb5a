/*
 * Supplies the pages of the contract details pager, each a ContractDetailsFragment4. When paging
 * is allowed and a contract list is found for the intent counter, there is one page per contract;
 * otherwise there is a single page. Each page's arguments carry the counter plus the chosen
 * contract's parcel, conidExch, position context and carousel index.
 */
package cylerel.activity.contractdetails4

import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment

import control.AllowedFeatures

import cylerel.activity.contractdetails4.components.ContractDetails4PagerFullAdapter
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable
import cylerel.shared.util.ContractDetailsUtils

class ContractDetails4PagerAdapter(m_activity: ContractDetailsActivity4, val m_extras: Bundle) : ContractDetails4PagerFullAdapter(m_activity) {
    /**
     * Looked up by the intent counter, which is Int.MIN_VALUE when the extra is missing. The
     * result may be null.
     */
    val m_contracts: Array<ContractSelectedParcelable?>? =
        ContractDetailsUtils.getContractsListForCDWithId(
            m_extras.getInt("cylerel.intent.counter", Int.MIN_VALUE),
        )

    override fun getItemCount(): Int {
        // Paging off, or no list, gives exactly one page.
        return if (AllowedFeatures.allowContractDetailsPaging() && m_contracts != null) m_contracts.size else 1
    }

    override fun createFragment(position: Int): Fragment {
        return ContractDetailsFragment4().apply {
            arguments = createFragmentArgs(position)
        }
    }

    fun createFragmentArgs(position: Int): Bundle {
        val result =
            Bundle().apply {
                // The counter is copied to every page so each fragment can reach the same shared
                // list.
                val counter = m_extras.getInt("cylerel.intent.counter", Int.MIN_VALUE)
                putInt("cylerel.intent.counter", counter)
            }
        val contractExtra =
            if (m_contracts != null) {
                // Without paging, the single page shows the contract the activity was opened with
                // (found by starterItem), not entry 0. The non-null cast throws if that entry is
                // null.
                m_contracts[if (AllowedFeatures.allowContractDetailsPaging()) position else starterItem()] as ContractSelectedParcelable
            } else {
                // With no list, the activity's own contract extra is used, and it may be null,
                // which leaves only the counter.
                m_extras.getParcelable<Parcelable>("cylerel.contractdetails.data") as ContractSelectedParcelable?
            }
        contractExtra?.let { contract ->
            result.putParcelable("cylerel.contractdetails.data", contract)
            result.putString("cylerel.activity.conidExchange", contract.conidExch())
            result.putString("cylerel.activity.legs.position", contract.positionContext)
            // The carousel index is the pager position, so it is 0 on the single page when paging
            // is off.
            result.putInt("cylerel.activity.contractdetails4.carousel_idx", position)
        }

        return result
    }

    /**
     * Returns the index of the first list entry whose conidExch matches the opening contract's. No
     * extra, no list or no match gives 0. For example, list [A, B, C] opened on B gives 1.
     */
    fun starterItem(): Int {
        (m_extras.getParcelable<Parcelable>("cylerel.contractdetails.data") as ContractSelectedParcelable?)?.let { cd ->
            val conIdEx = cd.conidExch()
            m_contracts?.let {
                for (i in it.indices) {
                    val contract = it[i] as ContractSelectedParcelable
                    if (contract.conidExch() == conIdEx) {
                        return i
                    }
                }
            }
        }
        return 0
    }
}
