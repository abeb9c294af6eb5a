package com.ib.factory;

import com.connection.util.BaseLog;
import com.connection.util.ILog;
import com.ib.utils.BaseNamedLogger;

/**
 * The IB Key module's named logger: each line starts with the name and goes to the process log.
 */
public class NamedLogger extends BaseNamedLogger {
    public NamedLogger(String name) {
        super(name);
    }

    @Override
    protected ILog target() {
        return BaseLog.instance();
    }
}
