/*
 * Wraps one key and value in an immutable map; nulls throw.
 */
package ws.services;

import java.util.Map;

public abstract class ServiceMaps
{
    public static Map singletonMap( Object key, Object value )
    {
        return Map.ofEntries(Map.entry(key, value));
    }
}
