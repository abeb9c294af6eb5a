/*
 * Publishes the one-cancels-another orders held by OneCancelsAnotherDataManager as a state flow
 * for the bound fragment, and adds market data and server-built order descriptions to them. On
 * subscribe it refreshes the orders, subscribes a record for each order's contract, and requests
 * market data only for records whose subscribe call returned true. It then sends a description
 * preview request for each order that lacks a description or request id. Each response is matched
 * to its order by request id, written into that order object, and republished through
 * updateOrders.
 */
package cylerel.activity.orders.oca

import android.app.Activity

import com.connection.util.BaseUtils

import contract.ContractDetailsOpenLogic

import control.AllowedFeatures
import control.Control
import control.IRecordListener
import control.Record

import cylerel.activity.base.IBaseFragment
import cylerel.activity.orders.AttachedOrderType
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.md.IRecordListenable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

import messages.BaseMessage

import mktdata.FlagsHolder
import mktdata.MktDataField

import orders.preview.IOrderDescriptionPreviewDataProcessor
import orders.preview.OrderDescriptionPreviewCommand
import orders.preview.OrderDescriptionPreviewMessage

import utils.parseFromJson

class OneCancelsAnotherOrderSubscription(key: BaseSubscription.SubscriptionKey) : BaseSubscription(key) {

    companion object {
        /**
         * These contract fields are asked for on every record, together with the flags that
         * ContractDetailsOpenLogic marks as mandatory.
         */
        private val MKT_FIELDS_TO_SHOW_IN_UI = FlagsHolder(
                MktDataField.SYMBOL,
                MktDataField.LISTING_EXCHANGE,
                MktDataField.EXTERNAL_POSITION_HOLDER,
                MktDataField.CURRENCY,
                MktDataField.DIRECTED_EXCHANGE,
                MktDataField.SEC_TYPE,
                MktDataField.UNDERLYING_CONID,
                MktDataField.ULTIMATE_UNDERLYING_CONID
        ).apply { addAll(ContractDetailsOpenLogic.mandatoryDataFlags()) }

        /**
         * These price fields are added to the listener's flags only while
         * AllowedFeatures.allowOCAMktData() is true.
         */
        private val MKT_DATA_FIELDS = FlagsHolder(
                MktDataField.LAST_PRICE,
                MktDataField.CHANGE_PERCENT,
                MktDataField.PRICE_RENDIRING_HINT,
                MktDataField.WIDE_PRICE_ATTRIBUTES
        )
    }

    private val _viewState = MutableStateFlow(
            OneCancelsAnotherViewState(
                    orders = emptyList(),
                    isModified = false,
                    ordersUpdatedEvent = null
            )
    )
    /**
     * onSubscribe fills this set and onUnsubscribe walks it and then clears it, so both calls see
     * the same records.
     */
    private val records = mutableSetOf<Record>()

    private val uiRecordListener: IRecordListener = object : IRecordListener {
        override fun flags(): FlagsHolder {
            // The flags are rebuilt on every call, so the feature check follows the current
            // AllowedFeatures state.
            val holder = FlagsHolder(MKT_FIELDS_TO_SHOW_IN_UI)
            if (AllowedFeatures.allowOCAMktData()) {
                holder.addAll(MKT_DATA_FIELDS)
            }
            return holder
        }

        override fun onRecordChanged(record: Record) {
            // Changes reach the UI only when the bound fragment implements IRecordListenable;
            // otherwise they are dropped.
            super.onRecordChanged(record)
            (fragment() as? IRecordListenable)?.updateFromRecord(record)
        }
    }

    override fun onSubscribe() {
        // The orders must be refreshed first because the records are derived from the view state's
        // orders.
        updateOrders()
        records += _viewState.value.orders.map { Control.instance().getRecord(it.contractData().conidExch()) }
        val recordsToRequestMktData = records.map { subscribeRecord(it, uiRecordListener) }.filterNotNull()
        requestMktDataForSpecificRecords(recordsToRequestMktData)
        requestOrderDescriptionIfNeeded()
    }

    override fun onUnsubscribe() {
        // Records whose unsubscribe returned true go through the same additive request that
        // subscribe uses, before the set is cleared.
        val recordsToUnsubscribe = records.map { unsubscribeRecord(it, uiRecordListener) }.filterNotNull()
        requestMktDataForSpecificRecords(recordsToUnsubscribe)
        records.clear()
    }

    override fun bind(activity: Activity) {
    }

    override fun bind(fragment: IBaseFragment) {
        super.bind(fragment)
        // Each fragment bind republishes the orders and attaches a new ordersUpdatedEvent.
        updateOrders()
    }

    override fun unbind(activity: Activity) {
    }

    val flow: Flow<OneCancelsAnotherViewState>
        get() = _viewState

    /**
     * Returns null when subscribe reports false, so callers can use filterNotNull to keep only the
     * records that need a data request.
     */
    fun subscribeRecord(record: Record, listener: IRecordListener): Record? {
        return if (!record.subscribe(listener, true)) {
            null
        } else record
    }

    fun unsubscribeRecord(record: Record, listener: IRecordListener): Record? {
        return if (!record.unsubscribe(listener, true)) {
            null
        } else record
    }

    /**
     * A null or empty list sends no request.
     */
    fun requestMktDataForSpecificRecords(recordsToRequestMktData: List<Record?>?) {
        if (!recordsToRequestMktData.isNullOrEmpty()) {
            Control.instance().requestAdditiveMktData(recordsToRequestMktData)
        }
    }

    fun discardChildOcaOrder(localOrderId: String) {
        OneCancelsAnotherDataManager.instance().removeOrder(localOrderId)
        updateOrders()
    }

    fun onGroupTypeUpdated() {
        // isModified is the inverse of the manager's staged flag, and the orders and the pending
        // event are kept as they are.
        _viewState.value = _viewState.value.copy(isModified = !OneCancelsAnotherDataManager.instance().isStaged())
    }

    fun wasModifiedSinceStart(): Boolean {
        return _viewState.value.isModified
    }

    fun ordersUpdatedEventReceived() {
        // This clears the event on the current state object in place and does not set a new value,
        // so the flow emits nothing; the next updateOrders attaches a fresh event.
        _viewState.value.ordersUpdatedEvent = null
    }

    fun updateOrders() {
        // Takes the manager's current orders and attaches a new OrdersUpdatedEvent for the UI to
        // consume.
        _viewState.value = _viewState.value.copy(
                orders = OneCancelsAnotherDataManager.instance().orders(),
                isModified = !OneCancelsAnotherDataManager.instance().isStaged(),
                ordersUpdatedEvent = OrdersUpdatedEvent()
        )
    }

    fun requestOrderDescriptionIfNeeded() {
        for (order in _viewState.value.orders) {
            // The returned id is stored on the order so that commandProcessor can match the
            // response to it.
            if (BaseUtils.isNull(order.description()) || BaseUtils.isNull(order.descriptionRequestId())) {
                val message: BaseMessage = OrderDescriptionPreviewMessage.createRequest(order.createOrderRequest())
                order.descriptionRequestId(Control.instance().sendMessage(message, OrderDescriptionPreviewCommand(commandProcessor)))
            }
        }
    }

    private val commandProcessor = object : IOrderDescriptionPreviewDataProcessor {
        override fun onOrderPreviewData(response: OrderDescriptionPreviewMessage.OrderDescriptionPreviewResponse?) {
            logger().log(".onOrderPreviewData: $response")
            if (response != null) {
                val json = response.jsonPayload()
                val ocaPreview: OneCancelAnotherOrdersPreview? = parseFromJson(json, OneCancelAnotherOrdersPreview::class.java)
                // When no order has this request id, find returns null and updateDescriptions
                // changes nothing.
                updateDescriptions(ocaPreview, _viewState.value.orders.find { BaseUtils.equals(response.requestId(), it.descriptionRequestId()) })
            }
        }

        // Failures are only logged; the description stays missing, so the next
        // requestOrderDescriptionIfNeeded sends the request again.
        override fun fail(s: String) {
            logger().err(s)
        }
    }

    fun updateDescriptions(ocaPreview: OneCancelAnotherOrdersPreview?, order: OneCancelsAnotherOrder?) {
        if (ocaPreview == null) {
            return
        }
        if (order == null) {
            return
        }
        for (description in ocaPreview.orders.filterNotNull()) {
            // Profit-taker and stop-loss entries fill the matching attached-order fields, entries
            // that getById maps to null fill the parent order's own fields, and a missing
            // bracketType is looked up as an empty string.
            when (AttachedOrderType.getById(description.bracketType ?: "")) {
                AttachedOrderType.PROFIT_TAKER -> {
                    order.profitTakerDescription(description.desc)
                    order.ptPriceDesc(description.prcs)
                }

                AttachedOrderType.STOP_LOSS -> {
                    order.stopLossDescription(description.desc)
                    order.slPriceDesc(description.prcs)
                }

                null -> {
                    order.description(description.desc)
                    order.priceDesc(description.prcs)
                }

                // Other bracket types leave the order untouched
                else -> {
                }
            }
        }
        // Republishes so that collectors see the descriptions written into the order objects.
        updateOrders()
    }
}
