package feature.fyi.lib;

/**
 * Where the FYI library writes its log lines; the app hands one to FYIFacade.
 */
public interface ILogHandler {

    void log(String s);

    void log(Exception e);

    void debug(String s);

    void warning(String s);

    void err(String s);
}
