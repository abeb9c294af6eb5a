package com.ib.ibkey.model;

import java.util.concurrent.atomic.AtomicBoolean;

/** The id of one IB Key transaction and whether it has been started. */
public class IbKeyTransactionIdState {
    private final String m_id;
    private final AtomicBoolean m_started = new AtomicBoolean();

    public IbKeyTransactionIdState(String id) {
        m_id = id;
    }

    /** True only for the call that actually started the transaction. */
    public boolean start() {
        return m_started.compareAndSet(false, true);
    }

    public boolean started() {
        return m_started.get();
    }

    public String id() {
        return m_id;
    }

    @Override
    public String toString() {
        return m_id + (started() ? " started" : "");
    }
}
