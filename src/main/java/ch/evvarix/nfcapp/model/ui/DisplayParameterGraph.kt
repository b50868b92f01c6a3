/*
 * Works out which editable display parameters of a UI profile are linked because they share device
 * properties, and which device properties must be equal between source and target. All work runs
 * in init, in a fixed order. First each editable parameter is indexed to its device properties.
 * Then, unless the workflow configuration lists the groups and properties itself, the index is
 * inverted, overlapping parameter sets are merged into groups and read-only properties are
 * collected. Last, the groups become a per-parameter neighbour map, so the public results are
 * complete once construction returns.
 */
package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import configuration.DeviceConfiguration2
import releasecode.ReleaseCodeRegistry

class DisplayParameterGraph(private val uiProfile: UiProfile,
                            val configuration: DeviceConfiguration2,
                            releaseCodeRegistry: ReleaseCodeRegistry
) {

    enum class AnalysisMode {
        AUTOMATICALLY,
        MANUAL,
    }

    /**
     * MANUAL only when the workflow configuration supplies explicit groups; the groups are then
     * taken as given instead of being derived from shared properties.
     */
    private val groupAnalysisMode = if (uiProfile.simpleCommissioningWorkflowConfiguration?.displayParameterGroups != null) AnalysisMode.MANUAL else AnalysisMode.AUTOMATICALLY
    private val readOnlyDeviceParametersAnalysisMode = if (uiProfile.simpleCommissioningWorkflowConfiguration?.devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget != null) AnalysisMode.MANUAL else AnalysisMode.AUTOMATICALLY

    /**
     * Since && binds tighter than ||, a WITH_RELEASE_CODE parameter passes only when the registry
     * reports this configuration as released, and a resettable parameter passes whatever its
     * editable value.
     */
    private val editableParameterFilter: (DisplayParameter) -> Boolean =
        { parameter ->
            parameter.editable == DisplayParameter.Editable.YES ||
                    parameter.editable == DisplayParameter.Editable.WITH_RELEASE_CODE && releaseCodeRegistry.isReleased(configuration) ||
                    parameter.isResettable
        }

    /**
     * Maps a parameter to every device property it reads or whose value drives its own or its
     * section's visibility, joined over all sections it appears in.
     */
    private val displayParameterToDeviceProperties = HashMap<DisplayParameter, Set<DeviceProperty>>()
    /**
     * Inverse of the index, filled only when a mode is automatic; its sets are grown in place
     * while groups are merged.
     */
    private val deviceProperties = HashMap<DeviceProperty, HashSet<DisplayParameter>>()
    /**
     * Maps each indexed parameter to the other members of every group it belongs to, never to
     * itself; a parameter outside all groups maps to an empty set.
     */
    val displayParameterConnections: Map<DisplayParameter, Set<DisplayParameter>>

    private val excludeDisplayParameters: Set<DisplayParameter>? = uiProfile.simpleCommissioningWorkflowConfiguration?.excludeDisplayParameters
    private var explicitDisplayParameterGroups = emptySet<Set<DisplayParameter>>()
    var enforcedEqualProperties: MutableSet<DeviceProperty> = HashSet()
        private set

    private val deviceProfile: DeviceProfile = configuration.profile

    /**
     * The index must exist before groups or connections are built, and explicit loading runs
     * first, so the automatic analysis only fills in what the configuration leaves out.
     */
    init {

        indexDisplayParameters()

        if (groupAnalysisMode == AnalysisMode.MANUAL) {
            loadDisplayParameterGroupsExplicitly()
        }

        if (readOnlyDeviceParametersAnalysisMode == AnalysisMode.MANUAL) {
            loadReadOnlyDeviceParametersExplicitly()
        }

        // With manual groups but automatic read-only analysis this still runs, but
        // generateConnectionGroups then only collects read-only properties and keeps the explicit
        // groups.
        if (groupAnalysisMode == AnalysisMode.AUTOMATICALLY || readOnlyDeviceParametersAnalysisMode == AnalysisMode.AUTOMATICALLY) {
            generateDeviceToDisplayParameterMap()
            generateConnectionGroups(groupAnalysisMode, readOnlyDeviceParametersAnalysisMode)
        }

        displayParameterConnections = generateDisplayParametersConnections()
    }

    private fun mapDevicePropertyToDisplayParameter(displayParameter: DisplayParameter, deviceProperty: DeviceProperty) {
        deviceProperties.getOrPut(deviceProperty) { HashSet() }
            .add(displayParameter)
    }

    private fun generateConnectionGroups(groupAnalysisMode: AnalysisMode,
                                         readOnlyDeviceParametersAnalysisMode: AnalysisMode) {
        val groups = LinkedHashSet<MutableSet<DisplayParameter>>()

        deviceProperties.forEach { (deviceProperty, displayParameters) ->
            if (deviceProperty.isReadOnly() && readOnlyDeviceParametersAnalysisMode == AnalysisMode.AUTOMATICALLY) {
                enforcedEqualProperties.add(deviceProperty)
            }
            // Example: property A maps to {p1,p2}, B to {p2,p3}, C to {p4}. After A the groups are
            // {p1,p2}; B overlaps, so they merge into {p1,p2,p3}; C stays {p4}.
            if (groupAnalysisMode != AnalysisMode.MANUAL) {
                // Merge all existing groups sharing a display parameter with this property's parameters
                val groupsToJoin = mutableListOf<MutableSet<DisplayParameter>>()
                groups.forEach { group ->
                    if (displayParameters.intersect(group).isNotEmpty())
                        groupsToJoin += group
                }

                groupsToJoin.forEach { group ->
                    displayParameters.addAll(group)
                    groups -= group
                }

                // The property's own set, now holding the merged members, replaces every group it
                // absorbed, so the groups stay pairwise disjoint.
                groups += displayParameters
            }
        }

        if (groupAnalysisMode == AnalysisMode.AUTOMATICALLY) {
            explicitDisplayParameterGroups = groups
                .map { it.toSet() }
                .toSet()
        }
    }

    private fun generateDisplayParametersConnections(): Map<DisplayParameter, Set<DisplayParameter>> {
        // Every indexed parameter starts with an empty set, so a parameter that belongs to no
        // group still appears as a key.
        val displayParameterConnections: MutableMap<DisplayParameter, HashSet<DisplayParameter>> = displayParameterToDeviceProperties.keys.associateWithTo(LinkedHashMap()) { HashSet() }

        // A group member that was never indexed, because it is not editable or is excluded, has no
        // entry and is skipped by the safe call. A parameter in several explicit groups collects
        // the union of their members.
        explicitDisplayParameterGroups.forEach { connectedParameters ->
            connectedParameters.forEach { displayParameter ->
                displayParameterConnections[displayParameter]?.addAll(
                        connectedParameters.filter { it != displayParameter }
                )
            }
        }

        return displayParameterConnections
    }

    private fun getRelatedDeviceProperties(displayParameter: DisplayParameter): Set<DeviceProperty> {

        // Buttons, texts and warnings get no properties of their own, but the caller still adds
        // the section's visibility properties.
        if (displayParameter.displayType == DisplayParameter.DisplayType.BUTTON
                || displayParameter.displayType == DisplayParameter.DisplayType.TEXT
                || displayParameter.displayType == DisplayParameter.DisplayType.WARNING) {

            return emptySet()
        }

        // Without explicit inputs, the parameter is tied to the device property of the same name,
        // if the profile has one.
        val inputProperties = if (displayParameter.inputDeviceProperties.isEmpty()) {
            setOfNotNull(deviceProfile.getPropertyByName(displayParameter.name))
        } else {
            displayParameter.inputDeviceProperties
        }

        // Properties read by the visibility function also count, so a parameter whose visibility
        // depends on another parameter's property joins that parameter's group.
        val usedProperties = getUsedDeviceProperties(displayParameter.isVisible())

        return inputProperties + usedProperties
    }

    private fun getDeviceProperties(section: Section): Set<DeviceProperty> {
        return getUsedDeviceProperties(section.isVisible())
    }

    private fun indexDisplayParameters() {
        uiProfile.screens.forEach { screen ->
            screen.sections.forEach { section ->

                val sectionProperties = getDeviceProperties(section)

                // Parameters that fail the editability filter or are excluded never enter the
                // index and so get no connections.
                section.parameters
                        .filter(editableParameterFilter)
                        .filterNot { (excludeDisplayParameters ?: emptySet()).contains(it) }
                        .forEach { displayParameter ->

                            val deviceProperties = getRelatedDeviceProperties(displayParameter) + sectionProperties

                            // A parameter listed in several sections collects the union of its
                            // property sets instead of keeping only the last one.
                            displayParameterToDeviceProperties.merge(displayParameter, deviceProperties, Set<DeviceProperty>::union)
                        }
            }
        }
    }

    private fun generateDeviceToDisplayParameterMap() {
        displayParameterToDeviceProperties.forEach { (displayParameter, deviceProperties) ->
            deviceProperties.forEach { deviceProperty ->
                mapDevicePropertyToDisplayParameter(displayParameter, deviceProperty)
            }
        }
    }

    private fun loadDisplayParameterGroupsExplicitly() {
        explicitDisplayParameterGroups = uiProfile.simpleCommissioningWorkflowConfiguration?.displayParameterGroups
                ?.map { it.toSet() }
                ?.toSet()
                ?: emptySet()
    }

    /**
     * Names that the device profile does not resolve are dropped.
     */
    private fun loadReadOnlyDeviceParametersExplicitly() {
        enforcedEqualProperties =
                uiProfile.simpleCommissioningWorkflowConfiguration?.devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget
                        ?.mapNotNull(deviceProfile::getPropertyByName)
                        ?.toMutableSet()
                        ?: HashSet()
    }

    /**
     * Returns the device properties whose names occur among the function's variables; a missing
     * function adds nothing.
     */
    private fun getUsedDeviceProperties(javaScriptFunction: JavaScriptFunction?): Set<DeviceProperty> {
        return if (javaScriptFunction == null) {
            emptySet()
        } else {
            javaScriptFunction.determineUsedVariables()
                    .mapNotNull(deviceProfile::getPropertyByName)
                    .toSet()
        }
    }
}
