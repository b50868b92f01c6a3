/*
 * Builds a plain-text export of one device configuration, plus a matching subject line. The header
 * holds the installation location, serial number, device type and metadata timestamp. After it
 * comes each screen whose layout is neither DEVICE_VALUES nor ADVANCED_OPERATIONS, with its
 * visible sections and parameter lines. All values come from the DeviceSession held in
 * configurationUiModel and are translated through the context's resources. setConfigurationUiModel
 * must run before buildExportText or exportSubject are read, because the lateinit field is unset
 * until then.
 */
package app.ui.parts

import android.content.Context
import session.DeviceSession
import android.text.Html as TextFormatter
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.profile.UnitConverter
import com.google.common.base.Joiner
import com.google.common.base.MoreObjects
import com.google.common.base.Strings
import java.text.DateFormat

class ConfigurationExporter(private val context: Context, private val unitConverter: UnitConverter) {

    /**
     * Reading this before setConfigurationUiModel throws UninitializedPropertyAccessException.
     */
    private lateinit var configurationUiModel: DeviceSession

    /**
     * Formats the timestamp as a short date and time in the context's configured locale. It
     * returns null when the configuration has no metadata or the metadata has no timestamp.
     */
    private fun formatDate(): String? {
        val timestamp = configurationUiModel.getConfiguration().getMetaData()?.getTimestamp()
        val locale = context.resources.configuration.locale
        return if (timestamp != null) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(timestamp) else null
    }

    /**
     * When the parameter value is a TranslatedString it is resolved to text. Otherwise the raw
     * value is passed through, which is "-" when the UI definition lacks a DeviceType parameter.
     */
    private fun getDeviceType(): Any? {
        val deviceType = getParameterValue("DeviceType")
        return if (deviceType is TranslatedString) deviceType.getTranslation(context.resources) else deviceType
    }

    /**
     * Returns "-" only when the UI definition has no parameter by that name. A parameter that
     * exists can still yield a null display value.
     */
    private fun getParameterValue(displayParameterName: String): Any? {
        val parameter = configurationUiModel.getUiDefinition().getParameter(displayParameterName)
        return if (parameter != null) configurationUiModel.getDisplayValue(parameter) else "-"
    }

    /**
     * The header is four lines followed by a blank line; %n is the platform line separator.
     */
    private fun buildHeader(): String {
        return String.format(
            "%s%n%s%n%s%n%s%n%n",
            getParameterValue("SetDeviceInstallationLocation"),
            getParameterValue("DeviceMpSerialNumber"),
            getDeviceType(),
            formatDate()
        )
    }

    /**
     * Returns null for an untitled section, which JOINER then drops. The index counts every
     * section of the screen, including hidden ones. So a first visible section at index 2 still
     * gets a leading separator, giving separator + "--Title--".
     */
    private fun formatSectionTitle(sectionIndex: Int, section: Section): String? {
        val title = section.title
        return title?.let {
            val res = context.resources
            val newLine = if (sectionIndex > 0) LINE_SEPARATOR else ""
            String.format("%s--%s--", newLine, it.getTranslation(res))
        }
    }

    private fun buildScreenText(screen: Screen): String {
        val builder = StringBuilder()
        // Hidden sections are skipped entirely. Within a section, hidden and BUTTON parameters are
        // filtered out, and mapNotNull drops untitled ones.
        for ((sectionIndex, section) in screen.sections.withIndex()) {
            if (configurationUiModel.getVisibilityFilter().isSectionVisible(section)) {
                val sectionTitle = formatSectionTitle(sectionIndex, section)
                val body = section.parameters
                        .filter { configurationUiModel.getVisibilityFilter().isParameterVisible(it) && it.displayType !== DisplayParameter.DisplayType.BUTTON }
                        .mapNotNull { parameter -> formatParameterLine(parameter) }
                        .joinToString(separator = LINE_SEPARATOR)
                // The trailing "" adds a final separator. For example, title "--A--" and body "x:
                // 1 V" become "--A--", newline, "x: 1 V", newline. A null title is skipped rather
                // than printed.
                builder.append(JOINER.join(sectionTitle, body, ""))
            }
        }
        return builder.toString()
    }

    /**
     * Returns null when the parameter has no title or an empty one. For example, title "Speed",
     * value 5 and unit "rpm" give "Speed: 5 rpm". A null value gives "Speed: - " with the unit
     * left out. A WARNING parameter yields only its title.
     */
    private fun formatParameterLine(parameter: DisplayParameter): String? {
        val resources = context.resources
        val parameterTitle = parameter.displayTitle?.getTranslation(resources) ?: return null
        if (Strings.isNullOrEmpty(parameterTitle)) return null
        var value: Any? = configurationUiModel.getDisplayValue(parameter)
        if (value is TranslatedString) {
            value = value.getTranslation(resources)
        }
        // A parameter without a unit falls back to an empty translation, so no unit text appears.
        val unit = MoreObjects.firstNonNull(unitConverter.getUnit(parameter), TranslatedString.empty()).getTranslation(resources)

        val line = if (parameter.displayType !== DisplayParameter.DisplayType.WARNING)
            String.format("%s: %s %s", parameterTitle, MoreObjects.firstNonNull(value, "-"), if (value == null) "" else unit)
        else
            parameterTitle
        // fromHtml with flags 0 parses any markup in titles or values, and toString keeps only the
        // visible text.
        return TextFormatter.fromHtml(line, 0).toString()
    }

    /**
     * The subject is the configuration_export_subject resource filled with the device type,
     * followed by the formatted timestamp in square brackets.
     */
    val exportSubject: String
        get() {
            val formatDate = formatDate()
            return String.format("%s [%s]", context.getString(R.string.configuration_export_subject, getDeviceType()), formatDate)
        }

    /**
     * The text starts with the header. Screens follow in the order getScreens returns them, each
     * as a "[screen title]" line, its section text and one extra separator.
     */
    fun buildExportText(): String {
        val builder = StringBuilder(buildHeader())
        for (screen in configurationUiModel.getUiDefinition().getScreens()) {
            if (screen.layout != Screen.ScreenLayout.DEVICE_VALUES && screen.layout != Screen.ScreenLayout.ADVANCED_OPERATIONS) {
                val heading = String.format("[%s]%n", context.getString(screen.layout.titleStringId))
                builder.append(heading)
                builder.append(buildScreenText(screen))
                builder.append(LINE_SEPARATOR)
            }
        }
        return builder.toString()
    }

    fun setConfigurationUiModel(configurationUiModel: DeviceSession) {
        this.configurationUiModel = configurationUiModel
    }

    companion object {
        /**
         * Falls back to "\n" when the system property is not set.
         */
        private val LINE_SEPARATOR = System.getProperty("line.separator") ?: "\n"
        /**
         * skipNulls lets section text be joined without printing "null" for untitled sections.
         */
        private val JOINER = Joiner.on(LINE_SEPARATOR).skipNulls()
    }
}
