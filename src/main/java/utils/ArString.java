package utils;

import java.util.Collection;

/** A list of strings, as the server's list values are read into. */
public class ArString extends java.util.ArrayList<String> {
    public ArString() {
    }

    public ArString(Collection<String> values) {
        super(values);
    }

    public String getString(int index) {
        return get(index);
    }

    public String[] toStrArray() {
        return toArray(new String[0]);
    }
}
