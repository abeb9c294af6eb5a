package fyi;

import feature.fyi.lib.communication.IFYICallbackResponse;

import utils.NamedLogger;

/**
 * An FYI callback that only logs the outcome, for requests whose answer needs no handling.
 */
public class FYICallbackResponseAdapter implements IFYICallbackResponse {
    private final NamedLogger m_logger;

    public FYICallbackResponseAdapter(NamedLogger logger) {
        m_logger = logger;
    }

    public NamedLogger logger() {
        return m_logger;
    }

    @Override
    public void onOK(int reqId) {
        m_logger.log("request " + reqId + " done");
    }

    @Override
    public void error(String errorMessage) {
        m_logger.err(errorMessage);
    }
}
