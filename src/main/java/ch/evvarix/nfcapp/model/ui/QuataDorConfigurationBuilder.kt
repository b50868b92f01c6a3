/*
 * Jackson builds a QuataDorConfiguration through this class: it creates the builder, calls the
 * set-prefixed method for each JSON property present, then calls build. Every field starts with a
 * default, so properties missing from the JSON, such as empty ones the data class leaves out on
 * write under NON_EMPTY, still produce a complete object.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

/**
 * withPrefix "set" makes Jackson look up setTimerDuration for the JSON key timerDuration, and
 * likewise for each other property; buildMethodName names the final call.
 */
@JsonPOJOBuilder(withPrefix = "set", buildMethodName = "build")
class QuataDorConfigurationBuilder {
    /**
     * Used when the JSON has no timerDuration: for example, an empty object {} builds a
     * configuration with 30000 here.
     */
    private var timerDuration: Long = 30000L
    private var midDeviceCheckParameter: DisplayParameter = DisplayParameter()
    /**
     * Typed Any, so Jackson binds whatever JSON value appears (a number, string, boolean or nested
     * structure) to its natural type. Without one, the Int 0 remains, and the same holds for the
     * other two value fields.
     */
    private var midDeviceCheckParameterIsMidDeviceValue: Any = 0
    private var midLockedCheckParameter: DisplayParameter = DisplayParameter()
    private var midLockedCheckParameterActivatedValue: Any = 0
    private var activateDevice: DisplayParameter = DisplayParameter()
    private var activateDeviceValue: Any = 0
    private var commissioningTime: DisplayParameter = DisplayParameter()
    private var beforeWriteOutputDeviceProperties: Set<String> = emptySet()
    /**
     * The default is built from a text holding only a JavaScript line comment, so the field always
     * has a function object.
     */
    private var beforeWriteSetDeviceValues: JavaScriptFunction = JavaScriptFunction("//nop")
    private var configureSections: List<Section> = emptyList()
    private var reviewSections: List<Section> = emptyList()

    fun build() = QuataDorConfiguration(
            timerDuration = timerDuration,
            midDeviceCheckParameter = midDeviceCheckParameter,
            midDeviceCheckParameterIsMidDeviceValue = midDeviceCheckParameterIsMidDeviceValue,
            midLockedCheckParameter = midLockedCheckParameter,
            midLockedCheckParameterActivatedValue = midLockedCheckParameterActivatedValue,
            activateDevice = activateDevice,
            activateDeviceValue = activateDeviceValue,
            commissioningTime = commissioningTime,
            beforeWriteOutputDeviceProperties = beforeWriteOutputDeviceProperties,
            beforeWriteSetDeviceValues = beforeWriteSetDeviceValues,
            configureSections = configureSections,
            reviewSections = reviewSections
    )

    fun setActivateDevice(parameter: DisplayParameter) = apply { this.activateDevice = parameter }
    fun setActivateDeviceValue(value: Any) = apply { this.activateDeviceValue = value }
    fun setBeforeWriteOutputDeviceProperties(outputProperties: Set<String>) = apply {
        this.beforeWriteOutputDeviceProperties = outputProperties
    }
    fun setBeforeWriteSetDeviceValues(javaScriptFunction: JavaScriptFunction) = apply {
        this.beforeWriteSetDeviceValues = javaScriptFunction
    }
    fun setCommissioningTime(parameter: DisplayParameter) = apply { this.commissioningTime = parameter }
    fun setConfigureSections(configureSections: List<Section>) = apply { this.configureSections = configureSections }
    fun setMidDeviceCheckParameter(parameter: DisplayParameter) =
            apply { this.midDeviceCheckParameter = parameter }
    fun setMidDeviceCheckParameterIsMidDeviceValue(value: Any) = apply {
        this.midDeviceCheckParameterIsMidDeviceValue = value
    }
    fun setMidLockedCheckParameter(parameter: DisplayParameter) =
            apply { this.midLockedCheckParameter = parameter }
    fun setMidLockedCheckParameterActivatedValue(value: Any) = apply {
        this.midLockedCheckParameterActivatedValue = value
    }
    fun setReviewSections(reviewSections: List<Section>) = apply { this.reviewSections = reviewSections }
    fun setTimerDuration(duration: Long) = apply { this.timerDuration = duration }
}
