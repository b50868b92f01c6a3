package textcomponent

/**
 * Keeps text components for reuse within one sign-in session; reset drops them (on logout), so a
 * later session never sees the texts of an earlier one.
 */
class ReusableTextComponentProvider {

    private val components = mutableMapOf<String, CharSequence>()

    fun reset() {
        components.clear()
    }
}
