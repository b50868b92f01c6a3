/*
 * Answers questions about the connected device from its profile and current display values, and
 * builds report data for a chosen template. Each device check takes a parameter definition and an
 * expected value from activationConfiguration and compares them, through matchesParameter, with
 * the current display value from configurationUi. selectedTemplate must be set before
 * findContentDefinition, buildReportData or buildEnumOptions, because all of them dereference it
 * with !!; clearTemplate resets it.
 */
package app.mid

import android.content.res.Resources
import ch.evvarix.nfcapp.cloud.ReportTemplateData
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.QuataDorConfiguration
import ch.evvarix.nfcapp.model.ui.ZalveNixConfiguration
import ch.evvarix.nfcapp.model.ui.ZalveNixTemplate
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.UnitConverter
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi
import java.math.BigDecimal

data class MidModel(
    private val configurationUi: ConfigurationUi,
    private val unitConverter: UnitConverter,
    private val fullUiProfile: UiProfile,
    var selectedTemplate: ZalveNixTemplate? = null,
    private val resources: Resources
) {
    companion object

    val activationConfiguration : QuataDorConfiguration = fullUiProfile.quataDorConfiguration
    val reportConfiguration : ZalveNixConfiguration = fullUiProfile.zalveNixConfiguration

    val uiProfile : UiProfile
        get() = fullUiProfile

    val midState : MidState
        get() = if(isMidDevice) MidState.MID else MidState.NON_MID

    /**
     * Throws NoSuchElementException when no content definition has the template's id.
     */
    fun findContentDefinition() = reportConfiguration.contentDefinitions.first { it.id == selectedTemplate!!.contentDefinitionId }

    fun isLocked(): Boolean {
        return matchesParameter(activationConfiguration.midLockedCheckParameter, activationConfiguration.midLockedCheckParameterActivatedValue)
    }

    private val isMidDevice: Boolean
        get() = matchesParameter(activationConfiguration.midDeviceCheckParameter, activationConfiguration.midDeviceCheckParameterIsMidDeviceValue)

    /**
     * ENUM compares the TranslatedString name, STRING uses plain equality, and any other display
     * type never matches. For NUMBER with decimals the expected value must be a Double, and
     * compareTo ignores scale, so 1.50 matches 1.5. Without decimals it must be an Int, and
     * BigDecimal equality also compares scale, so 5 matches only a display value of scale 0. An
     * expected value of the wrong type throws ClassCastException.
     */
    private fun matchesParameter(paramDefinition: DisplayParameter, expectedValue: Any?): Boolean {
        return when (paramDefinition.displayType) {
            DisplayParameter.DisplayType.ENUM -> {
                val translatedValue = configurationUi.getDisplayValue(paramDefinition) as? TranslatedString
                translatedValue != null && translatedValue.name == expectedValue
            }
            DisplayParameter.DisplayType.NUMBER -> {
                if (paramDefinition.getDecimalDigits(unitConverter) > 0)
                    (configurationUi.getDisplayValue(paramDefinition) as? BigDecimal)?.compareTo(BigDecimal.valueOf(expectedValue as Double)) == 0
                else
                    configurationUi.getDisplayValue(paramDefinition) == BigDecimal(expectedValue as Int)
            }
            DisplayParameter.DisplayType.STRING -> {
                configurationUi.getDisplayValue(paramDefinition) == expectedValue as String
            }
            else -> false
        }
    }

    /**
     * Gives one map per enum entry, holding its key, its label in the template's language and
     * whether it is the current display value.
     */
    private fun buildEnumOptions(param: DisplayParameter)
        = param.enumValues.map{ mapOf(
            "value" to it.key,
            "label" to it.value.getTranslation(selectedTemplate!!.language.languageIdentifier),
            "selected" to (it.value == configurationUi.getDisplayValue(param)))
        }.toList()

    fun clearTemplate(){
        selectedTemplate = null
    }

    private fun buildImageList(images: List<ZalveNixImage>) : Any =
        buildList(images.size) {
            images.forEach {
                add(mapOf(
                    "comment" to it.comment,
                    "image" to it.base64EncodedImage,
                    "width" to it.width,
                    "height" to it.height
                ))
            }
        }

    /**
     * Parameter mappings are added after the images, so a mapping key named installationImages
     * replaces the image list. NUMBER values may be null, while other non-enum values fall back to
     * an empty string through currentValue.
     */
    fun buildReportData(images: List<ZalveNixImage>): ReportTemplateData {
        val language = selectedTemplate!!.language
        val id = selectedTemplate!!.id

        var templateData = mapOf<String, Any?>()
        if (images.isNotEmpty())
            templateData = templateData.plus("installationImages" to buildImageList(images))

        templateData = templateData.plus(findContentDefinition().parameterMapping.mapValues {
            with(it.value) {
                when (displayType) {
                    DisplayParameter.DisplayType.ENUM -> buildEnumOptions(this)
                    DisplayParameter.DisplayType.NUMBER -> configurationUi.getDisplayValue(this)
                    else -> currentValue(this)
                }
            }
        })

        return ReportTemplateData(id, language, templateData)
    }

    private fun currentValue(param: DisplayParameter): Any = configurationUi.getDisplayValue(param)?: ""

}
