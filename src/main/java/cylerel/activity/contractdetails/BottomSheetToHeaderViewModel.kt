package cylerel.activity.contractdetails

import amc.datamodel.orders.BaseOrderRow

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * What the contract details sections tell the page's header: the counts of the contract's orders,
 * the single order to show in the header, and whether the header is in order mode.
 */
class BottomSheetToHeaderViewModel : ViewModel() {
    private val m_ordersCount = MutableLiveData<OrderData>()
    private val m_singleOrderRow = MutableLiveData<BaseOrderRow>()
    private val m_titleMode = MutableLiveData(false)

    /** True while the header shows the orders (order mode) instead of the title. */
    val isOrderMode: Boolean
        get() = m_titleMode.value == true

    fun getOrdersCountLiveData(): MutableLiveData<OrderData> = m_ordersCount

    fun getSingleOrderRowLiveData(): MutableLiveData<BaseOrderRow> = m_singleOrderRow

    fun getTitleModeLiveData(): MutableLiveData<Boolean> = m_titleMode

    /** The contract's orders: all, filled and still cancelable. */
    data class OrderData(val orders: Int, val filled: Int, val cancelable: Int)
}
