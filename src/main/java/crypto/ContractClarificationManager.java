package crypto;

import com.connection.util.BaseUtils;

import command.BaseOkFailCommand;

import control.Control;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

/**
 * Decides whether a contract clarification (an explanation the server names by its type) can be
 * asked for, and asks the server for the text of an order's clarification.
 */
public class ContractClarificationManager {
    /** The server's message type of a contract clarification request. */
    public static final String TYPE = "CL";

    private static final ContractClarificationManager s_instance = new ContractClarificationManager();

    public static ContractClarificationManager getInstance() {
        return s_instance;
    }

    /** Hears the clarification's text, or null when the server gave none. */
    public interface IClarificationListener {
        void onClarification(String text);
    }

    /**
     * Whether a clarification of that type can be requested from that origin: any named type.
     */
    public boolean canBeRequested(String clarificationType, ContractClarificationOrigin origin) {
        return BaseUtils.isNotNull(clarificationType) && origin != null;
    }

    /**
     * Asks the server for the clarification of the type for an order of the contract (CONIDEX)
     * with that side, order type and time in force (each may be null); the listener hears its text.
     */
    public void requestClarification(String clarificationType, String conidEx, Character side, String orderType, String tif,
                                     IClarificationListener listener) {
        BaseMessage request = new BaseMessage(TYPE);
        request.add(FixTags.CONTRACT_CLARIFICATION_TYPE.mkTag(clarificationType));
        request.add(FixTags.CONIDEX.mkTag(conidEx));
        request.add(FixTags.SIDE.mkTag(side));
        request.add(FixTags.ORDER_TYPE.mkTag(orderType));
        request.add(FixTags.TIF.mkTag(tif));
        Control.instance().sendMessage(request, new BaseOkFailCommand() {
            @Override
            public void ok(MessageProxy reply) {
                listener.onClarification(FixTags.TEXT.get(reply.idMap()));
            }

            @Override
            public void fail(String text) {
                listener.onClarification(null);
            }
        });
    }
}
