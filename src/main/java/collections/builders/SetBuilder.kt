/*
 * Mutable set that stores its elements as the keys of a MapBuilder and hands lookups, inserts,
 * removals and iteration to it. build() freezes the backing map and returns this same instance, or
 * one shared empty set when nothing was added. Bulk operations check mutability before the
 * inherited element-by-element loop runs.
 */
@file:Suppress("INVISIBLE_REFERENCE")
package collections.builders

import java.io.Serializable
import kotlin.collections.builders.MapBuilder

/**
 * A mutable set backed by a [MapBuilder].
 */
internal class SetBuilder<E>
internal constructor(private val backing: MapBuilder<E, *>) : AbstractMutableSet<E>(), Serializable {
    constructor() : this(MapBuilder<E, Any?>())

    override val size: Int get() = backing.size

    override fun add(element: E): Boolean {
        // addKey returns the slot index for a new key and a negative value for a key already
        // present, so a duplicate yields false.
        return backing.addKey(element) >= 0
    }

    override fun addAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    fun build(): Set<E> {
        backing.build()
        // An empty result is swapped for the shared EMPTY instance, so every empty build() returns
        // the same object rather than this builder.
        return if (size > 0) this else EMPTY
    }

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: E): Boolean {
        return backing.containsKey(element)
    }

    override fun isEmpty(): Boolean {
        return backing.isEmpty()
    }

    override fun iterator(): MutableIterator<E> {
        return backing.keysIterator()
    }

    override fun remove(element: E): Boolean {
        return backing.removeKey(element)
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    private companion object {
        /**
         * Backed by MapBuilder.Empty and shared by every empty build() result.
         */
        private val EMPTY = SetBuilder(MapBuilder.Empty)
    }
}
