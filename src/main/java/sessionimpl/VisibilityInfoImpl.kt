/*
 * Caches a visibility flag per section and per parameter. Flags are filled on the first query or
 * by refresh, which walks every screen and section of the session's UI profile.
 * onPropertiesChanged re-evaluates only elements whose isVisible script reads a changed property
 * and posts the flags that flip. setDeviceSession must come before refresh, a change or a query,
 * because each evaluation reads the session.
 */
package sessionimpl

import app.binding.ValueChange
import binding.ConfigurationBinding
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.ergon.android.util.Logger2
import javascript.JavaScriptException
import javascript.JavaScriptExecutor
import javascript.JavaScriptInputMapPreparation
import session.DeviceSession
import session.VisibilityInfo

/**
 * Works out which sections and parameters of a session are shown: those whose isVisible script is
 * absent or returns true for the edited configuration. A change of visibility is posted on the
 * binding as a ValueChange<Boolean> under [VISIBILITY_PREFIX] + the section title's name or the
 * parameter name.
 */
class VisibilityInfoImpl(
    private val javaScriptExecutor: JavaScriptExecutor,
    private val javaScriptInputMapPreparation: JavaScriptInputMapPreparation
) : VisibilityInfo {

    private lateinit var session: DeviceSession
    private var binding: ConfigurationBinding? = null
    private var expertMode = false
    private var displayedParameters: Set<DisplayParameter> = emptySet()
    /**
     * Only Boolean values are stored, so a null from put means the element had not been evaluated
     * before.
     */
    private val sectionVisibility = HashMap<Section, Boolean>()
    private val parameterVisibility = HashMap<DisplayParameter, Boolean>()

    override fun setDeviceSession(session: DeviceSession) {
        this.session = session
    }

    fun setBinding(binding: ConfigurationBinding) {
        this.binding = binding
    }

    override fun refresh() {
        // Clearing first makes update see no old value, so a refresh recomputes everything without
        // posting changes.
        sectionVisibility.clear()
        parameterVisibility.clear()
        for (screen in session.uiProfile.screens) {
            for (section in screen.sections) {
                // Each section is evaluated before its parameters, and both are cached regardless
                // of the section's result.
                update(section)
                section.parameters.forEach { update(it) }
            }
        }
    }

    /** Re-evaluates the scripts that read one of the changed properties. */
    override fun onPropertiesChanged(properties: Set<DeviceProperty>) {
        val names = properties.map { it.getName() }
        for (screen in session.uiProfile.screens) {
            for (section in screen.sections) {
                // A section and its parameters are checked independently. A parameter whose script
                // reads a changed property is re-evaluated even when its section's script does
                // not.
                if (usesAny(section.isVisible(), names)) update(section)
                section.parameters.filter { usesAny(it.isVisible(), names) }.forEach { update(it) }
            }
        }
    }

    override fun setDisplayedParameters(parameters: Set<DisplayParameter>) {
        displayedParameters = parameters
    }

    override fun setExpertMode(expertModeEnabled: Boolean) {
        expertMode = expertModeEnabled
    }

    /**
     * getOrPut evaluates the script only on the first query. The value then stays until refresh or
     * a change to a property the script reads.
     */
    override fun isSectionVisible(section: Section): Boolean =
        sectionVisibility.getOrPut(section) { evaluate(section.isVisible()) }

    override fun isParameterVisible(parameter: DisplayParameter): Boolean =
        parameterVisibility.getOrPut(parameter) { evaluate(parameter.isVisible()) }

    /**
     * An element without a script is never re-evaluated on a change, and it stays visible.
     */
    private fun usesAny(function: JavaScriptFunction?, names: List<String>) =
        function != null && function.getSubsetOfVariablesUsedInFunction(names).isNotEmpty()

    private fun update(section: Section) {
        val visible = evaluate(section.isVisible())
        val old = sectionVisibility.put(section, visible)
        // No old value means this is the first evaluation, which is stored silently. For example,
        // a cached true section that now evaluates to false posts Visibility. plus its title name,
        // from true to false.
        if (old != null && old != visible) post(section.title?.name, old, visible)
    }

    private fun update(parameter: DisplayParameter) {
        val visible = evaluate(parameter.isVisible())
        val old = parameterVisibility.put(parameter, visible)
        if (old != null && old != visible) post(parameter.name, old, visible)
    }

    private fun post(name: String?, old: Boolean, visible: Boolean) {
        // Nothing is posted without a name or a binding, but the new flag is already cached.
        if (name != null) binding?.post(ValueChange.create(this, VISIBILITY_PREFIX + name, old, visible))
    }

    /** A script that fails leaves the element visible. */
    private fun evaluate(function: JavaScriptFunction?): Boolean {
        if (function == null) return true
        return try {
            val inputs = javaScriptInputMapPreparation.prepareInputMap(session.deviceProfile.properties, session.editedConfiguration)
            // Only an explicit false hides the element. A null result counts as visible, just as a
            // missing script does.
            javaScriptExecutor.execute(inputs, function, java.lang.Boolean::class.java) != false
        } catch (e: JavaScriptException) {
            log.warn(e, "isVisible script failed: %s", function.script)
            true
        }
    }

    companion object {
        const val VISIBILITY_PREFIX = "Visibility."
        private val log = Logger2.LogTag(VisibilityInfoImpl::class.java)
    }
}
