package feature.fyi.lib;

/**
 * Entry point of the FYI library for its process-wide settings: the log handler the library
 * writes through. The app installs one instance at start.
 */
public class FYIFacade {
    private static volatile FYIFacade s_instance;

    private final ILogHandler m_logHandler;

    public FYIFacade(ILogHandler logHandler) {
        m_logHandler = logHandler;
    }

    public static void instance(FYIFacade facade) {
        s_instance = facade;
    }

    /**
     * The installed facade, or null before the app installed one.
     */
    public static FYIFacade instance() {
        return s_instance;
    }

    public ILogHandler logHandler() {
        return m_logHandler;
    }

    public static void log(String s) {
        final FYIFacade facade = s_instance;
        if (facade != null) {
            facade.m_logHandler.log(s);
        }
    }

    public static void debug(String s) {
        final FYIFacade facade = s_instance;
        if (facade != null) {
            facade.m_logHandler.debug(s);
        }
    }

    public static void warning(String s) {
        final FYIFacade facade = s_instance;
        if (facade != null) {
            facade.m_logHandler.warning(s);
        }
    }

    public static void err(String s) {
        final FYIFacade facade = s_instance;
        if (facade != null) {
            facade.m_logHandler.err(s);
        }
    }

    public static void err(Exception e) {
        final FYIFacade facade = s_instance;
        if (facade != null) {
            facade.m_logHandler.log(e);
        }
    }
}
