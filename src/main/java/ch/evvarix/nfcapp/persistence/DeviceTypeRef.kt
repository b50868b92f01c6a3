/*
 * Jackson type token for reading a CloudDevice from a plain JSON object.
 */
package ch.evvarix.nfcapp.persistence

import ch.evvarix.nfcapp.cloud.CloudDevice
import com.fasterxml.jackson.core.type.TypeReference

class DeviceTypeRef : TypeReference<CloudDevice>()
