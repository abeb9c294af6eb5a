package fxconversion

import command.BaseOkFailCommand
import control.Control
import messages.BaseMessage
import messages.MessageProxy
import messages.tags.FixTags
import org.json.JSONArray
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The base currency of the user's account and the currencies it can convert to, asked of the
 * server once ("FX": ACCOUNT; the answer's CURRENCY is the base currency, its JSON_PAYLOAD the
 * array of currencies).
 */
object AvailableCurrenciesDataManager {
    /** Takes the available currencies, or the failure. */
    interface AvailableCurrencyCallback {
        fun done(result: List<*>?)
        fun fail(error: String?)
    }

    @Volatile
    private var baseCurrency: String? = null
    @Volatile
    private var currencies: List<String>? = null
    private val waiting = CopyOnWriteArrayList<AvailableCurrencyCallback>()

    @JvmStatic
    fun baseCurrency(): String? = baseCurrency

    /** The currencies at once when known, else after the server's answer (asked once at a time). */
    @JvmStatic
    fun getOrRequestAvailableCurrenciesForBaseCurrency(callback: AvailableCurrencyCallback) {
        currencies?.let {
            callback.done(it)
            return
        }
        val first = synchronized(waiting) {
            waiting.add(callback)
            waiting.size == 1
        }
        if (!first) {
            return
        }
        val request = BaseMessage("FX")
        request.add(FixTags.ACCOUNT.mkTag(Control.instance().account()?.accountOrAllocId()))
        Control.instance().sendMessage(request, object : BaseOkFailCommand() {
            override fun ok(message: MessageProxy) {
                baseCurrency = FixTags.CURRENCY.get(message.idMap())
                val array = JSONArray(FixTags.JSON_PAYLOAD.get(message.idMap()) ?: "[]")
                val list = (0 until array.length()).map { array.getString(it) }
                currencies = list
                synchronized(waiting) { waiting.toList().also { waiting.clear() } }.forEach { it.done(list) }
            }

            override fun fail(text: String?) {
                synchronized(waiting) { waiting.toList().also { waiting.clear() } }.forEach { it.fail(text) }
            }
        })
    }
}
