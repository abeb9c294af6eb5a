/*
 * Fills the bond "general info" section: a two-column grid that shows one field list whether the
 * section is collapsed or expanded, titled with the company name from the record's contract
 * details. The nested subscription does nothing unless the record's security type is a bond or
 * bill. For those, it forces a contract details request that asks only for the CATEGORY market
 * data field. When the answer arrives, it is stored on the record and the fragment is refreshed on
 * the UI thread, and that refresh sets the title.
 */
package cylerel.activity.contractdetails4.section.bonds

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.connection.util.BaseUtils

import contract.ContractDetails
import contract.IContractDetailsProcessor
import contract.SecType

import control.MktDataChangesSet
import control.Record

import cylerel.activity.contractdetails.BondDataField
import cylerel.activity.contractdetails.ContractDetailsData
import cylerel.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import cylerel.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import cylerel.activity.contractdetails4.section.ContractDetails4SectionSubscription
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.app.BaseTwsPlatform

import mktdata.FlagsHolder
import mktdata.MktDataField
import mktdata.UDataFlagMask

/**
 * bond section - GENERAL INFO
 */
class ContractDetails4BondGeneralInfoFragment : ContractDetails4BondBaseSectionFragment<ContractDetails4BondGeneralInfoFragment.ContractDetails4BondGeneralInfoSubscription?>() {
    /**
     * The section descriptor comes from the frag logic, and any extraData is ignored.
     */
    override fun createSubscriptionImpl(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        contractDetailsData: ContractDetailsData,
        vararg extraData: Any
    ): ContractDetails4BondGeneralInfoSubscription =
        ContractDetails4BondGeneralInfoSubscription(
            key,
            fragLogic,
            contractDetailsData,
            fragLogic.sectionDescriptor
        )

    override fun updateFromRecordUi(record: Record, set: MktDataChangesSet?) {
        super.updateFromRecordUi(record, set)
        // The title is replaced only when a company name is present, so a record without one keeps
        // the previous title.
        val companyName = record.orCreateContractDetails.companyName()
        if (BaseUtils.isNotNull(companyName)) {
            setSectionTitle(companyName)
        }
    }

    /**
     * Two columns, so fields are laid out in pairs.
     */
    override fun rvLayoutManager(context: Context): RecyclerView.LayoutManager =
        GridLayoutManager(context, 2)

    /**
     * Collapsed and expanded use the same list, and expandingFields() returns false, so expanding
     * never changes which fields are shown.
     */
    override fun collapsedFields(): List<BondDataField> =
        BondDataField.GENERAL_EXTENDED

    override fun expandedFields(): List<BondDataField> =
        BondDataField.GENERAL_EXTENDED

    override fun bondFieldLayoutRes(): Int =
        R.layout.contract_details_4_bond_vertical_field

    override fun expandingFields(): Boolean = false

    override fun loggerName(): String {
        return "ContractDetails4BondGeneralInfoFragment"
    }

    // the section title is taken from the company name instead
    override fun sectionTitleRes(): Int = 0

    /**
     * Subscription that loads the contract details the title needs.
     */
    class ContractDetails4BondGeneralInfoSubscription constructor(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        cdData: ContractDetailsData,
        sectionDescriptor: ContractDetails4SectionDescriptor
    ) : ContractDetails4SectionSubscription(
        key,
        fragLogic,
        cdData,
        sectionDescriptor
    ) {
        // set once the forced contract details request has answered (success or failure)
        @JvmField
        var m_contractDetailsRequested = false
        /**
         * Security types that are not bonds or bills return early and never request details.
         */
        override fun onSubscribeImpl() {
            val secType = SecType.get(mktLogic.record.secType())
            if (!SecType.isBondOrBill(secType)) {
                return
            }
            // The flag is set only once a reply has been handled on the UI thread, so subscribing
            // again before any reply sends another request.
            if (!m_contractDetailsRequested) {
                requestContractDetails()
            }
        }

        fun requestContractDetails() {
            // The details are stored on the record before the hop to the UI thread. The refresh
            // posted there therefore reads the new company name through updateFromRecordUi.
            mktLogic.record.requestContractDetailsForced(object : IContractDetailsProcessor {
                override fun onTypeMenu(contractDetails: ContractDetails) {
                    mktLogic.record.contractDetails(contractDetails)
                    BaseTwsPlatform.invokeInUIThread(Runnable {
                        m_contractDetailsRequested = true
                        // The fragment may already be gone; the safe call then skips the refresh,
                        // but the details stay on the record.
                        mktLogic.fragment?.updateFromRecordUi(mktLogic.record, null)
                    })
                }

                // A failure also sets the flag, so later subscribes do not retry; the reason text
                // is not used.
                override fun fail(reason: String) {
                    BaseTwsPlatform.invokeInUIThread(Runnable { m_contractDetailsRequested = true })
                }
            },
                UDataFlagMask.toBase64Stream(
                    UDataFlagMask.createFromBits(
                        FlagsHolder(
                            MktDataField.CATEGORY
                        )
                    )
                )
            )
        }

        override fun loggerName(): String {
            return "ContractDetails4BondGeneralInfoSubscription"
        }
    }
}
