/*
 * Pairs template metadata with an untyped data payload to form the body of a MID report request.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model

import com.google.gson.annotations.SerializedName

data class MidTemplateData(
    @SerializedName("metadata") val metadata: TemplateMetadata,
    @SerializedName("data") val data: kotlin.Any
)
