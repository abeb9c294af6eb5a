package com.connection.connect;

/** Where the trading server is reached: host, port and whether the link uses SSL. */
public class ConnectionParams {
    private final String m_host;
    private final int m_port;
    private final boolean m_useSsl;

    public ConnectionParams(String host, int port, boolean useSsl) {
        m_host = host;
        m_port = port;
        m_useSsl = useSsl;
    }

    public String host() {
        return m_host;
    }

    public int port() {
        return m_port;
    }

    public boolean useSsl() {
        return m_useSsl;
    }

    @Override
    public String toString() {
        return m_host + ":" + m_port + (m_useSsl ? " ssl" : "");
    }
}
