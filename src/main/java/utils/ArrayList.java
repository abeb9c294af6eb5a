package utils;

import java.util.Collection;

/** The app's untyped list; a copy of rows or values handed between threads. */
public class ArrayList extends java.util.ArrayList<Object> {
    public ArrayList() {
    }

    public ArrayList(Collection<?> values) {
        super(values);
    }
}
