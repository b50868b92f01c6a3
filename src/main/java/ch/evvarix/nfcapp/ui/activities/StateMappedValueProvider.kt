/*
 * Supplies a value from one of several providers, chosen by the enum state that stateProvider
 * returns at each get call.
 */
package ch.evvarix.nfcapp.ui.activities

import javax.inject.Provider

class StateMappedValueProvider<S : Enum<S>, T>(
    private val stateProvider: () -> S,
    vararg valueProviders: Pair<S, Provider<T>>
) : Provider<T> {

    private val providersByState: Map<S, Provider<T>> = valueProviders.toMap()

    init {
        if (valueProviders.isEmpty()) {
            throw IllegalArgumentException("Providers mus be defined.")
        } else if (valueProviders[0].first.javaClass
                .let { if (it.isEnum) it else it.superclass }.enumConstants?.toSet() !=
            providersByState.keys
        ) {
            throw IllegalArgumentException("All enum constants need to be covered by providers. ")
        }
    }

    override fun get(): T {
        val state = stateProvider()
        return providersByState[state]!!.get()
    }
}
