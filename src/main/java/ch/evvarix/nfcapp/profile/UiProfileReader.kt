/*
 * Builds a UiProfile from a YAML UI profile and its imports while holding the lock of the shared
 * UiRegistry. First the registry is cleared. Then each imported file and after it the profile
 * itself gets a key check, and its definitions are read, with one registry commit per file. After
 * that the profile's screens and configurations are set on the builder. Finally, parameters that
 * appear only inside screen sections are added. Every node is read with the device profile and the
 * registry attached as reader attributes, so the deserializers can reach both.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.CalibrationConfiguration
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.DalroDorCommissioningConfiguration
import ch.evvarix.nfcapp.model.ui.DigitalOwnershipWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.QuataDorConfiguration
import ch.evvarix.nfcapp.model.ui.ResetAndRestartConfiguration
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.SimpleCommissioningWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.model.ui.UiRegistry
import ch.evvarix.nfcapp.model.ui.ZalveNixConfiguration
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectReader
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.io.IOException
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Reads the UI profile (YAML) of a device profile: the file named like the device profile with
 * ".yaml". Its keys:
 * `name`, `imports` (files whose `strings`, `parameters` and `configurableWorkflows` it may use),
 * `strings`, `parameters`, `configurableWorkflows`, `screens`, `releaseCodeModules`,
 * `configurableMenuOption`, `simpleCommissioningWorkflowConfiguration`, `quataDorConfiguration`,
 * `zalveNixConfiguration`, `dalroDorCommissioningConfiguration`, `resetAndRestartConfiguration`,
 * `calibrationConfiguration`.
 * A parameter is defined by a mapping and referred to by its name; every definition goes into the
 * registry, which records names defined in more than one file.
 */
class UiProfileReader(
    mapper: YAMLMapper,
    private val loader: FileLoader,
    private val repository: ProfileRepository,
    private val registry: UiRegistry
) {
    /**
     * A copy of the given mapper, so registering the Kotlin module here leaves the mapper passed
     * in unchanged.
     */
    private val mapper: YAMLMapper = mapper.copy().apply { registerModule(KotlinModule.Builder().build()) }

    /**
     * @throws IOException if a file cannot be read or does not match the format
     */
    @Throws(IOException::class)
    fun read(deviceProfile: DeviceProfile): UiProfile = synchronized(registry) {
        // The registry is one object per reader and must start empty for each profile.
        // Synchronizing on it keeps two concurrent reads from mixing their definitions.
        registry.clear()
        val fileName = repository.uiProfileFile(deviceProfile)
        val reader = mapper.reader()
            .withAttribute(DisplayParameter.ATTRIBUTE_DEVICE_PROFILE, deviceProfile)
            .withAttribute(DisplayParameter.ATTRIBUTE_REGISTRY, registry)
        val root = readTree(deviceProfile, fileName)
        // path never returns null. A missing or null "name" gives the device profile id as the
        // default.
        val builder = UiProfile.Builder(deviceProfile).setName(root.path("name").asText(deviceProfile.id))
        val strings = mutableListOf<TranslatedString>()
        // This is an identity set, so the same DisplayParameter object met again, e.g. in a
        // section after being defined, is counted once. Two equal but distinct objects are both
        // kept. orderedParameters keeps the order in which each was first seen.
        val parameters = Collections.newSetFromMap(IdentityHashMap<DisplayParameter, Boolean>())
        val orderedParameters = mutableListOf<DisplayParameter>()
        val workflows = mutableListOf<ConfigurableWorkflowConfiguration>()

        // Shared by the import files and the profile. Strings and workflows are registered as they
        // are read, and parameters are only collected.
        fun readDefinitions(node: ObjectNode, file: String) {
            node.get("strings")?.let { list ->
                reader.forType(object : TypeReference<List<TranslatedString>>() {}).readValue<List<TranslatedString>>(list).forEach {
                    registry.addString(it)
                    strings.add(it)
                }
            }
            node.get("parameters")?.let { list ->
                reader.forType(object : TypeReference<List<DisplayParameter>>() {}).readValue<List<DisplayParameter>>(list).forEach {
                    if (parameters.add(it)) orderedParameters.add(it)
                }
            }
            node.get("configurableWorkflows")?.let { list ->
                reader.forType(object : TypeReference<List<ConfigurableWorkflowConfiguration>>() {})
                    .readValue<List<ConfigurableWorkflowConfiguration>>(list).forEach {
                        registry.addWorkflow(it)
                        workflows.add(it)
                    }
            }
            // Committing after each file ties the definitions just read to that file, so the
            // registry can tell which names are defined in more than one file.
            registry.commit(file)
        }

        // Imports are handled in listed order before the profile's own definitions. They are not
        // followed further: an import file that has "imports" fails checkKeys, since IMPORT_KEYS
        // lacks that key.
        root.get("imports")?.forEach { import ->
            val importFile = import.asText()
            val importRoot = readTree(deviceProfile, importFile)
            checkKeys(importRoot, importFile, IMPORT_KEYS)
            readDefinitions(importRoot, importFile)
        }
        // The profile's keys are checked only after all imports have been read, so a bad import is
        // reported before an unknown key in the profile.
        checkKeys(root, fileName, PROFILE_KEYS)
        readDefinitions(root, fileName)

        root.get("screens")?.let {
            builder.setScreens(reader.forType(object : TypeReference<List<Screen>>() {}).readValue<List<Screen>>(it))
        }
        // Each list element is added by its text, in file order.
        root.get("releaseCodeModules")?.forEach { builder.addReleaseCodeModule(it.asText()) }
        root.get("configurableMenuOption")?.let { builder.setConfigurableMenuOption(reader.readValue(it, Screen::class.java)) }
        root.get("simpleCommissioningWorkflowConfiguration")?.let {
            builder.setSimpleCommissioningWorkflowConfiguration(reader.readValue(it, SimpleCommissioningWorkflowConfiguration::class.java))
        }
        root.get("quataDorConfiguration")?.let { builder.setQuataDorConfiguration(reader.readValue(it, QuataDorConfiguration::class.java)) }
        root.get("zalveNixConfiguration")?.let { builder.setZalveNixConfiguration(reader.readValue(it, ZalveNixConfiguration::class.java)) }
        root.get("dalroDorCommissioningConfiguration")?.let {
            builder.setDalroDorCommissioningConfiguration(reader.readValue(it, DalroDorCommissioningConfiguration::class.java))
        }
        root.get("resetAndRestartConfiguration")?.let {
            builder.setResetAndRestartConfiguration(reader.readValue(it, ResetAndRestartConfiguration::class.java))
        }
        root.get("calibrationConfiguration")?.let {
            builder.setCalibrationConfiguration(reader.readValue(it, CalibrationConfiguration::class.java))
        }
        root.get("digitalOwnershipWorkflowConfiguration")?.let {
            builder.setDigitalOwnershipWorkflowConfiguration(reader.readValue(it, DigitalOwnershipWorkflowConfiguration::class.java))
        }
        // Parameters defined inside sections belong to the profile as well.
        val screens = builder.build().screens + listOfNotNull(builder.build().configurableMenuOption)
        // Builds once to read back the screens and the optional menu option, and collects the
        // parameters of all their sections. A parameter already collected from a "parameters" list
        // as the same object is skipped, so it keeps its earlier position.
        screens.flatMap { it.sections }.flatMap { it.parameters }.forEach {
            if (parameters.add(it)) orderedParameters.add(it)
        }
        builder.setStrings(strings)
            .addParameters(orderedParameters)
            .setConfigurableWorkflows(workflows)
            .build()
    }

    private fun readTree(deviceProfile: DeviceProfile, file: String): ObjectNode {
        // The stream is closed before the checks below. An empty file, or a top level that is a
        // list or scalar, fails with IOException.
        val tree: JsonNode = repository.openFile(deviceProfile, file).use { mapper.readTree(it) }
            ?: throw IOException("UI profile '$file' is empty")
        return tree as? ObjectNode ?: throw IOException("UI profile '$file' is not a mapping")
    }

    private fun checkKeys(node: ObjectNode, file: String, allowed: Set<String>) {
        // Stops at the first key not in the allowed set, and names that key and the file in the
        // message.
        node.fieldNames().forEach {
            if (it !in allowed) throw IOException("UI profile '$file' has unknown key '$it'")
        }
    }

    /**
     * Reads one node as the given class with the reader's attributes. This is used for
     * single-object sections, while list sections use TypeReference.
     */
    private fun <T> ObjectReader.readValue(node: JsonNode, type: Class<T>): T = forType(type).readValue(node)

    companion object {
        // Import files may only define these shared sections.
        private val IMPORT_KEYS = setOf("strings", "parameters", "configurableWorkflows")
        // A new top-level section needs its key here as well as handling in read. Without the key
        // the file is rejected. Without the handling the section is silently ignored.
        private val PROFILE_KEYS = IMPORT_KEYS + setOf(
            "name", "imports", "screens", "releaseCodeModules", "configurableMenuOption",
            "simpleCommissioningWorkflowConfiguration", "quataDorConfiguration", "zalveNixConfiguration",
            "dalroDorCommissioningConfiguration", "resetAndRestartConfiguration", "calibrationConfiguration",
            "digitalOwnershipWorkflowConfiguration"
        )
    }
}
