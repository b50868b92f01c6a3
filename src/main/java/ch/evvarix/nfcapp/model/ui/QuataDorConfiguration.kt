package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidQuataDor

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import androidx.annotation.Keep

import javax.validation.Valid

/**
 * @property midDeviceCheckParameter parameter to identify a device as MID device
 * @property midDeviceCheckParameterIsMidDeviceValue parameter value which identifies a device as MID device
 * @property midLockedCheckParameter parameter to check whether a MID device is already activated
 * @property midLockedCheckParameterActivatedValue parameter value which identifies a MID device as activated
 * @property activateDevice parameter to persist to the device to verify the activation (mid locked)
 * @property activateDeviceValue parameter value which is persisted to the device to activate the device
 * @property commissioningTime parameter to persist to the device starting the commissioning of a device
 * @property beforeWriteOutputDeviceProperties names of the output device properties
 * @property beforeWriteSetDeviceValues JavaScript block to set device values before activating the device
 */
@ValidQuataDor
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonDeserialize(builder = QuataDorConfigurationBuilder::class)
@Keep
data class QuataDorConfiguration(
        val timerDuration: Long,
        val midDeviceCheckParameter: DisplayParameter,
        val midDeviceCheckParameterIsMidDeviceValue: Any,
        val midLockedCheckParameter: DisplayParameter,
        val midLockedCheckParameterActivatedValue: Any,
        val activateDevice: DisplayParameter,
        val activateDeviceValue: Any,
        val commissioningTime: DisplayParameter,
        val beforeWriteOutputDeviceProperties: Set<String>,
        @field:Valid
        val beforeWriteSetDeviceValues: JavaScriptFunction,
        val configureSections: List<Section>,
        val reviewSections: List<Section>
)
