/*
 * Holds the id and type of a report as Gson fills them from the service's JSON. Equality and
 * hashing use both fields.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model

import com.google.gson.annotations.SerializedName

class ReportIdentificationDto {
    /**
     * Gson sets these lateinit fields after construction. If the JSON lacked one, reading it, or
     * calling equals, hashCode or toString, throws UninitializedPropertyAccessException.
     */
    @SerializedName("id")
    lateinit var id: String
    @SerializedName("reportType")
    lateinit var reportType: ReportType

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj !is ReportIdentificationDto) {
            return false
        }
        if (reportType != obj.reportType) {
            return false
        }
        if (id != obj.id) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Computes 31 * hash(reportType) + hash(id), from the same two fields that equals
        // compares.
        var result = reportType.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReportIdentificationDto(reportType=$reportType, id=$id)"
    }

}
