/*
 * Keeps a value-to-key map in step with the entries on put, putAll and remove, so a value can be
 * traced back to its key.
 */
package com.ixbeto.teamstuff.util

class BidirectionalLinkedMap<K, V> : LinkedHashMap<K, V>() {
    // value -> key mapping kept alongside the entries
    private val reverseMap: MutableMap<V, K> = linkedMapOf()
    override fun put(key: K, value: V): V? {
        reverseMap[value] = key
        return super.put(key, value)
    }

    override fun putAll(from: Map<out K, V>) {
        reverseMap.putAll(from.map { it.value to it.key }.toMap())
        super.putAll(from)
    }

    override fun remove(key: K): V? {
        // The value is read before super.remove drops the entry.
        reverseMap.remove(get(key));
        return super.remove(key)
    }


}
