/*
 * Shows or hides a contract clarification banner for the instrument, through a
 * ContractClarificationUILogic that is created with the view and cleaned up when the view is
 * destroyed. Each record update reads the clarification type from the record. It then picks an
 * origin from whether a position is open and where this section is placed. The banner is requested
 * only when both the type and an origin exist; otherwise it is hidden.
 */
package cylerel.activity.contractdetails4.section.crypto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.connection.util.BaseUtils

import control.MktDataChangesSet
import control.Record

import crypto.ContractClarificationOrigin

import cylerel.activity.contractdetails.ContractDetailsData
import cylerel.activity.contractdetails4.ContractDetails4BaseFragment
import cylerel.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import cylerel.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import cylerel.activity.contractdetails4.section.ContractDetails4SectionSubscription
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.crypto.ContractClarificationUILogic

import portfolio.PositionUtils

class ContractDetails4ClarificationSectionFragment:
    ContractDetails4BaseFragment<ContractDetails4SectionSubscription>() {

    /**
     * Null whenever no view exists, so record updates outside the view's lifetime change nothing.
     */
    private var m_contractClarificationLogic: ContractClarificationUILogic? = null

    override fun createSubscriptionImpl(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        contractDetailsData: ContractDetailsData,
        vararg extraData: Any?
    ): ContractDetails4SectionSubscription =
            ContractDetails4SectionSubscription(key, fragLogic, contractDetailsData, fragLogic.sectionDescriptor)

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.contract_details_4_clarification_section, group, false)
        m_contractClarificationLogic = ContractClarificationUILogic(
            view,
            R.id.cd_contract_clarification_container)
        return view
    }

    override fun onDestroyViewGuarded() {
        // The logic is cleaned up and released before the base class tears the view down.
        m_contractClarificationLogic?.cleanUp()
        m_contractClarificationLogic = null
        super.onDestroyViewGuarded()
    }

    override fun loggerName(): String {
        return "ContractDetails4ClarificationSectionFragment"
    }

    override fun updateFromRecordUi(record: Record, set: MktDataChangesSet?) {
        val clarificationDescription = record.contractClarificationType()
        // A position counts as active when PositionUtils reports it as not zero.
        val clarificationOrigin = getContractClarificationOrigin(
            hasActivePos = PositionUtils.positionNotZero(record.position()),
            fragmentPosition = fragmentLogic().position()
        )

        // The type must be non-null and the origin must match a case below; if either is missing,
        // the banner is hidden.
        if (BaseUtils.isNotNull(clarificationDescription) && clarificationOrigin != null) {
            m_contractClarificationLogic?.requestClarification(
                clarificationDescription,
                clarificationOrigin
            )
        } else {
            // hide whatever was attached before
            m_contractClarificationLogic?.hideAndCleanupUI()
        }
    }

    /**
     * Defining the clarification origin type:
     * CONTRACT banner applies when there's no active position for this instrument and the View is the main section
     * POSITION banner applies when there's active position for this instrument and the View is shown in the BottomSheet experience
     */
    private fun getContractClarificationOrigin(
        hasActivePos: Boolean,
        fragmentPosition: ContractDetails4SectionDescriptor.SectionPosition
    ): ContractClarificationOrigin? {
        // Example: a zero position in the MAIN section gives CONTRACT, and a nonzero position in
        // the BOTTOM_SHEET gives POSITION. A nonzero position in MAIN, or a zero position in the
        // bottom sheet, gives null, so the caller hides the banner.
        return when {
            !hasActivePos && fragmentPosition == ContractDetails4SectionDescriptor.SectionPosition.MAIN ->
                ContractClarificationOrigin.CONTRACT

            hasActivePos && fragmentPosition == ContractDetails4SectionDescriptor.SectionPosition.BOTTOM_SHEET ->
                ContractClarificationOrigin.POSITION

            else -> null
        }
    }
}
