/*
 * Logs under a name and sends each line to the app log and to any extra targets added while it
 * runs. BaseLog.instance() always gets the line first, then each target in the order it was added.
 * Targets can be added and removed at any time; a null or already-listed target is ignored. Error
 * details and the log switches come from the app log alone, whatever the targets say.
 */
package utils;

import com.connection.util.BaseLog;
import com.connection.util.ILog;

import com.ib.utils.BaseNamedLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named logger that writes to the app log and to any extra targets added while it runs, such
 * as a log view of a debug screen. Each target is added once.
 */
public class MultiTargetLogger extends BaseNamedLogger {
    /**
     * Copy-on-write, so a loop that is writing a line walks a snapshot: adding or removing a
     * target meanwhile never throws, and it takes effect from the next line.
     */
    private final List<ILog> m_targets = new CopyOnWriteArrayList<>();

    /**
     * Each logging call goes to BaseLog.instance() and then to every target with the same
     * arguments, so the level and the show flag reach them all unchanged.
     */
    private final ILog m_fanOut = new ILog() {
        @Override
        public void log(String message) {
            BaseLog.instance().log(message);
            for (ILog target : m_targets) {
                target.log(message);
            }
        }

        @Override
        public void log(String message, boolean show) {
            BaseLog.instance().log(message, show);
            for (ILog target : m_targets) {
                target.log(message, show);
            }
        }

        @Override
        public void debug(String message) {
            BaseLog.instance().debug(message);
            for (ILog target : m_targets) {
                target.debug(message);
            }
        }

        @Override
        public void warning(String message) {
            BaseLog.instance().warning(message);
            for (ILog target : m_targets) {
                target.warning(message);
            }
        }

        @Override
        public void err(String message) {
            BaseLog.instance().err(message);
            for (ILog target : m_targets) {
                target.err(message);
            }
        }

        @Override
        public void err(String message, Throwable ex) {
            BaseLog.instance().err(message, ex);
            for (ILog target : m_targets) {
                target.err(message, ex);
            }
        }

        @Override
        public void err(Exception ex) {
            BaseLog.instance().err(ex);
            for (ILog target : m_targets) {
                target.err(ex);
            }
        }

        // Only the app log answers this and the two queries below; targets are never asked.
        @Override
        public String getErrorDetails(Throwable ex) {
            return BaseLog.instance().getErrorDetails(ex);
        }

        @Override
        public boolean extLogEnabled() {
            return BaseLog.instance().extLogEnabled();
        }

        @Override
        public boolean logAll() {
            return BaseLog.instance().logAll();
        }
    };

    public MultiTargetLogger(String name) {
        super(name);
    }

    /**
     * A target is compared by equals, so the same one can't be listed twice.
     */
    public void addTarget(ILog target) {
        if (target != null && !m_targets.contains(target)) {
            m_targets.add(target);
        }
    }

    /**
     * Removing a target that is not listed does nothing.
     */
    public void removeTarget(ILog target) {
        m_targets.remove(target);
    }

    /**
     * Returns the fan-out rather than a single log.
     */
    @Override
    protected ILog target() {
        return m_fanOut;
    }
}
