/*
 * Jackson type token for reading a CloudDevice from an array's second element.
 */
package ch.evvarix.nfcapp.persistence

import ch.evvarix.nfcapp.cloud.CloudDevice
import com.fasterxml.jackson.core.type.TypeReference

class ArrayDeviceTypeRef : TypeReference<CloudDevice>()
