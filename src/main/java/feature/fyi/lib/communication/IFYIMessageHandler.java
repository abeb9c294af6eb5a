package feature.fyi.lib.communication;

import feature.fyi.lib.json.IJSONProcessor;
import feature.fyi.lib.json.JSONMessage;

/**
 * The app side of the FYI engine: sends the engine's JSON messages to the server and takes the
 * processor that the server's JSON replies must be given to.
 */
public interface IFYIMessageHandler {

    /**
     * @param command the app's command the error belongs to, or null
     */
    void error(String s, Object command);

    void sendMessage(JSONMessage jsonMessage);

    /**
     * Called once by the engine with the processor of the replies and pushed messages.
     */
    void addJSONHandler(IJSONProcessor processor);

    /**
     * True when the engine's callbacks must run on the engine's executor rather than on the
     * thread that delivered the reply.
     */
    boolean useExecutorForCallback();
}
