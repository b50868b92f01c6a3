package ch.ergon.android.util

import android.os.Build

/**
 * Tells whether the app runs on an Android emulator, from the build properties emulator images
 * report.
 */
object EmulatorDetection {
    @JvmStatic
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" ||
            Build.HARDWARE == "ranchu" ||
            Build.PRODUCT.startsWith("sdk")
}
