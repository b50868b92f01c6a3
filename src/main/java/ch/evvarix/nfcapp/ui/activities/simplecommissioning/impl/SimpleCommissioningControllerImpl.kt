package ch.evvarix.nfcapp.ui.activities.simplecommissioning.impl

import app.device.config.ConfigurationValidator
import app.device.session.CyclicConfigUpdater
import app.ui.configuration.BaseDeviceController
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.simplecommissioning.SimpleCommissioningActivity
import configuration.DeviceConfiguration2

/**
 * The controller of simple commissioning: the values configured on the screen are written to every
 * device held to the phone afterwards, as long as that device agrees with the configured one in the
 * properties the profile's simpleCommissioningWorkflowConfiguration enforces to be equal.
 */
class SimpleCommissioningControllerImpl(
    override val activity: SimpleCommissioningActivity,
    networkStateListener: CloudAvailability,
    cloudConnector: CloudConnectorFactory,
    private val cyclicConfigurationUpdater: CyclicConfigUpdater,
) : BaseDeviceController(activity, networkStateListener, cloudConnector) {

    private val workflowConfiguration
        get() = activity.fullUiProfile.simpleCommissioningWorkflowConfiguration

    fun isReadyToContinue(): Boolean = activity.configurationUi.isValid()

    fun hasUndoableChanges(): Boolean = activity.configurationUi.isDirty()

    fun undoChanges() = activity.configurationUi.discardChanges()

    /** Shows the configuration as it was read again. */
    fun resetConfiguration() = activity.applyDeviceConfiguration(activity.deviceConfiguration)

    /** Reads the device held to the phone; if it agrees with the configured one, writes to it. */
    fun startWriting() {
        val source = activity.editedConfiguration
        val enforced = workflowConfiguration?.devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget.orEmpty()
        cyclicConfigurationUpdater.readConfigurationAsync(
            DevicePropertyFilter { it.name in enforced },
            object : CyclicConfigUpdater.CommandCallback {
                override fun onSuccess(updateConfiguration: DeviceConfiguration2) {
                    val sameConfiguration = updateConfiguration.deviceProfile.name == source.deviceProfile.name &&
                        enforced.all { updateConfiguration.getValue(it) == source.getValue(it) }
                    if (sameConfiguration) {
                        write(source)
                    } else {
                        activity.changeState(SimpleCommissioningState.ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE)
                    }
                }

                override fun onFailure(e: Exception) = activity.handleError(e)
            },
        )
    }

    /** Writes the shown parameters' properties and the overridden ones, to whichever device is held. */
    private fun write(source: DeviceConfiguration2) {
        val configuration = workflowConfiguration
        val names = configuration?.displayParameterGroups.orEmpty().flatten()
            .flatMap { parameter -> parameter.outputDeviceProperties.map { it.name } }
            .toSet() + configuration?.overriddenDeviceProperties.orEmpty()
        val filter = DevicePropertyFilter { it.name in names }
        cyclicConfigurationUpdater.writeAndVerifyAsync(
            source,
            filter,
            filter,
            object : CyclicConfigUpdater.CommandCallback {
                override fun onSuccess(updateConfiguration: DeviceConfiguration2) {
                    activity.showIdleMessage()
                    activity.changeState(SimpleCommissioningState.SUCCESSFUL)
                }

                override fun onFailure(e: Exception) = activity.handleError(e)
            },
            supportedDeviceFilter = ConfigurationValidator.noValidation(),
        )
    }
}
