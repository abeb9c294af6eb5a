/*
 * Shows the ASX section of contract details. The view is inflated hidden. The first record update
 * that carries ASX product data inflates the rows into the container and makes the section
 * visible. uiInitialized limits this to one fill per view. onDestroyViewGuarded clears both the
 * view and the flag, so a recreated view is filled again.
 */
package cylerel.activity.contractdetails4.section

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import control.MktDataChangesSet
import control.Record

import cylerel.activity.contractdetails.ContractDetailsData
import cylerel.activity.contractdetails2.AsxCdSectionWrapper
import cylerel.activity.contractdetails4.ContractDetails4BaseFragment
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.util.BaseUIUtil

import java.util.concurrent.atomic.AtomicBoolean

class ContractDetails4AsxFragment : ContractDetails4BaseFragment<ContractDetails4SectionSubscription>() {

    var contentView: View? = null
    val uiInitialized = AtomicBoolean(false)

    override fun loggerName():String = "ContractDetails4AsxFragment"

    /**
     * Uses the section descriptor from fragLogic; extraData is not used.
     */
    override fun createSubscriptionImpl(key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic, contractDetailsData: ContractDetailsData, vararg extraData: Any?): ContractDetails4SectionSubscription = ContractDetails4SectionSubscription(key, fragLogic, contractDetailsData, fragLogic.sectionDescriptor)

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val asxSectionView = inflater.inflate(R.layout.contract_details_4_asx_section, container, false)
        // Stays hidden until a record with ASX data arrives.
        BaseUIUtil.visibleOrGone(asxSectionView, false)
        contentView = asxSectionView

        return asxSectionView
    }

    override fun updateFromRecordUi(record: Record, mktDataChangesSet: MktDataChangesSet?) {
        val asxSectionView = contentView
        // getAndSet claims the one-time fill. Later updates do not rebuild or refresh the rows. A
        // record without ASX data leaves the flag false, so a later record can still fill the
        // section.
        if(asxSectionView != null && record.asxProductData() != null && !uiInitialized.getAndSet(true) ) {

            var container: ViewGroup? = asxSectionView.findViewById(R.id.container)

            AsxCdSectionWrapper.inflateLayoutAndFillData(layoutInflater, container, R.layout.contract_details_4_asx_data_row, record)

            BaseUIUtil.visibleOrGone(asxSectionView, true)
        }
    }

    override fun onDestroyViewGuarded() {
        contentView = null
        // Reset so the next view created is filled again.
        uiInitialized.set(false)
        super.onDestroyViewGuarded()
    }
}
