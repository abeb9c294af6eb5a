package utils;

import com.connection.util.ILog;

import com.ib.utils.BaseNamedLogger;

/** Writes to another log, with its own name in front of each line. */
public class WrapperLogger extends BaseNamedLogger {
    private final ILog m_target;

    public WrapperLogger(ILog target, String name) {
        super(name);
        m_target = target;
    }

    @Override
    protected ILog target() {
        return m_target;
    }
}
