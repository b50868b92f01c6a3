/*
 * Lists the three support states a version check can return. Gson maps each JSON string to a
 * constant through SerializedName.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model

import com.google.gson.annotations.SerializedName

/**
 * 
 * Values: SUPPORTED,DEPRECATED,OUTDATED
 */
enum class AppVersionSupportStatusV1(private val value: String) {

    @SerializedName("SUPPORTED") SUPPORTED("SUPPORTED"),
    @SerializedName("DEPRECATED") DEPRECATED("DEPRECATED"),
    @SerializedName("OUTDATED") OUTDATED("OUTDATED");

    companion object;

    /**
     * Returns the same string that Gson reads and writes for the constant.
     */
    override fun toString(): String {
        return value
    }
}
