package ch.evvarix.nfcapp.cloud

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSample
import java.util.LinkedList

/**
 * A handler for a specific cloud upload scenario.
 */
interface CloudUploadHandler<T : CloudRequest> {

    /**
     * Uploads the request.
     *
     * @throws CloudUploadException if an upload error occurred
     */
    @Throws(CloudUploadException::class)
    fun upload(request: T)

    /**
     * Holds request payload utility methods.
     */
    companion object PayloadBuilder {
        /**
         * Returns the sample values of the device data; privacy relevant samples are dropped unless [deviceHasOwner] is true.
         *
         * @param deviceDataSample the device data
         * @param deviceHasOwner true if privacy relevant samples may be kept
         *
         * @return a map with the retained sample values
         */
        fun toSampleMap(deviceDataSample: DeviceDataSample, deviceHasOwner: Boolean): Map<String, Any?> {
            // With an owner every sample is kept; without one only samples not marked privacy
            // relevant remain.
            val filtered = deviceDataSample.values
                    .filterValues { deviceHasOwner || !it.isPrivacyRelevant }
            // Keys are kept unchanged; each value becomes the raw sample, which may be null.
            return filtered.mapValues { it.value.sample }
        }

        /**
         * Create a deviceData structure for V2 telemetry data upload
         */
        fun buildDeviceData(request: CloudRequest, deviceData: Map<String, Any>): DeviceDataV2 {
            // sendtime is when the payload is built, while the sample keeps the request's own
            // timestamp.
            val sendTime = System.currentTimeMillis()

            val dataUploadV2= DeviceDataV2()
           
            dataUploadV2.sendtime = sendTime
            
            val sample = DeviceDataV2.Sample()
            sample.timestamp = request.timestamp

            sample.data = deviceData
            
            // Each payload always carries exactly one sample.
            dataUploadV2.samples = LinkedList<DeviceDataV2.Sample>().apply { add(sample) }

            // Null when the device has no registration data or no data profile id.
            dataUploadV2.dataProfile = request.cloudDevice.registrationData?.dataProfileId?.cloudRepresentation
            
            return dataUploadV2
        }
    }

}
