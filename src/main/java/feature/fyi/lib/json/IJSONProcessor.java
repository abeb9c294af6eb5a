package feature.fyi.lib.json;

/**
 * Takes the FYI JSON messages that arrive from the server: replies to the engine's requests and
 * the messages the server pushes.
 */
public interface IJSONProcessor {

    /**
     * @param json the text of one JSON object
     */
    void process(String json);
}
