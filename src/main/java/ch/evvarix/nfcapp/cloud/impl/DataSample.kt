package ch.evvarix.nfcapp.cloud.impl

/**
 * One value read from a device, marked when it may only be uploaded for a device that has an
 * owner.
 */
data class DataSample(val sample: Any?, val isPrivacyRelevant: Boolean)
