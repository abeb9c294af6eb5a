package control;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The latest warning prompts the server sent with order replies, kept so that they can be sent
 * back when the user reports a problem with one of them. Only the last MAX_SIZE are kept.
 */
public final class ServerReportablePromptMessagesCache {
    public static final int MAX_SIZE = 20;

    private static final LinkedList<String> s_messages = new LinkedList<>();

    private ServerReportablePromptMessagesCache() {
    }

    public static void add(String message) {
        if (message == null) {
            return;
        }
        synchronized (s_messages) {
            s_messages.addLast(message);
            while (s_messages.size() > MAX_SIZE) {
                s_messages.removeFirst();
            }
        }
    }

    /** The kept prompts, oldest first. */
    public static List<String> messages() {
        synchronized (s_messages) {
            return new ArrayList<>(s_messages);
        }
    }
}
