package app.dalrodor.commissioning

import app.ui.configuration.DeviceController
import ch.evvarix.nfcapp.model.ui.CommissioningWorkflowStep
import ch.evvarix.nfcapp.model.ui.DalroDorApplicationSelectionConfiguration
import ch.evvarix.nfcapp.model.ui.DalroDorCommissioningConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import configuration.DeviceConfiguration2

/**
 * The controller of the DalroDor commissioning wizard, as its states (commissioning.state) use it.
 */
interface CommissioningController : DeviceController {
    /** The commissioning configuration of the device's profile. */
    val currentConfiguration: DalroDorCommissioningConfiguration

    fun setLoading(loading: Boolean)

    /** Shows the applications to choose from. */
    fun showApplicationSelection(configurations: List<DalroDorApplicationSelectionConfiguration>)

    /** Shows the basic settings of [step]; [resetConfiguration] discards earlier edits. */
    fun showBasicConfiguration(step: CommissioningWorkflowStep, resetConfiguration: Boolean)

    fun showAdvancedConfiguration(
        step: CommissioningWorkflowStep,
        uiProfile: UiProfile,
        initialConfiguration: DeviceConfiguration2,
        editedConfiguration: DeviceConfiguration2,
    )

    /** Shows or hides the result page with its icon and message. */
    fun showResult(visible: Boolean, icon: Int = 0, message: Int = 0)

    fun showProgress()

    fun writeBasic(step: CommissioningWorkflowStep)

    fun writeAdvanced(step: CommissioningWorkflowStep, uiProfile: UiProfile, editedConfiguration: DeviceConfiguration2)

    /** Reads the next device to commission with [step]. */
    fun readNewDevice(step: CommissioningWorkflowStep)
}
