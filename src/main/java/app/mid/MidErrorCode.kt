/*
 * Blocking failure screens of the MID flow; each is a MidFailureState.
 */
package app.mid

enum class MidErrorCode:MidFailureState {
    ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
    ERROR_HAS_NO_ROLE,
    ERROR_MID_LOCK_SET,
    ERROR_CLOUD_NOT_AVAILABLE;
}
