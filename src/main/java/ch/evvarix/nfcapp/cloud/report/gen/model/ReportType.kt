/*
 * Names the report kinds the service knows. Gson maps the JSON strings to constants, and toString
 * gives the same string for URL paths.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model

import com.google.gson.annotations.SerializedName

/**
 * 
 * Values: MID,PERFORMANCE,CALIBRATION
 */
enum class ReportType(private val value: String) {

    @SerializedName("MID") MID("MID"),
    @SerializedName("PERFORMANCE") PERFORMANCE("PERFORMANCE"),
    @SerializedName("CALIBRATION") CALIBRATION("CALIBRATION");

    companion object;

    override fun toString(): String {
        return value
    }
}
