package cylerel.activity.portfolio

import account.IAccountListener
import command.IContinuousCommand
import control.Control
import messages.MessageProxy
import messages.tags.FixTags
import portfolio.Partition
import portfolio.PartitionAllocationDataAdapter
import portfolio.PartitionAllocationFlagsHolder
import utils.CoreSettings
import utils.S

/**
 * Keeps the portfolio totals of the selected account (net liquidation, buying power, cash, daily
 * P&L, funds on hold) for its listeners: while it has any, it is subscribed to the totals through
 * Control, with the flags of all listeners, and each reply goes to every listener as a Partition.
 * The subscription follows the selected account and stops when the last listener leaves. Runs on
 * the UI thread, where Control hands over the replies. Java reads isVisible as
 * PortfolioTotalsManager.INSTANCE.isVisible().
 */
object PortfolioTotalsManager {

    /** Told of the portfolio totals, on the UI thread. */
    interface PortfolioTotalsListener {
        /** The totals of the last reply; while isVisible is false they carry no values. */
        fun onPartition(partition: Partition)

        /** isVisible changed; it is told before the partition of the same reply. */
        fun onVisibilityChanged(visible: Boolean)
    }

    /**
     * Whether the totals can be shown: true when the last reply gave them, false when the server
     * could not; null until the totals have been received.
     */
    @Volatile
    var isVisible: Boolean? = null

    private val listeners = LinkedHashMap<PortfolioTotalsListener, PartitionAllocationFlagsHolder>()
    private var requestId: String? = null
    private var requestFlags: String? = null
    private var lastPartition: Partition? = null
    private val accountListener = IAccountListener {
        unsubscribe()
        subscribe()
    }

    /**
     * Adds the listener with the totals it wants. The subscription starts with the first listener
     * and starts again when the flags grow; a listener joining a running subscription gets its
     * last totals at once.
     */
    fun addListener(listener: PortfolioTotalsListener, flags: PartitionAllocationFlagsHolder) {
        listeners[listener] = flags
        if (requestId == null || requestFlags != encodedFlags()) {
            unsubscribe()
            subscribe()
        } else {
            lastPartition?.let { partition ->
                CoreSettings.invokeInUiThread {
                    if (listeners.containsKey(listener)) {
                        listener.onPartition(partition)
                    }
                }
            }
        }
    }

    /** Removes the listener; the subscription stops with the last one. */
    fun removeListener(listener: PortfolioTotalsListener) {
        if (listeners.remove(listener) != null && listeners.isEmpty()) {
            unsubscribe()
        }
    }

    private fun encodedFlags(): String? {
        val flags = PartitionAllocationFlagsHolder()
        listeners.values.forEach { flags.addFlags(it) }
        return flags.encodedFlags
    }

    /**
     * Subscribes to the totals of the selected account. Without a connection the request id stays
     * null, and the next listener tries again.
     */
    private fun subscribe() {
        val control = Control.instance()
        val account = control.account()
        val flags = encodedFlags()
        control.addAccountListener(accountListener)
        requestFlags = flags
        requestId = control.requestPortfolioTotals(account?.accountOrAllocId(), flags, object : IContinuousCommand {
            override fun process(message: MessageProxy) {
                onReply(message)
            }

            override fun fail(reason: String?) {
                S.warning("PortfolioTotalsManager: totals request failed: $reason")
            }
        })
    }

    private fun unsubscribe() {
        Control.instance().removeAccountListener(accountListener)
        Control.instance().cancelPortfolioTotals(requestId)
        requestId = null
        requestFlags = null
        lastPartition = null
    }

    private fun onReply(message: MessageProxy) {
        val values = message.idMap()
        val visible = FixTags.IS_OK.isTrue(values)
        if (!visible) {
            S.warning("PortfolioTotalsManager: totals not available: " + FixTags.TEXT.get(values))
        }
        val partition = Partition(FixTags.ACCOUNT.get(values), PartitionAllocationDataAdapter(values))
        lastPartition = partition
        val visibilityChanged = isVisible != visible
        isVisible = visible
        for (listener in listeners.keys.toList()) {
            if (visibilityChanged) {
                listener.onVisibilityChanged(visible)
            }
            listener.onPartition(partition)
        }
    }
}
