package orders

import command.BaseOkFailCommand
import control.Control
import messages.BaseMessage
import messages.MessageProxy
import messages.tags.FixTags

/**
 * The decision makers of the user's accounts, asked of the server once ("DM"; the answer's
 * DECISION_MAKER): the order ticket waits for them before it subscribes.
 */
object DecisionMakersDataManager {
    @Volatile
    private var decisionMakers: String? = null

    /** Runs the task once the decision makers are known: at once, or after the server's answer. */
    fun requestDecisionMakersIfNeeded(task: Runnable) {
        if (decisionMakers != null) {
            task.run()
            return
        }
        Control.instance().sendMessage(BaseMessage("DM"), object : BaseOkFailCommand() {
            override fun ok(message: MessageProxy) {
                decisionMakers = FixTags.DECISION_MAKER.get(message.idMap()).orEmpty()
                task.run()
            }

            override fun fail(text: String?) {
                task.run()
            }
        })
    }
}
