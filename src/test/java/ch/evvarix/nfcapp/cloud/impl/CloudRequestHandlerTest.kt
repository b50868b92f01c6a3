/*
 * Checks that a DeviceCloudRequest written to CloudRequestStore can be read back by another store
 * and then uploaded by CloudRequestHandler. The request asks for ASSIGN_AND_SEND and carries a
 * cloud device, a data sample and metadata. After upload the server must have registered the
 * device by serial number, given it to the project and assigned it to the site device. The server
 * must also have set the site device's state and kept one sample and the metadata.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3
import ch.evvarix.nfcapp.cloud.CloudAction
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudPayload
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudTestSetup
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PROJECT
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.SITE_DEVICE
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import ch.evvarix.nfcapp.cloud.DeviceCloudRequest
import ch.evvarix.nfcapp.persistence.CloudRequestStore
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState
import correlation.CorrelationId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** A device request queued in the database is read back and uploaded through the device, client and project APIs. */
@RunWith(RobolectricTestRunner::class)
class CloudRequestHandlerTest {
    /**
     * Built when JUnit creates the test instance, one per test method, and stopped in tearDown.
     */
    private val cloud = CloudTestSetup()

    @After
    fun tearDown() {
        cloud.stop()
    }

    @Test
    fun queuedDeviceRequestSurvivesInTheDatabaseAndIsSentOnTheNextUpload() {
        cloud.addProject()
        cloud.projectCloudApi.login(USER, PASSWORD, CorrelationId())
        // Taken after login, so the request belongs to the signed-in user and the lookup by this
        // user finds it.
        val user = cloud.connectorFactory.currentUser
        val request = DeviceCloudRequest(user).apply {
            type = CloudRequest.RequestType.DEVICE_DATA
            action = CloudAction.ASSIGN_AND_SEND
            productNumber = PROJECT
            deviceId = SITE_DEVICE
            deviceName = "c-1"
            commissioningState = CommissioningState.OK
            correlationIdValue = CorrelationId().value
            // The server's id for this device is later found through serial number SN-1001.
            cloudDevice = CloudDevice().apply {
                serialNumber = "SN-1001"
                nfcId = "04A1B2C3D4E5F6"
                sic = "SN-1001"
                connectionTime = Date()
            }
            // One airflow sample, matching the single sample the server must hold after upload.
            cloudRequestPayload = CloudPayload(DeviceDataSample(mapOf("airflow" to DataSample(120, false))))
            // Metadata keyed by metadata.1012; only the presence of that key is checked later.
            deviceMetadata = DeviceMetadataV3(mapOf<String, Any>("metadata.1012" to 47.37))
        }
        CloudRequestStore(CloudRequestEventLogger(cloud.eventLog)).saveRequest(request)

        // a new store reads it back from the database
        val store = CloudRequestStore(CloudRequestEventLogger(cloud.eventLog))
        // single fails if the save produced no stored request or more than one.
        val queued = store.getRequests(user, DeviceCloudRequest::class.java).single()
        assertEquals(SITE_DEVICE, queued.deviceId)
        // The nested cloud device must survive the round trip, not only the flat fields.
        assertEquals("SN-1001", queued.cloudDevice!!.serialNumber)

        // The server checks follow directly with no waiting, so the upload has finished when this
        // call returns.
        CloudRequestHandler(cloud.connectorFactory).upload(queued)

        // The id the server gave the device registered under SN-1001; the following checks all use
        // it.
        val deviceId = cloud.server.deviceIdForSerial("SN-1001")
        assertEquals(PROJECT, cloud.server.deviceOwner(deviceId))
        // The site device's assigneddevice value names the cloud device, linking the site entry to
        // the hardware.
        assertEquals(deviceId, cloud.server.deviceValue(PROJECT, SITE_DEVICE, "assigneddevice"))
        assertEquals("OK", cloud.server.deviceValue(PROJECT, SITE_DEVICE, "state"))
        assertEquals(1, cloud.server.deviceSamples(deviceId).size)
        assertTrue(cloud.server.deviceMetadata(deviceId).contains("metadata.1012"))
    }
}
