package command;

import messages.MessageProxy;

/**
 * Handles the replies to one request sent to the trading server. Control keeps the command under
 * the request id of its message and hands it each reply that repeats that id.
 */
public interface ICommand {

    void process(MessageProxy message);

    /**
     * The request failed before any reply: it could not be sent, say. Nothing more comes for it.
     */
    default void fail(String reason) {
    }

    /**
     * No reply came within the timeout of the request's message.
     */
    default void failOnTimeout() {
    }
}
