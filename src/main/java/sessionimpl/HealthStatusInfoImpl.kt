/*
 * Caches one health status per parameter. The cache is filled lazily by getHealthStatus or eagerly
 * by refresh, and onPropertiesChanged re-evaluates only the parameters whose script reads a
 * changed property. setDeviceSession must come before any evaluation. The binding is optional, and
 * without it statuses are cached but never posted.
 */
package sessionimpl

import app.binding.ValueChange
import binding.ConfigurationBinding
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.ergon.android.util.Logger2
import health.HealthStatus
import javascript.JavaScriptException
import javascript.JavaScriptExecutor
import javascript.JavaScriptInputMapPreparation
import session.DeviceSession
import session.HealthStatusInfo

/**
 * Keeps the health status of the parameters that have a healthStatus script: the script returns
 * the name of a [HealthStatus] ("OK", "WARNING", "ERROR") for the edited configuration. A change is
 * posted on the binding as a ValueChange<HealthStatus> under [HEALTH_STATUS_PREFIX] + parameter name.
 */
class HealthStatusInfoImpl(
    private val javaScriptExecutor: JavaScriptExecutor,
    private val javaScriptInputMapPreparation: JavaScriptInputMapPreparation
) : HealthStatusInfo {

    private lateinit var session: DeviceSession
    private var binding: ConfigurationBinding? = null
    /**
     * Null values are stored too, so containsKey, not get, tells "evaluated with no status" apart
     * from "not evaluated yet".
     */
    private val statuses = HashMap<DisplayParameter, HealthStatus?>()

    override fun setDeviceSession(session: DeviceSession) {
        this.session = session
    }

    fun setBinding(binding: ConfigurationBinding) {
        this.binding = binding
    }

    override fun refresh() {
        // After clearing, update sees every parameter as unknown, so a refresh fills the cache
        // without posting any change.
        statuses.clear()
        session.uiProfile.parameters.filter { it.getHealthStatus() != null }.forEach { update(it) }
    }

    override fun onPropertiesChanged(properties: Set<DeviceProperty>) {
        // Properties are matched to script variables by name only.
        val names = properties.map { it.getName() }
        session.uiProfile.parameters
            .filter { it.getHealthStatus()?.getSubsetOfVariablesUsedInFunction(names)?.isNotEmpty() == true }
            .forEach { update(it) }
    }

    /** Null for a parameter without a healthStatus script or whose script failed. */
    fun getHealthStatus(parameter: DisplayParameter): HealthStatus? {
        if (parameter.getHealthStatus() == null) return null
        // A null result is cached, so a failing script is not run again until refresh or a change
        // to a property it reads.
        if (!statuses.containsKey(parameter)) statuses[parameter] = evaluate(parameter)
        return statuses[parameter]
    }

    private fun update(parameter: DisplayParameter) {
        // known is taken before the new value is stored. For example, an unseen parameter that
        // evaluates to WARNING is only stored; if it later becomes ERROR, WARNING to ERROR is
        // posted.
        val known = statuses.containsKey(parameter)
        val status = evaluate(parameter)
        val old = statuses.put(parameter, status)
        val name = parameter.name
        // A parameter without a name still gets its status cached, but no change is posted for it.
        if (known && old != status && name != null) {
            binding?.post(ValueChange.create(this, HEALTH_STATUS_PREFIX + name, old, status))
        }
    }

    private fun evaluate(parameter: DisplayParameter): HealthStatus? {
        val function = parameter.getHealthStatus() ?: return null
        return try {
            // Inputs come from the edited configuration, so the status reflects edits that have
            // not been saved.
            val inputs = javaScriptInputMapPreparation.prepareInputMap(session.deviceProfile.properties, session.editedConfiguration)
            // The result is trimmed and uppercased, so " warning " gives WARNING. An unknown name
            // makes valueOf throw IllegalArgumentException, which is caught below, and a null
            // script result gives null.
            javaScriptExecutor.execute(inputs, function, String::class.java)?.let { HealthStatus.valueOf(it.trim().uppercase()) }
        } catch (e: JavaScriptException) {
            log.warn(e, "healthStatus script failed: %s", function.script)
            null
        } catch (e: IllegalArgumentException) {
            log.warn(e, "healthStatus script returned an unknown status: %s", function.script)
            null
        }
    }

    companion object {
        const val HEALTH_STATUS_PREFIX = "HealthStatus."
        private val log = Logger2.LogTag(HealthStatusInfoImpl::class.java)
    }
}
