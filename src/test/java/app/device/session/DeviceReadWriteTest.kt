/*
 * Checks reading and writing a device through the app's real command classes, using a
 * DeviceStandIn built from a profile XML and handed over as an NFC tag intent. Every executor used
 * runs its work on the calling thread, so each command finishes and calls back before execute
 * returns. The three tests cover a plain read, a write that is then read back from device memory,
 * and a write refused because a different device is held.
 */
package app.device.session

import android.content.Context
import app.device.config.AppSettings
import app.device.config.DeviceException
import app.device.config.NfcDeviceCommunicator
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.createProfileFactory
import com.google.common.util.concurrent.MoreExecutors
import configuration.DeviceConfiguration2
import configuration.JavaScriptPreComputer
import dirtyflag.DirtyFlagMode
import logging.LogSettings
import nfc.DeviceFilter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.device.DeviceStandIn
import task.TaskCallback
import task.TaskResult
import java.math.BigDecimal

/**
 * Reading and writing a device (the device stand-in behind NFC) through the app's commands and its
 * one DeviceCommunicator.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceReadWriteTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * NFC is on and the device filter accepts every tag, while debug, cloud upload and both log
     * settings are off.
     */
    private val settings = object : AppSettings {
        override val isDebugEnabled = false
        override val isCloudUploadEnabled = false
        override val isNfcEnabled = true
        override val deviceFilter = DeviceFilter { true }
        override val logSettings = LogSettings(false, false)
    }
    private val profiles = createProfileFactory(context)
    /**
     * The same communicator serves hold, read and write, so each command talks to the tag the last
     * hold presented.
     */
    private val devComm = NfcDeviceCommunicator(settings, profiles)
    /**
     * Guava's direct executors run each task on the calling thread, so the callbacks in read and
     * write have run by the time execute returns.
     */
    private val commandExecutor = MoreExecutors.newDirectExecutorService()
    private val direct = MoreExecutors.directExecutor()
    private val preComputer = JavaScriptPreComputer()

    /**
     * The two serial numbers differ only in their fifth part, 234 against 235.
     */
    private val firstSerial = SerialNumber(1, 23, 45, 1, 234, 0, 5, 6)
    private val secondSerial = SerialNumber(1, 23, 45, 1, 235, 0, 5, 6)

    @Test
    fun readGivesTheValuesOfTheDeviceProfile() {
        hold(device(firstSerial))

        val result = read()

        assertTrue(result.isSuccess)
        val configuration = result.value
        // The profile found is the one whose file device() built the device from.
        assertEquals("PROFILE_DDV_04_3E0022.xml", configuration.deviceProfile.name)
        assertEquals(firstSerial, configuration.serialNumber)
        assertTrue(configuration.isPoweredOn)
        assertEquals(BigDecimal(1), configuration.getValue("DeviceType"))
        assertEquals("", configuration.getValue("SetDeviceInstallationLocation"))
        assertEquals(BigDecimal(3000), configuration.getValue("Vnom"))
        assertEquals(BigDecimal(500), configuration.getValue("Vmin"))
        assertEquals(BigDecimal(0), configuration.getValue("ActualFlow"))
        assertFalse(configuration.hasPendingChanges())
    }

    @Test
    fun writtenValueIsReadBack() {
        val device = device(firstSerial)
        hold(device)
        val configuration = read().value
        // 3500 differs from the 3000 the read gave, so this mode marks Vnom as changed.
        configuration.setValue("Vnom", BigDecimal(3500), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)

        val result = write(configuration)

        assertTrue(result.isSuccess)
        assertEquals(BigDecimal(3500), result.value.getValue("Vnom"))
        // The configuration the write returns has no changes left pending.
        assertFalse(result.value.hasPendingChanges())
        // The device memory itself is checked: 0x0D 0xAC is 3500 high byte first (13 * 256 + 172),
        // found at 0x0040.
        assertArrayEquals(byteArrayOf(0x0D, 0xAC.toByte()), device.read(0x0040, 2))
        // A fresh read through the command confirms the stored value, not just the object the
        // write returned.
        assertEquals(BigDecimal(3500), read().value.getValue("Vnom"))
    }

    @Test
    fun refusedWriteLeavesTheDeviceUnchangedAndReportsTheError() {
        hold(device(firstSerial))
        val configuration = read().value
        configuration.setValue("Vnom", BigDecimal(3500), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        // Another device of the same type is held to the phone before the write.
        val otherDevice = device(secondSerial)
        hold(otherDevice)
        // A snapshot of the held device's memory, compared byte for byte after the refused write.
        val memoryBefore = otherDevice.read(0, 0x2000)

        val result = write(configuration)

        assertTrue(result.isFailure)
        // The cast fails the test if the error is any other exception type.
        val error = result.exception as DeviceException.WrongDeviceException
        assertEquals(DeviceException.ErrorHint.WRONG_DEVICE, error.hint)
        // Expected is the serial the configuration was read from, actual the one now held, both in
        // short string form.
        assertEquals(firstSerial.toShortString(), error.expected)
        assertEquals(secondSerial.toShortString(), error.actual)
        assertArrayEquals(memoryBefore, otherDevice.read(0, 0x2000))
    }

    /**
     * Each call builds a new device from the same profile asset, and use closes the asset stream
     * once it is parsed.
     */
    private fun device(serialNumber: SerialNumber): DeviceStandIn =
        context.assets.open("profiles/PROFILE_DDV_04_3E0022.xml").use { DeviceStandIn.fromProfileXml(it, serialNumber, true) }

    private fun hold(device: DeviceStandIn) {
        // A false return fails the test here, at hold, rather than later inside a command.
        assertTrue(devComm.handleNfcIntent(device.createTagIntent()))
    }

    /** Reads the device as the scan screen does: the DeviceSessionController the app's factory builds. */
    private fun read(): TaskResult<DeviceConfiguration2> {
        // A new command runs each read; single() fails if the callback ran zero times or more than
        // once.
        val command = DeviceProfileTaskFactory.newInstance(profiles, devComm, preComputer, commandExecutor, direct, direct)
        val results = mutableListOf<TaskResult<DeviceConfiguration2>>()
        command.execute(object : TaskCallback<DeviceConfiguration2> {
            override fun onComplete(result: TaskResult<DeviceConfiguration2>) {
                results += result
            }
        })
        return results.single()
    }

    private fun write(configuration: DeviceConfiguration2): TaskResult<DeviceConfiguration2> {
        val command = ConfigWriteCommand(devComm, settings, commandExecutor, direct, direct, preComputer)
        val results = mutableListOf<TaskResult<DeviceConfiguration2>>()
        // Same pattern as read, but execute also takes the configuration to write.
        command.execute(configuration, object : TaskCallback<DeviceConfiguration2> {
            override fun onComplete(result: TaskResult<DeviceConfiguration2>) {
                results += result
            }
        })
        return results.single()
    }
}
