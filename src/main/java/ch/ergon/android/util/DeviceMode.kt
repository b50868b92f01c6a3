package ch.ergon.android.util

/**
 * The mode the app runs in. On an emulator no device can be reached over NFC, so the app runs as
 * the converter would, with values it makes up itself.
 */
object DeviceMode {
    @JvmStatic
    fun isConverter(): Boolean = EmulatorDetection.isEmulator()
}
