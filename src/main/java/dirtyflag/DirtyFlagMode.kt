package dirtyflag

/**
 * How setting a value on a configuration treats the property's dirty flag (the flag that marks a
 * value still to be written to the device).
 */
enum class DirtyFlagMode {
    /** The property becomes dirty if the new value differs from the old one. */
    SET_DIRTY_FLAG_IF_CHANGED,
    /** The value is taken as the device's own: the dirty flag is cleared. */
    CLEAR_DIRTY_FLAG_IF_SET
}
