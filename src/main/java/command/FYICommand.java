package command;

import connect.FYIMessage;

import feature.fyi.lib.json.IJSONProcessor;

import fyi.FYIManager;

import messages.MessageProxy;

/**
 * Carries the reply to one FYI message to the FYI engine's JSON processor. Replies that arrive
 * after the manager dropped its engine are not passed on.
 */
public class FYICommand extends JSONBaseCommand {
    private final IJSONProcessor m_processor;
    private final FYIManager m_manager;

    public FYICommand(IJSONProcessor processor, FYIManager manager) {
        m_processor = processor;
        m_manager = manager;
    }

    /** As a set command it hears every unclaimed message: it takes the FYI pushes only. */
    @Override
    public void process(MessageProxy message) {
        if (FYIMessage.TYPE.equals(message.type())) {
            super.process(message);
        }
    }

    @Override
    public void onJSON(String json) {
        if (m_manager.m_fyiEngine == null) {
            FYIManager.LOG.log("reply after the FYI engine was destroyed, dropped: " + json);
            return;
        }
        m_processor.process(json);
    }

    @Override
    public void fail(String text) {
        FYIManager.LOG.err("FYI request failed: " + text);
    }
}
