/*
 * Holds the template id, language and timezone that are sent as the metadata of a MID report
 * request, and gives value equality over all three.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model

import com.google.gson.annotations.SerializedName

/**
 * The properties are private, so after construction only Gson (through reflection), equals,
 * hashCode and toString read them.
 */
class TemplateMetadata(@SerializedName("templateId") private val templateId: String,
                       @SerializedName("language") private val language: String,
                       @SerializedName("timezone") private val timezone: String)
{
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj !is TemplateMetadata) {
            return false
        }
        if (templateId != obj.templateId) {
            return false
        }
        if (language != obj.language) {
            return false
        }
        if (timezone != obj.timezone) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Folds the three string hashes in declaration order, multiplying by 31 before each
        // addition, so equal metadata gives equal hashes.
        var result = templateId.hashCode()
        result = 31 * result + (language.hashCode())
        result = 31 * result + (timezone.hashCode())
        return result
    }

    override fun toString(): String {
        return "TemplateMetadata(templateId=$templateId, language=$language, timezone=$timezone)"
    }

}
