/*
 * Declares seven profile constants and one further NEW_UNDEFINED constant.
 */
package app.projectsync

enum class DdvProfile {
    PROFILE_DDV_04_3E0022, PROFILE_DDV_04_3E0023, PROFILE_DDV_04_3E0024, PROFILE_DDV_04_3E0025, PROFILE_DDV_04_3E0026, PROFILE_DDV_04_3E0027, PROFILE_DDV_04_3E0028, NEW_UNDEFINED
}
