/*
 * items and keys change together, and keys alone decides whether an element may enter. keyOf must
 * give the same key for an element every time, or removals can leave stale keys behind.
 */
package com.ixbeto.teamstuff.util

/**
 * A list in insertion order that holds at most one element per key: add returns false (and
 * keeps the earlier element) when an element with the same key is already in.
 */
class DistinctList<T, K>(private val keyOf: (T) -> K) : AbstractMutableList<T>() {
    private val items = ArrayList<T>()
    private val keys = HashSet<K>()

    override val size: Int get() = items.size

    override fun get(index: Int): T = items[index]

    override fun add(element: T): Boolean {
        if (!keys.add(keyOf(element))) return false
        items.add(element)
        return true
    }

    override fun add(index: Int, element: T) {
        // Unlike add(element), this overload ignores a duplicate without any sign.
        if (keys.add(keyOf(element))) items.add(index, element)
    }

    override fun removeAt(index: Int): T = items.removeAt(index).also { keys.remove(keyOf(it)) }

    override fun set(index: Int, element: T): T {
        val old = items[index]
        val newKey = keyOf(element)
        // If the new key belongs to another element, nothing changes and the old element is still
        // returned.
        if (newKey != keyOf(old) && newKey in keys) return old
        keys.remove(keyOf(old))
        keys.add(newKey)
        items[index] = element
        return old
    }

    override fun remove(element: T): Boolean {
        // Matches by key, not by equals, so any element with the same key removes the stored one.
        val index = items.indexOfFirst { keyOf(it) == keyOf(element) }
        if (index < 0) return false
        removeAt(index)
        return true
    }

    override fun clear() {
        items.clear()
        keys.clear()
    }
}
