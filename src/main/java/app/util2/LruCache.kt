/*
 * Wraps an access-ordered LinkedHashMap: get and put move an entry to the end, so entries iterates
 * from least recently used.
 */
package app.util2

class LruCache<K : Any, V : Any>(capacity: Int, loadFactor: Float) {

    private val map = LinkedHashMap<K, V>(capacity, loadFactor, true)

    fun get(key: K): V? = map[key]

    fun entries(): MutableSet<MutableMap.MutableEntry<K, V>> = map.entries

    fun isEmpty(): Boolean = map.isEmpty()

    fun put(key: K, value: V): V? = map.put(key, value)

    fun remove(key: K) = map.remove(key)
}
