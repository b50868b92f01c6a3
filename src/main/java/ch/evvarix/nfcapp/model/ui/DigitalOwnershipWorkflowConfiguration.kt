package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The digital ownership workflow of a UI profile: the workflow that transfers the ownership through
 * the device itself (continued from the no-connection screen), and the function that says whether
 * that continue button shows (no function: always).
 */
class DigitalOwnershipWorkflowConfiguration @JsonCreator constructor(
    @JsonProperty("digitalOwnershipViaDeviceWorkflowName") val digitalOwnershipViaDeviceWorkflowName: String? = null,
    @JsonProperty("isContinueButtonVisible") private val continueButtonVisible: JavaScriptFunction? = null,
) {
    fun isContinueButtonVisible(): JavaScriptFunction? = continueButtonVisible
}
