package utils

/** Adds the value to the list kept under the key, starting the list when the key is new. */
fun <K, V> MutableMap<K, MutableList<V>>.addToEntriesList(key: K, value: V) {
    getOrPut(key) { mutableListOf() }.add(value)
}
