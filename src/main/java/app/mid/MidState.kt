/*
 * Whether the device counts as MID, as MidModel.midState reports it.
 */
package app.mid

enum class MidState {
    NON_MID,
    MID;
}
