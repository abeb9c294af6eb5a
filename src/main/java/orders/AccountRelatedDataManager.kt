package orders

import command.BaseOkFailCommand
import com.google.gson.Gson
import control.Control
import messages.BaseMessage
import messages.MessageProxy
import messages.tags.FixTags
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Asks the server for the account related data (buying power, available funds...) of an account
 * in a trading currency ("AR": ACCOUNT, CURRENCY; the answer's JSON_PAYLOAD is an
 * AccountRelatedInfo) and hands each listener the values of its keys.
 */
object AccountRelatedDataManager {
    private val listeners = CopyOnWriteArrayList<Pair<String?, AccountRelatedDataListener>>()

    fun addListener(accountId: String?, currency: String?, listener: AccountRelatedDataListener) {
        listeners.add(accountId to listener)
        val request = BaseMessage("AR")
        request.add(FixTags.ACCOUNT.mkTag(accountId))
        request.add(FixTags.CURRENCY.mkTag(currency))
        Control.instance().sendMessage(request, object : BaseOkFailCommand() {
            override fun ok(message: MessageProxy) {
                val info = Gson().fromJson(FixTags.JSON_PAYLOAD.get(message.idMap()), AccountRelatedInfo::class.java)
                if (listeners.none { it.second === listener }) {
                    return
                }
                val values = info.accountRelatedDataKeys.orEmpty()
                    .filter { it.key != null && it.value != null && listener.keys.contains(it.key) }
                    .associate { it.key!! to it.value!! }
                listener.processor.onAccountRelatedData(AccountRelatedData(accountId, values, info.isCashAccount))
            }

            override fun fail(text: String?) {
                listener.processor.fail(text)
            }
        })
    }

    fun removeListener(accountId: String?, listener: AccountRelatedDataListener) {
        listeners.removeIf { it.first == accountId && it.second === listener }
    }
}
