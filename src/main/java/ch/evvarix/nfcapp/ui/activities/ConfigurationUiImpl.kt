package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.res.Resources
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.TranslatedString

/**
 * Base of the configuration view of a screen. It keeps the activity it shows in and the
 * [StateDefinition]s that say what the configuration view shows in each state: its titles and its
 * back and continue buttons.
 */
abstract class ConfigurationUiImpl(private val activity: Activity) : ConfigurationUi {

    fun getActivity(): Activity = activity

    /**
     * Asks the user to confirm changing [parameter] to [newValue] (e.g. a selection whose change
     * affects other settings).
     */
    abstract fun openChangeWarning(parameter: DisplayParameter, newValue: Any?)

    /**
     * What the configuration view shows in one state. A button is shown when its text is set and
     * its visibility supplier answers true.
     */
    open class StateDefinition(
        val title: String?,
        val subtitle: String?,
        val backButton: Button?,
        val continueButton: Button?,
        val backVisibility: () -> Boolean,
        val continueVisibility: () -> Boolean,
        val continueEnablement: () -> Boolean,
        val verticalButtons: Boolean,
        val confirmation: Confirmation?,
    ) {
        val isBackVisible: Boolean
            get() = backButton != null && backVisibility()

        val isContinueVisible: Boolean
            get() = continueButton != null && continueVisibility()

        /** Whether the back button can be pressed. */
        var backEnablement: () -> Boolean = { true }

        /** Builds a [StateDefinition] from string resources. */
        open class Builder(protected val resources: Resources) {
            protected var title: String? = null
            protected var subtitle: String? = null
            protected var backButton: Button? = null
            protected var continueButton: Button? = null
            protected var backVisibility: () -> Boolean = { true }
            protected var continueVisibility: () -> Boolean = { true }
            protected var continueEnablement: () -> Boolean = { true }
            protected var backEnablement: () -> Boolean = { true }
            protected var verticalButtons = false
            protected var confirmationTitle: Int = 0
            protected var confirmationMessage: Int = 0
            protected var confirmationVisibility: () -> Boolean = { false }
            protected var confirmationChecked: () -> Boolean = { false }

            fun setTitleAndSubTitle(titleId: Int, subtitleId: Int) = apply {
                title = resources.getString(titleId)
                subtitle = resources.getString(subtitleId)
            }

            fun setTitles(titleId: Int, subtitleId: Int) = setTitleAndSubTitle(titleId, subtitleId)

            fun setTitle(titleId: Int) = apply { title = resources.getString(titleId) }

            fun setTitleAndSubTitleText(title: String?, subtitle: String?) = apply {
                this.title = title
                this.subtitle = subtitle
            }

            fun setSubTitleText(subtitle: String?) = apply { this.subtitle = subtitle }

            fun setSubTitleText(subtitle: TranslatedString) = setSubTitleText(subtitle.getTranslation(resources))

            fun setTitleAndSubTitleText(title: TranslatedString, subtitle: TranslatedString) =
                setTitleAndSubTitleText(title.getTranslation(resources), subtitle.getTranslation(resources))

            /** @param primary whether the button is drawn as the screen's main action */
            fun setBackButton(textId: Int, primary: Boolean = false, action: () -> Unit) = apply {
                backButton = Button(resources.getString(textId), primary, action)
            }

            fun setContinueButton(textId: Int, primary: Boolean = true, action: () -> Unit) = apply {
                continueButton = Button(resources.getString(textId), primary, action)
            }

            /** The screen's one button, the main action. */
            fun applyButton(textId: Int, onClick: () -> Unit) = setContinueButton(textId, true, onClick)

            fun setBackVisibility(visible: () -> Boolean) = apply { backVisibility = visible }

            fun setBackEnablement(enabled: () -> Boolean) = apply { backEnablement = enabled }

            fun setContinueVisibility(visible: () -> Boolean) = apply { continueVisibility = visible }

            fun setContinueEnablement(enabled: () -> Boolean) = apply { continueEnablement = enabled }

            /** A main button that leads on to the next round, in the back place. */
            fun applyNextButton(textId: Int, action: () -> Unit) = setBackButton(textId, true, action)

            /** Stacks the buttons instead of putting them side by side. */
            fun enableVerticalButtons() = apply { verticalButtons = true }

            fun setConfirmation(titleId: Int, messageId: Int) = apply {
                confirmationTitle = titleId
                confirmationMessage = messageId
            }

            fun setConfirmationVisibility(visible: () -> Boolean) = apply { confirmationVisibility = visible }

            fun setConfirmationChecked(checked: () -> Boolean) = apply { confirmationChecked = checked }

            protected fun confirmation(): Confirmation? = if (confirmationTitle == 0) null else Confirmation(
                resources.getString(confirmationTitle),
                resources.getString(confirmationMessage),
                confirmationVisibility,
                confirmationChecked,
            )

            open fun build(): StateDefinition = StateDefinition(
                title, subtitle, backButton, continueButton, backVisibility, continueVisibility,
                continueEnablement, verticalButtons, confirmation(),
            ).also { it.backEnablement = backEnablement }
        }

        class StateDefinitionBuilder(resources: Resources) : Builder(resources)
    }

    /** A button of the configuration view: its text, whether it is the main one, and its action. */
    class Button(val text: String, val primary: Boolean, val action: () -> Unit)

    /** A check box the user must tick, e.g. to accept terms, before continuing. */
    class Confirmation(
        val title: String,
        val message: String,
        val visibility: () -> Boolean,
        val checked: () -> Boolean,
    )

    /** The screens of a workflow, each defined like a state. */
    object ScreenSpecs {
        class ScreenSpecBuilder(resources: Resources) : StateDefinition.Builder(resources)
    }

    /** A page of a wizard-like workflow. */
    class WizardPageStateDefinition(definition: StateDefinition) : StateDefinition(
        definition.title, definition.subtitle, definition.backButton, definition.continueButton,
        definition.backVisibility, definition.continueVisibility, definition.continueEnablement,
        definition.verticalButtons, definition.confirmation,
    ) {
        init {
            backEnablement = definition.backEnablement
        }

        class ScreenSpecBuilder(resources: Resources) : StateDefinition.Builder(resources) {
            override fun build(): WizardPageStateDefinition = WizardPageStateDefinition(super.build())
        }
    }
}
