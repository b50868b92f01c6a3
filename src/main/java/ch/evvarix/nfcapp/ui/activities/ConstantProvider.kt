package ch.evvarix.nfcapp.ui.activities

import javax.inject.Provider as ValueProvider

/**
 * Simple ValueProvider that always returns the same constant value.
 */
internal class ConstantProvider<T>(private val value: T) : ValueProvider<T> {
    /**
     * Returns the same instance each call, so changes to a mutable value are seen by every caller.
     */
    override fun get(): T = value
}
