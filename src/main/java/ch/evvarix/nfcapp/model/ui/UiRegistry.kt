/*
 * Collects named strings, display parameters and workflows and finds them by name. Adds only queue
 * items; commit tags them with a source file and merges them. The first definition of a name is
 * kept, and later ones are only noted in the sources maps. Lookups check merged entries before
 * queued ones. Clear empties everything and then adds the built-in unit strings. Public methods
 * are synchronized on the instance.
 */
package ch.evvarix.nfcapp.model.ui

class UiRegistry(
    private val unitTranslationProvider: UnitStrings
) {
    /**
     * Pairs a registered object with the source it came from, used when reporting duplicates.
     */
    data class RegistryData<out T>(
        val obj: T,
        val source: String
    )

    /**
     * Committed entries keyed by name; the first source to define a name keeps it.
     */
    private val stringsByName = hashMapOf<String, RegistryData<TranslatedString>>()
    private val parametersByName = hashMapOf<String, RegistryData<DisplayParameter>>()
    private val workflowsByName = hashMapOf<String, RegistryData<ConfigurableWorkflowConfiguration>>()

    // name -> all sources that defined it, filled only for names defined more than once
    private val stringSources = hashMapOf<String, MutableList<String>>()
    private val parameterSources = hashMapOf<String, MutableList<String>>()
    private val workflowSources = hashMapOf<String, MutableList<String>>()

    private val pendingStrings = mutableListOf<TranslatedString>()
    private val pendingParameters = mutableListOf<DisplayParameter>()
    private val pendingWorkflows = mutableListOf<ConfigurableWorkflowConfiguration>()

    private fun mergeParameters(fileName: String) {
        pendingParameters.forEach { parameter ->
            val name = parameter.name
            // An existing name keeps its entry and the new file only goes into the sources map.
            // Duplicates within one commit are caught too, since the map is updated while walking
            // the list. Two same-named items from a.json give the sources [a.json, a.json].
            if (parametersByName.containsKey(name)) {
                val original = parametersByName[name!!]!!
                recordDuplicate(name, fileName, original.source, parameterSources)
            } else {
                parametersByName[name!!] = RegistryData(parameter, fileName)
            }
        }
    }

    private fun mergeStrings(fileName: String) {
        pendingStrings.forEach { string ->
            val name = string.name ?: return@forEach
            if (stringsByName.containsKey(name)) {
                val original = stringsByName[name]!!
                recordDuplicate(name, fileName, original.source, stringSources)
            } else {
                stringsByName[name] = RegistryData(string, fileName)
            }
        }
    }

    private fun mergeWorkflows(fileName: String) {
        pendingWorkflows.forEach { workflow ->
            val name = workflow.name
            if (workflowsByName.containsKey(name)) {
                val original = workflowsByName[name]!!
                recordDuplicate(name, fileName, original.source, workflowSources)
            } else {
                workflowsByName[name] = RegistryData(workflow, fileName)
            }
        }
    }

    /**
     * Called only from clear, after the maps are emptied, so unit strings come first. A file
     * defining the same name is recorded as a duplicate of "built in unit".
     */
    private fun addBuiltInUnits() {
        val translatedUnitStrings = unitTranslationProvider.getAllTranslatedStrings()
        translatedUnitStrings.forEach {
            val name = it.name!!
            stringsByName[name] = RegistryData(it, "built in unit")
        }
    }

    /**
     * The first duplicate starts the list with both the original and the new source; later ones
     * only append. A name in a.json, then b.json, then c.json gives [a.json, b.json, c.json].
     */
    private fun recordDuplicate(
        name: String,
        newSource: String,
        originalSource: String,
        duplicateList: MutableMap<String, MutableList<String>>
    ) {
        if (duplicateList.containsKey(name)) {
            duplicateList[name]!!.add(newSource)
        } else {
            duplicateList[name] = mutableListOf(originalSource, newSource)
        }
    }

    @Synchronized
    fun addParameter(parameter: DisplayParameter) {
        pendingParameters.add(parameter)
    }

    @Synchronized
    fun addString(string: TranslatedString) {
        pendingStrings.add(string)
    }

    @Synchronized
    fun addWorkflow(workflow: ConfigurableWorkflowConfiguration) {
        pendingWorkflows.add(workflow)
    }

    @Synchronized
    fun clear() {
        stringsByName.clear()
        parametersByName.clear()
        workflowsByName.clear()

        stringSources.clear()
        parameterSources.clear()
        workflowSources.clear()

        pendingStrings.clear()
        pendingParameters.clear()
        pendingWorkflows.clear()

        addBuiltInUnits()
    }

    /**
     * A committed entry wins; otherwise the first queued item of that name is returned, so items
     * are visible before commit.
     */
    @Synchronized
    fun findWorkflow(name: String): ConfigurableWorkflowConfiguration? =
        workflowsByName[name]?.obj ?: pendingWorkflows.find { it.name == name }

    /**
     * The lists are copied, so callers can't change the registry's record.
     */
    @Synchronized
    fun getWorkflowSources(): Map<String, List<String>> = workflowSources.mapValues { it.value.toList() }

    @Synchronized
    fun findParameter(name: String): DisplayParameter? =
        parametersByName[name]?.obj ?: pendingParameters.find { it.name == name }

    @Synchronized
    fun getParameterSources(): Map<String, List<String>> = parameterSources.mapValues { it.value.toList() }

    @Synchronized
    fun findString(name: String): TranslatedString? =
        stringsByName[name]?.obj ?: pendingStrings.find { it.name == name }

    @Synchronized
    fun getStringSources(): Map<String, List<String>> = stringSources.mapValues { it.value.toList() }

    // Moves everything added since the last commit into the registry under the given source file.
    @Synchronized
    fun commit(fileName: String) {
        mergeStrings(fileName)
        mergeParameters(fileName)
        mergeWorkflows(fileName)

        // Emptying the queues keeps a later commit from merging these items again under another
        // file name.
        pendingStrings.clear()
        pendingParameters.clear()
        pendingWorkflows.clear()
    }
}
