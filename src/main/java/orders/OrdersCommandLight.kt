package orders

import command.BaseOkFailCommand
import command.IContinuousCommand
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import messages.MessageProxy

/**
 * Takes the replies to a live-orders request, which keep coming until the request is
 * unsubscribed. A request with a server id gets this command; two commands for the same server
 * id are equal, so the one kept by Control can be found again from a new one.
 */
open class OrdersCommandLight(private val processor: IOrdersProcessor?, val serverId: String?) :
    BaseOkFailCommand(), IContinuousCommand {

    private val first = AtomicBoolean(true)

    override fun ok(message: MessageProxy) {
        val isFirst = first.getAndSet(false)
        processor?.onOrders(OrdersReplyMessage(message, isFirst))
    }

    override fun fail(text: String?) {
        processor?.fail(text)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return serverId != null && other is OrdersCommandLight && other.javaClass == javaClass && other.serverId == serverId
    }

    override fun hashCode(): Int = serverId?.hashCode() ?: System.identityHashCode(this)

    companion object {
        private val s_lastServerId = AtomicInteger()

        /**
         * A number no earlier request used; callers prefix it to make their server id.
         */
        @JvmStatic
        val nextServerId: String
            get() = s_lastServerId.incrementAndGet().toString()
    }
}
