/*
 * Drives a message dialog from per-state definitions: callers register a StateDefinition per
 * ConfigurationState with defineState, then call setState, which checks the state, updates
 * keep-screen-on, the connection settings button and the cloud banner, and calls render. Render
 * copies the definition's colors, texts, link, actions, image or progress page and image button
 * onto views looked up once at construction. A ProgressDriver job, started by startProgress and
 * cancelled by finishProgress, animates the bar; render cancels it for in-progress states, so
 * startProgress belongs after setState. The companion's helpers fill a definition's color fields.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.ui.TextViewStyler
import ch.evvarix.nfcapp.R as AppResources
import com.google.common.base.Preconditions
import androidx.core.graphics.BlendModeCompat as BlendModeType
import androidx.core.graphics.BlendModeColorFilterCompat as ColorFilterFactory
import javax.inject.Provider as ValueProvider
import kotlinx.coroutines.Job as AnimationJob
import kotlin.math.roundToInt

/**
 * Controls the message dialog view, which shows the title, message, image or progress of a state.
 */
class MessageDialogController(
    private val activity: AppCompatActivity,
    private val cloudStateUiHandler: CloudStatusBanner
) {

    // VIEW MEMBERS
    

    private val messageDialogView: View = activity.findViewById(AppResources.id.message_dialog)

    /**
     * These lookups run during construction, so the activity's layout holding the message_dialog
     * view and its children must already be set.
     */
    private val appBar: Toolbar = messageDialogView.findViewById(AppResources.id.app_bar)
    private val backButton: TextView = appBar.findViewById(AppResources.id.back_button)

    private val image: ImageView = messageDialogView.findViewById(AppResources.id.image)
    /**
     * The bar counts in ten-thousandths; finishProgress scales a goal fraction by the same 10000,
     * e.g. 0.9 becomes 9000.
     */
    private val progressBar: ProgressBar = messageDialogView.findViewById<ProgressBar>(AppResources.id.progress).apply { 
        max = 10000
        progress = 0
    }
    private val titleView: TextView = messageDialogView.findViewById(AppResources.id.title)
    private val subtitleView: TextView = messageDialogView.findViewById(AppResources.id.subtitle)
    private val messageView: TextView = messageDialogView.findViewById(AppResources.id.message)
    private val linkView: TextView = messageDialogView.findViewById(AppResources.id.message_dialog_link)
    private val switcher: ViewSwitcher = messageDialogView.findViewById(AppResources.id.switcher)
    private val buttonsListView: ListView = messageDialogView.findViewById(AppResources.id.buttons_list_view)
    private val imageButton: Button = messageDialogView.findViewById(AppResources.id.image_button_view)

    private val connectionSettingsLayout = messageDialogView.findViewById<View>(AppResources.id.connection_settings_button_layout)

    /**
     * Whether the connection settings button may be shown.
     */
    private var showConnectionSettingsButton: Boolean = false
    
    /**
     * Whether the cloud status information may be shown.
     */
    private var showCloudStatusInfo: Boolean = true

    // State management
    private val stateDefinitions = mutableMapOf<ConfigurationState, StateDefinition>()
    /**
     * Until the first setState this holds a private placeholder state, so render then throws
     * IllegalStateException unless a definition was registered for that exact object.
     */
    var currentState: ConfigurationState = defaultState
        private set

    // Progress management
    private var progressAnimator: ProgressDriver? = null
    /**
     * Job of the current ProgressDriver run; cancelling it is how finishProgress and render stop
     * the animation, while progressAnimator stays assigned.
     */
    private var animationJob: AnimationJob? = null

    // Current display state
    private var hasProgressPage: Boolean = switcher.getChildAt(0).findViewById<View>(AppResources.id.progress) != null
    private val window: Window = activity.window
    /**
     * Running frame animation of the shown image, kept so clearImage can stop it before the image
     * changes.
     */
    private var animation: AnimationDrawable? = null



    /**
     * Only stores the flags; they take effect at the next setState, or at the next
     * notifyCloudHandler call for the cloud flag.
     */
    fun setButtonOptions(showConnectionSettingsButton: Boolean, showCloudStatusInfo: Boolean) {
        this.showConnectionSettingsButton = showConnectionSettingsButton
        this.showCloudStatusInfo = showCloudStatusInfo
    }

    /**
     * Define a new state configuration.
     * Returns the given StateDefinition for further configuration.
     */
    fun defineState(state: ConfigurationState, definition: StateDefinition): StateDefinition {
        // Overwrites any earlier definition for the same state; the definition is kept by
        // reference, so later changes to its mutable fields show on the next render.
        stateDefinitions[state] = definition
        return definition
    }

    /**
     * Render the current state to the UI.
     */
    fun render() {
        val definition = stateDefinitions[currentState] 
            ?: throw IllegalStateException("Undefined state: $currentState")

        // Apply visual styling
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The status bar color is set only below API 35; from there on only the views below
            // receive the state's colors.
            window.statusBarColor = definition.backgroundColor
        }

        appBar.setBackgroundColor(definition.toolbarColor)
        tintOverflowIcon(definition.menuColor)
        updateImageFilter(definition)
        backButton.setTextColor(definition.backButtonTextColor)
        messageDialogView.setBackgroundColor(definition.backgroundColor)

        // Apply text content
        TextViewStyler.apply(titleView, definition.title, AppResources.dimen.section_title_text_size, AppResources.dimen.header_title_height)
        titleView.setTextColor(definition.messageColor)

        TextViewStyler.apply(subtitleView, definition.subtitle, AppResources.dimen.param_label_height, AppResources.dimen.header_subtitle_height)
        subtitleView.setTextColor(definition.messageColor)

        // Apply link view if present
        definition.link?.let {
            // The click listener reads definition.link at click time; inside it, it is the clicked
            // View, shadowing the outer let value.
            linkView.text = definition.linkMessage
            linkView.setOnClickListener { openLinkInBrowser(definition, this, it) }
            linkView.visibility = View.VISIBLE
        } ?: run {
            // The listener is cleared as well as hidden so no handler from a previous state's link
            // stays attached.
            linkView.setOnClickListener(null)
            linkView.visibility = View.GONE
        }

        messageView.text = definition.message
        messageView.setTextColor(definition.messageColor)

        // Handle buttons list
        definition.actions?.let { actions ->
            val adapter = ButtonListAdapter(actions, activity)
            // ButtonListAdapter serves both as the list's data source and its item click handler.
            buttonsListView.adapter = adapter
            buttonsListView.onItemClickListener = adapter
            buttonsListView.visibility = View.VISIBLE
        } ?: run {
            // INVISIBLE keeps the list's layout space, and the previous adapter stays attached
            // while hidden.
            buttonsListView.visibility = View.INVISIBLE
        }

        // Handle image/progress switching
        clearImage()
        // For in-progress states any running animation is cancelled and the bar reset to 0, so a
        // caller must call startProgress after setState for the animation to survive.
        if (currentState.isInProgress) {
            finishProgress()
            progressBar.progress = 0
            showProgressPage()
        } else {
            showImage(definition.drawableId, definition.showAnimation)
        }

        // Handle image button
        if (definition.buttonIconId > 0 || definition.buttonTextId > 0) {
            val buttonIcon = if (definition.buttonIconId > 0) ContextCompat.getDrawable(activity, definition.buttonIconId) else null
            // SRC_IN recolors the icon's opaque pixels to imageButtonColor while keeping its
            // shape.
            buttonIcon?.colorFilter = PorterDuffColorFilter(definition.imageButtonColor, PorterDuff.Mode.SRC_IN)
            imageButton.setCompoundDrawablesWithIntrinsicBounds(buttonIcon, null, null, null)
            val buttonText = if (definition.buttonTextId > 0) activity.getString(definition.buttonTextId) else ""
            imageButton.text = buttonText
            imageButton.setOnClickListener(definition.buttonClickListener)
            imageButton.visibility = View.VISIBLE
            imageButton.compoundDrawablePadding = if (definition.buttonTextId > 0) activity.resources.getDimensionPixelSize(AppResources.dimen.label_value_spacing) else 0
        } else {
            // Drawable and listener are cleared so the hidden button keeps nothing from the
            // previous state.
            imageButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            imageButton.setOnClickListener(null)
            imageButton.visibility = View.GONE
        }

        // Handle app bar visibility
        appBar.visibility = if (definition.showAppBar) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Get state definition by state.
     */
    fun getStateDefinition(state: ConfigurationState): StateDefinition? = stateDefinitions[state]
    /**
     * Aliases of getStateDefinition and setState.
     */
    fun stateDefinition(state: ConfigurationState): StateDefinition? = getStateDefinition(state)
    fun showState(newState: ConfigurationState) = setState(newState)

    /**
     * Get all state definitions that match a filter predicate.
     */
    fun filterStateDefinitions(filter: (ConfigurationState) -> Boolean): List<StateDefinition> {
        // Returns a copied list in definition insertion order, since mutableMapOf keeps insertion
        // order; later defineState calls do not change it.
        return stateDefinitions.filterKeys(filter).values.toList()
    }

    /**
     * Pause the progress driver ticker if present.
     */
    fun pauseProgress() {
        // Stops only the driver's ticker; animationJob is not cancelled and resumeProgress
        // restarts the ticker.
        progressAnimator?.stopTicker()
    }

    /**
     * Resume the progress driver ticker if present.
     */
    fun resumeProgress() {
        progressAnimator?.startTicker()
    }

    /**
     * Set the current state and trigger a render.
     * Also updates keep-screen-on behavior, connection settings button visibility
     * and the cloud status handler based on the new state.
     */
    fun setState(newState: ConfigurationState) {
        // Checked before any field changes, so an undefined state throws IllegalStateException and
        // leaves the current state and window flags as they were.
        Preconditions.checkState(stateDefinitions[newState] != null, "Undefined state: $newState")

        // currentState must be set first because notifyCloudHandler and render read it rather than
        // the parameter.
        currentState = newState
        updateKeepScreenOn(newState)
        updateConnectionSettingsVisibility(newState)
        notifyCloudHandler()
        render()
    }

    /**
     * Starts a progress animation on the progress bar.
     *
     * If this method is called when a progress is already being done
     * then it finishes it before starting a new progress.
     *
     * @param durationInSeconds Duration for reaching the goal
     * @param currentGoal Fraction of the progress bar to reach
     */
    fun startProgress(durationInSeconds: Int, currentGoal: Double = 0.9) {
        // Cancelling first keeps two jobs from writing the bar at once; the old driver is then
        // replaced.
        finishProgress()
        progressAnimator = ProgressDriver(progressBar, durationInSeconds, currentGoal)
        animationJob = progressAnimator?.start(activity.lifecycle)
    }

    /**
     * Cancels the running progress animation and, if a goal is given,
     * sets the progress bar to that fraction.
     */
    fun finishProgress(advanceToGoal: Double? = null) {
        animationJob?.cancel(null)
        if(advanceToGoal != null) {
            // The fraction is scaled to the bar's 0–10000 range, e.g. 0.456 becomes 4560 and 1.0
            // fills the bar; without a goal the bar keeps its value.
            progressBar.progress = (advanceToGoal * 10000).roundToInt()
        }
    }

    /**
     * Updates the progress goal while animation is running.
     *
     * @param durationInSeconds New duration for reaching the new goal
     * @param goal New fraction of the progress bar to reach
     */
    fun updateProgress(durationInSeconds: Int, goal: Double) {
        // Does nothing when no driver has been started.
        progressAnimator?.updateGoal(durationInSeconds, goal)
    }

    // Private helper methods

    private fun clearImage() {
        image.setImageDrawable(null)
        // The frame animation is stopped before it is dropped so a replaced animation does not
        // keep running.
        animation?.let {
            it.stop()
            animation = null
        }
    }

    private fun updateImageFilter(definition: StateDefinition?) {
        // Only the attention icon is tinted with iconColor; any other drawable has its filter
        // removed so a previous state's tint does not linger.
        if (definition != null && definition.drawableId == AppResources.drawable.ic_attention) {
            image.setColorFilter(definition.iconColor)
        } else {
            image.clearColorFilter()
        }
    }

    private fun tintOverflowIcon(color: Int) {
        // mutate gives this toolbar its own drawable state so the tint does not spread to other
        // users of the same icon; SRC_ATOP paints the color over the icon's visible pixels.
        appBar.overflowIcon?.let { drawable ->
            val mutable = drawable.mutate()
            mutable.setColorFilter(ColorFilterFactory.createBlendModeColorFilterCompat(color, BlendModeType.SRC_ATOP))
            appBar.overflowIcon = mutable
        }
    }

    private fun updateKeepScreenOn(newState: ConfigurationState) {
        // Keeps the display awake only while the state is in progress; any other state clears the
        // flag.
        if (newState.isInProgress) {
            activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun showImage(drawableId: Int, showAnimation: Boolean) {
        // hasProgressPage tracks which of the switcher's two children shows, starting from whether
        // its first child holds the progress view; showNext flips to the other child, so it runs
        // only when the wrong page is up.
        if (hasProgressPage) {
            switcher.showNext()
            hasProgressPage = false
        }

        image.setImageResource(drawableId)
        if (showAnimation) {
            // With showAnimation on, the drawable must be an AnimationDrawable, otherwise this
            // cast throws ClassCastException.
            animation = image.getDrawable() as AnimationDrawable
            animation?.start()
        }
    }

    private fun showProgressPage() {
        // Flips only when the image page shows, so repeated progress renders do not toggle back to
        // the image.
        if (!hasProgressPage) {
            switcher.showNext()
            hasProgressPage = true
        }
    }

    private fun updateConnectionSettingsVisibility(newState: ConfigurationState) {
        // Example: with the button enabled by setButtonOptions and a state neither in progress,
        // blocking nor restricted, the layout becomes VISIBLE; any one of those flags hides it
        // with GONE.
        val changeConfigButtonCapability = 
            showConnectionSettingsButton && !newState.isInProgress && !newState.isBlocking && !newState.isRestricted

        connectionSettingsLayout.visibility = when {
            changeConfigButtonCapability -> View.VISIBLE
            else -> View.GONE
        }
    }

    fun notifyCloudHandler() {
        // Cloud status information is only shown in the assistant experience
        val experience = "zoneEase"
        val isAssistantExperience = "fieldAssistant" == experience
        // Content may change only in the assistant experience, with cloud info enabled and a state
        // neither in progress, blocking nor restricted; the result goes to the banner on every
        // call.
        val canChangeContent = isAssistantExperience && showCloudStatusInfo && !currentState.isInProgress && !currentState.isBlocking && !currentState.isRestricted
        cloudStateUiHandler.update(activity, canChangeContent)
    }

    /**
     * Holds the content and colors of one state; because args sits among other parameters,
     * showAppBar, link and linkMessage must be passed by name, and color fields stay 0, a fully
     * transparent color, until set directly or by a StateStyles helper.
     */
    class StateDefinition(
        val title: String?,
        val subtitle: String?,
        private val messageProvider: ValueProvider<String>?,
        private val drawableIdProvider: ValueProvider<Int>?,
        vararg args: String,
        val showAppBar: Boolean,
        val link: String?,
        val linkMessage: String?
    ) {
        var backgroundColor: Int = 0
        var iconColor: Int = 0
            private set
        var imageButtonColor: Int = 0
            private set
        var messageColor: Int = 0
        var backButtonTextColor: Int = 0
        var menuColor: Int = 0
        var showAnimation: Boolean = false
        var actions: List<ActionListItem>? = null
        var buttonIconId: Int = 0
            private set
        var buttonTextId: Int = 0
            private set
        var buttonClickListener: View.OnClickListener? = null
            private set
        var toolbarColor: Int = 0
            private set

        private var args: Array<out String> = args

        init {
            setArgs(*args)
        }

        /**
         * Asks the provider on every read, so each render queries it; without a provider it is 0.
         */
        val drawableId: Int
            get() = drawableIdProvider?.get() ?: 0

        /**
         * Formatted on each read from the provider's template and the current args, e.g. "%s of
         * %s" with args "3" and "5" gives "3 of 5"; too few args make String.format throw, and no
         * provider gives an empty string.
         */
        val message: String
            get() = messageProvider?.let { String.format(it.get(), *args) } ?: ""

        /**
         * Replaces all previous args; the new values appear the next time message is read.
         */
        fun setArgs(vararg args: String) {
            this.args = args
        }

        /**
         * Sets what render needs for the image button; passing 0 for both ids hides it.
         */
        fun setButton(drawableId: Int, textId: Int, onClickListener: View.OnClickListener?, imageButtonColor: Int) {
            buttonIconId = drawableId
            buttonTextId = textId
            buttonClickListener = onClickListener
            this.imageButtonColor = imageButtonColor
        }
    }

    /**
     * Applies the common colors of the error, progress and ready states to state definitions.
     */
    companion object StateStyles {
        /**
         * Placeholder held by currentState before the first setState.
         */
        private val defaultState: ConfigurationState = object : ConfigurationState {}

        /**
         * Turns animation off, so error states show a still image.
         */
        fun applyErrorStyle(context: Context, stateDef: StateDefinition) {
            stateDef.backgroundColor = ContextCompat.getColor(context, AppResources.color.background_error)
            stateDef.messageColor = ContextCompat.getColor(context, AppResources.color.message_error)
            stateDef.menuColor = ContextCompat.getColor(context, AppResources.color.menu_error_primary)
            stateDef.backButtonTextColor = ContextCompat.getColor(context, AppResources.color.back_button_on_error_text_color)
            stateDef.showAnimation = false
        }

        /**
         * Leaves showAnimation unchanged, unlike the error and ready styles.
         */
        fun applyProgressStyle(context: Context, stateDef: StateDefinition) {
            stateDef.backgroundColor = ContextCompat.getColor(context, AppResources.color.background_progress)
            stateDef.messageColor = ContextCompat.getColor(context, AppResources.color.message_progress)
            stateDef.menuColor = ContextCompat.getColor(context, AppResources.color.graphics_primary)
            stateDef.backButtonTextColor = ContextCompat.getColor(context, AppResources.color.back_button_color)
        }

        /**
         * Turns animation on, so a ready state that is not in progress needs an AnimationDrawable
         * as its image.
         */
        fun applyReadyStyle(context: Context, stateDef: StateDefinition) {
            stateDef.backgroundColor = ContextCompat.getColor(context, AppResources.color.background_ready)
            stateDef.messageColor = ContextCompat.getColor(context, AppResources.color.message_ready)
            stateDef.menuColor = ContextCompat.getColor(context, AppResources.color.graphics_primary)
            stateDef.backButtonTextColor = ContextCompat.getColor(context, AppResources.color.back_button_color)
            stateDef.showAnimation = true
        }

        /**
         * Opens the link of the definition in a browser.
         * 
         * Used as OnClickListener for link views.
         */
        private fun openLinkInBrowser(definition: StateDefinition, controller: MessageDialogController, v: View) {
            // ACTION_VIEW with the link as data lets the system pick an app for the URI; if none
            // can handle it, startActivity throws ActivityNotFoundException.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(definition.link)
            controller.activity.startActivity(intent)
        }
    }
}
