package cylerel.impact.transactionhistory

import cylerel.shared.activity.base.BaseSubscription

/**
 * The unsupported-order sheet's subscription: it keeps the sheet's order while the sheet lives
 * (the cancel reads it); the sheet asks the server for nothing else.
 */
class UnsupportedOrderSubscription(key: SubscriptionKey) : BaseSubscription(key) {
    private var m_orderData: UnsupportedOrderData? = null

    val orderData: UnsupportedOrderData?
        get() = m_orderData

    fun setOrderData(orderData: UnsupportedOrderData) {
        m_orderData = orderData
    }

    override fun onSubscribe() {}

    override fun onUnsubscribe() {}
}
