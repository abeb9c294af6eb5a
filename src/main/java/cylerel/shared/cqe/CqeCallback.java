package cylerel.shared.cqe;

import cqe.CqeServiceResponse;

import utils.ICallback;

/**
 * Keeps the answer of one CQE request (or that it failed) and tells the owner when it comes.
 */
public class CqeCallback implements ICallback<CqeServiceResponse> {
    private final Runnable m_onArrived;
    private volatile CqeServiceResponse m_response;
    private volatile boolean m_failed;

    public CqeCallback(Runnable onArrived) {
        m_onArrived = onArrived;
    }

    @Override
    public void done(CqeServiceResponse result) {
        m_response = result;
        m_onArrived.run();
    }

    @Override
    public void fail(String reason) {
        m_failed = true;
        m_onArrived.run();
    }

    public CqeServiceResponse cqeResponse() {
        return m_response;
    }

    public boolean isRequestFailed() {
        return m_failed;
    }
}
