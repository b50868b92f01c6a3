// Stand-in for AndroidX Preference KTX's PreferenceGroup.contains (androidx.preference, an AAR that Maven can't put
// on the class path): whether the preference is a direct child of the group.
package androidx.preference

operator fun PreferenceGroup.contains(preference: Preference): Boolean {
    for (index in 0 until preferenceCount) {
        if (getPreference(index) == preference) {
            return true
        }
    }
    return false
}
