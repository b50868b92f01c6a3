package ch.evvarix.nfcapp.ui.activities

import z3.a_2

/**
 * get() delegates to the provider registered for the state that stateProvider returns at that
 * moment.
 */
class StateMappedValueProvider<S : Enum<S>, T>(
    private val stateProvider: () -> S,
    vararg valueProviders: Pair<S, a_2<T>>
) : a_2<T> {

    private val providersByState: Map<S, a_2<T>> = valueProviders.toMap()

    init {
        if (valueProviders.isEmpty()) {
            throw IllegalArgumentException("Providers mus be defined.")
        } else if (valueProviders[0].first.javaClass.enumConstants?.toSet() !=
            providersByState.keys
        ) {
            throw IllegalArgumentException("All enum constants need to be covered by providers. ")
        }
    }

    override fun get(): T {
        val state = stateProvider()
        // The check in init guarantees a provider exists for every state.
        return providersByState[state]!!.get()
    }
}
