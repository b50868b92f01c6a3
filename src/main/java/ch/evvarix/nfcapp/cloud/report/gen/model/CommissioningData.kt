/*
 * Holds the JSON body of a commissioning report request. Gson writes each property under its
 * SerializedName key, and units and data are free-form maps.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model

import com.google.gson.annotations.SerializedName

data class CommissioningData(
    @SerializedName("dataprofileId") val dataprofileId: String,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("language") val language: String,
    @SerializedName("timezone") val timezone: String,
    @SerializedName("units") val units: Map<String, String>,
    @SerializedName("data") val data: Map<String, kotlin.Any>
)
