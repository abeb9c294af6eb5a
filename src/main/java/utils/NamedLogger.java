package utils;

/**
 * The app's named logger: the same logger as the IB Key module's, under the name the app's code
 * imports.
 */
public class NamedLogger extends com.ib.factory.NamedLogger {
    public NamedLogger(String name) {
        super(name);
    }
}
