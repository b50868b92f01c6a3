package commissioning.state

import app.dalrodor.commissioning.CommissioningController
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.model.ui.DalroDorApplicationSelectionConfiguration
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

/**
 * A state in which the user selects between multiple applications.
 *
 * [configurations] holds the configurations to choose from; when it is null, the application
 * selection of the controller's current configuration is shown.
 */
class SelectApplicationState(
    private val configurations: List<DalroDorApplicationSelectionConfiguration>?,
) : ScreenState<CommissioningController> {

    override fun canGoBack(): Boolean = true

    /**
     * A state with an explicit list resolves to the shared empty instance, which reads the
     * controller's current configuration.
     */
    override fun resolve(controller: CommissioningController): SelectApplicationState = if (configurations != null) empty else this

    override fun enter(controller: CommissioningController): ActivityCapabilities {
        controller.setLoading(true)
        controller.showApplicationSelection(configurations ?: controller.currentConfiguration.applicationSelection)
        return this
    }

    override fun exit(controller: CommissioningController, onExit: Boolean) {
        // Clears the loading flag set in enter.
        controller.setLoading(false)
    }

    override fun toString(): String = "PR_JR_QR_COMMISSIONING_SELECT_APPLICATION"

    companion object {
        /**
         * One shared instance serves every step-0 basic state; it holds only a null list.
         */
        private val EMPTY = SelectApplicationState(null)
        val empty
            get() = EMPTY
    }
}
