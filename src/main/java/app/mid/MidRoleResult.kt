package app.mid

/**
 * Outcome of checkProfileRole. QuataDorState.resolve maps each value to the next screen
 * state.
 */
enum class MidRoleResult {
    YES,
    YES_OR_PROBABLY_YES,
    NO,
    UNKNOWN;
}
