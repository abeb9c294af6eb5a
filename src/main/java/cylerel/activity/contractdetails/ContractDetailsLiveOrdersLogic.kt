/*
 * Extends the contract live-orders table logic for the contract details screen by adding extra
 * rows. addFakeRow adds recurring investment rows for this conid and a single See All row.
 * removeFakeRow later takes them out again, using m_recInvRows to remember which recurring rows
 * were added.
 */
package cylerel.activity.contractdetails

import account.Account

import amc.datamodel.orders.ContractLiveOrdersLogic
import amc.datamodel.orders.IOrdersPlatformDependentActions
import amc.table.BaseRowTableModel
import amc.table.BaseTableRow

import contract.ConidEx

import control.Control

import cylerel.activity.contractdetails4.section.orders.LiveOrderSeeAllRow
import cylerel.shared.activity.liveorders.LiveOrderRecurringInvestmentRow
import cylerel.shared.recurringinvestment.RecurringInvestmentManager

import java.util.concurrent.CopyOnWriteArrayList

class ContractDetailsLiveOrdersLogic(
    tableModel: BaseRowTableModel,
    actions: IOrdersPlatformDependentActions,
    conidEx: ConidEx?,
    disabledLiveOrderRowColor: Long,
    orderRowColors: MutableList<*>?,
    maxRows: Int,
    account: String?,
    selected: String?,
    val cdData: ContractDetailsData
) : ContractLiveOrdersLogic(
    tableModel,
    actions,
    conidEx,
    disabledLiveOrderRowColor,
    orderRowColors,
    maxRows,
    account,
    selected,
    true,
    null,
    true,
    null
) {
    /**
     * Holds exactly the recurring rows added by addFakeRow, so removeFakeRow can remove just
     * those.
     */
    val m_recInvRows = CopyOnWriteArrayList<LiveOrderRecurringInvestmentRow>()
    val m_seeAllRow: LiveOrderSeeAllRow = LiveOrderSeeAllRow(cdData)

    override fun addFakeRow(rows: MutableList<BaseTableRow>, reload: Boolean) {
        val account: Account? = Control.instance().account()

        // Recurring rows appear for the All account when the user is eligible, or whenever the
        // current account is eligible; a null account gets none.
        if (account != null && (account.isAll && RecurringInvestmentManager.instance().isEligibleForRecurringInvestments()
                    || RecurringInvestmentManager.instance().isCurrentAccountEligibleForRecurringInvestments())) {
            // The All account gathers recurring investment data for this conid across every
            // account, and a single account uses only its own data.
            val list = if (account.isAll) {
                RecurringInvestmentManager.instance().getRecurringInvestmentsDataForAllAccounts(conIdEx()!!.conid())
            } else {
                RecurringInvestmentManager.instance().getRecurringInvestmentsData(conIdEx()!!.conid())
            }

            for (data in list) {
                val liveOrderRecRow = LiveOrderRecurringInvestmentRow(data, cdData.record())
                m_recInvRows.add(liveOrderRecRow)
                rows.add(liveOrderRecRow)
            }
        }

        // The See All row is added at most once, and only when the storage holds live orders.
        if (!storage().orders().isNullOrEmpty() && !rows.contains(m_seeAllRow)) {
            rows.add(m_seeAllRow)
        }
    }

    override fun removeFakeRow(rows: MutableList<BaseTableRow>) {
        // The tracked rows are removed and the list is cleared, so the next addFakeRow starts from
        // an empty list.
        rows.removeAll(m_recInvRows)
        m_recInvRows.clear()
        rows.remove(m_seeAllRow)
    }
}
