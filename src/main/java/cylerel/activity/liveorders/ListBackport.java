/*
 * Wraps one object in an immutable one-element list; null input throws.
 */
package cylerel.activity.liveorders;

import java.util.List;

public abstract class ListBackport {
    public static <T> List<T> asList(T object) {
        return List.of(object);
    }
}
