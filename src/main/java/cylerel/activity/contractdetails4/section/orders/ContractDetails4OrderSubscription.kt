/*
 * Subscribes a contract details section to the live orders of the contract's record. It registers
 * itself with the section's subscription manager when constructed and builds a table model whose
 * logic is a ContractDetailsLiveOrdersLogic bound to the same contract details data. It also
 * remembers the order row last chosen by the user, so the orders fragment can refresh or restore
 * its order sheet.
 */
package cylerel.activity.contractdetails4.section.orders

import amc.datamodel.orders.ContractLiveOrdersLogic

import contract.ConidEx

import control.Record

import cylerel.activity.contractdetails.ContractDetailsData
import cylerel.activity.contractdetails.ContractDetailsLiveOrdersLogic
import cylerel.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import cylerel.app.R
import cylerel.impact.contractdetails3.sections.ContractDetailsOrderSubscription
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.liveorders.ContractLiveOrdersTableModel
import cylerel.shared.activity.liveorders.LiveOrderRow
import cylerel.shared.i18n.L

class ContractDetails4OrderSubscription(
    key: BaseSubscription.SubscriptionKey,
    fragLogic: ContractDetails4SectionFragLogic,
    cdData: ContractDetailsData,
) : ContractDetailsOrderSubscription(key, cdData.record(), cdData) {

    /**
     * Null until selectedOrderRow(row) is called; no method here sets it back to null.
     */
    @JvmField
    var m_selectedOrderRow: LiveOrderRow? = null

    init {
        // Registers at the fragment's carousel index while the object is still being constructed;
        // if there is no manager, the subscription is only logged and stays unregistered.
        fragLogic.subscriptionManager()?.registerSubscription(
            this,
            fragLogic.carouselIndex,
        ) ?: logger().err(".constructor can't register subscription. CD subscription manager was not found")
    }

    override fun createTableModel(
        record: Record,
        availableAccountsDefinitions: MutableList<*>?,
        cdData: ContractDetailsData
    ): ContractLiveOrdersTableModel {
        return object : ContractLiveOrdersTableModel(record.conidExchObj(), availableAccountsDefinitions) {
            override fun ordersFlags(): Long {
                // ORs fixed bits into the inherited flags; createLogicInstance reads
                // ordersFlags(), so the logic instance gets the combined value.
                return super.ordersFlags() or 0x1800000L
            }

            override fun noDataString(): String {
                return L.getString(R.string.NO_ORDERS)
            }

            override fun createLogicInstance(
                exchConId: ConidEx?,
                accountsDefinition: MutableList<*>?,
                collType: Int
            ): ContractLiveOrdersLogic {
                // The anonymous model passes itself as both of the first two arguments and hands
                // over the cdData captured from createTableModel's parameter.
                return ContractDetailsLiveOrdersLogic(this, this, exchConId, ordersFlags(),
                    accountsDefinition, collType, requestType(), serverIdPrefix(), cdData
                )
            }

            override fun loggerName(): String {
                return "ContractDetails4OrderSubscription.ContractLiveOrdersTableModel"
            }

            override fun serverIdPrefix(): String {
                return "cd"
            }
        }
    }

    override fun loggerName(): String {
        return "ContractDetails4OrderSubscription"
    }

    fun selectedOrderRow(): LiveOrderRow? {
        return m_selectedOrderRow
    }

    fun selectedOrderRow(row: LiveOrderRow) {
        m_selectedOrderRow = row
    }
}
