/*
 * Builds and drives the configuration view of a screen over a DeviceSession. On the first bind it
 * builds the rows, then registers the session, this object and one SwitchableValueBinder per
 * display parameter on the ConfigurationBinding. Values go from the session into the binders
 * through refreshViews, and come back through ParameterEditor commits posted on the binding or
 * through setDisplayValue. Each state maps to a StateDefinition, kept by applyState or made by the
 * definition factory, and setState draws it into the header, bottom bar and confirmation box.
 * showScreen and setUiProfile drop the built views: showScreen rebuilds them at once, while after
 * setUiProfile the next bind does.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.binding.ValueChange
import app.binding.annotation.BindingChange
import app.ui.ViewUtils
import app.ui.parts.ParameterViewHolder
import app.ui.parts.SwitchableValueBinder
import binding.ConfigurationBinding
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.config.impl.ChangeSetCalculator
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.UnitConverter
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity
import session.DeviceSession
import sessionimpl.VisibilityInfoImpl
import configuration.DeviceConfiguration2 as DeviceConfiguration

/**
 * The configuration view of a screen (R.id.configuration_sections in its layout): the sections of
 * the session's current screen, one [SectionViewHolder] each, with a [ParameterEditor] per display
 * parameter bound to the session through the screen's [ConfigurationBinding].
 */
class ConfigurationScreenUi(
    activity: Activity,
    private val session: DeviceSession,
    private val calculator: ChangeSetCalculator,
    private val unitConverter: UnitConverter,
) : ConfigurationUiImpl(activity) {

    /**
     * Used by setState when applyState has kept no definition for a state; the default gives none,
     * so setState then does nothing.
     */
    private var definitionFactory: (ConfigurationState) -> StateDefinition? = { null }
    private var selectionHelper: SelectionHelper? = null
    /**
     * Starts at, and resetState returns to, WriteState.READY; only setState changes it, and only
     * when it finds a definition.
     */
    private var currentState: ConfigurationState = WriteState.READY
    /**
     * Indexed like session.currentScreen.sections, because buildViews adds one holder per section
     * in order; refreshVisibility relies on that.
     */
    private val sectionHolders = mutableListOf<SectionViewHolder>()
    /**
     * A non-empty map means the views are built, so bind skips building; refreshScreen clears it
     * so the next bind or rebuildViews builds again.
     */
    private val binders = mutableMapOf<DisplayParameter, SwitchableValueBinder<Any>>()
    private val editors = mutableListOf<ParameterEditor>()
    /**
     * Kept so rebuildViews can register new binders on the same binding; null until bind, and
     * discardChanges does nothing while it is null.
     */
    private var binding: ConfigurationBinding? = null
    /**
     * The last switch-state change seen, replayed on new binders after a screen change so they
     * open in the same edit mode.
     */
    private var switchState: ValueChange<*>? = null
    /**
     * Filled by applyState; a definition kept here wins over the definition factory.
     */
    private val definitions = mutableMapOf<ConfigurationState, StateDefinition>()
    /**
     * The definition refreshButtons evaluates; null until the first setState draws one.
     */
    private var shownDefinition: StateDefinition? = null

    /** What a BUTTON parameter does when tapped. */
    var actionResolver: ActionResolver? = null

    override fun setDefinitionFactory(factory: (ConfigurationState) -> StateDefinition?) {
        definitionFactory = factory
    }

    override val propertyFilter: DeviceSession get() = session

    override val state: ConfigurationState get() = currentState

    override fun getDisplayValue(parameter: DisplayParameter): Any? = session.getEditedValue(parameter)

    override fun setSelectionHelper(selectionHelper: SelectionHelper?) {
        this.selectionHelper = selectionHelper
    }

    /** Builds the views of the current screen and registers the session and the editors. */
    override fun bind(binding: ConfigurationBinding) {
        // The session and this object are registered before the binders, so onVisibilityChanged,
        // registered for every property, hears all changes.
        this.binding = binding
        binding.register(session)
        binding.register(this)
        // Builds only once; a later bind without refreshScreen just registers the existing binders
        // again.
        if (binders.isEmpty()) {
            buildViews()
        }
        // Each binder is registered under the parameter's name, the property name the session
        // changes go by.
        for ((parameter, binder) in binders) {
            binding.register(binder, parameter.name)
        }
    }

    private fun buildViews() {
        // Without the sections container nothing is built and binders stays empty, so every later
        // bind tries again.
        val container = getActivity().findViewById<ViewGroup>(R.id.configuration_sections) ?: return
        buildScreenTabs()
        val scrollView = getActivity().findViewById<ScrollView>(R.id.configuration_scroll)
        val inflater = LayoutInflater.from(getActivity())
        for (section in session.currentScreen.sections) {
            val sectionLayout = inflater.inflate(R.layout.configuration_section, container, false) as ViewGroup
            container.addView(sectionLayout)
            val builder = SectionViewHolder.create(session.uiProfile, section, sectionLayout, scrollView, getActivity())
            for (parameter in section.parameters) {
                val row = inflater.inflate(R.layout.configuration_parameter, sectionLayout, false)
                val viewHolder = ParameterViewHolder(row)
                val binder = SwitchableValueBinder<Any>(viewHolder)
                // Editability is fixed per parameter when the row is built; ParameterEditor keeps
                // switching locked when it is false.
                val editor = ParameterEditor(viewHolder, parameter, session.isEditable(parameter), calculator)
                binder.setDelegate(editor)
                binder.setLabels(formatLabel(parameter), unitConverter.getUnit(parameter)?.getTranslation(getActivity().resources))
                editors += editor
                binders[parameter] = binder
                builder.addParameter(row, parameter)
                // A BUTTON row runs the action the resolver gives for it; other rows open the
                // trend only when the session supports it, and otherwise take no tap.
                if (parameter.displayType == DisplayParameter.DisplayType.BUTTON) {
                    row.setOnClickListener {
                        actionResolver?.resolveAction(parameter)
                            ?.perform(getActivity(), session.initialConfiguration, session.editedConfiguration)
                    }
                } else if (session.isTrendingSupported(parameter)) {
                    // the trend of the parameter; its result comes back to ConfigResultHandler
                    row.setOnClickListener {
                        // Starts TrendingActivity with the serialized initial configuration and
                        // the parameter name, under the calibration entry's request code.
                        getActivity().startActivityForResult(Intent(getActivity(), TrendingActivity::class.java)
                            .putExtra("deviceConfiguration", session.initialConfiguration.serialize())
                            .putExtra("displayParameterName", parameter.name), CalibrationEntry.REQUEST_CODE)
                    }
                }
            }
            sectionHolders += builder.build()
        }
        // Visibility is applied only once every holder exists, because refreshVisibility looks
        // holders up by section index.
        refreshVisibility()
    }

    /** One tab per screen of the UI profile (R.id.configuration_screens); a tap shows that screen. */
    private fun buildScreenTabs() {
        // Without the tab container no tabs are shown, but the sections are still built.
        val tabs = getActivity().findViewById<ViewGroup>(R.id.configuration_screens) ?: return
        // Cleared first because buildViews runs again on every screen change.
        tabs.removeAllViews()
        session.uiProfile.screens.forEachIndexed { index, screen ->
            val tab = TextView(getActivity())
            tab.setText(screen.layout.titleStringId)
            tab.setCompoundDrawablesWithIntrinsicBounds(0, screen.layout.iconDrawableId, 0, 0)
            tab.setPadding(16, 8, 16, 8)
            // Only the tab whose screen equals the current screen is marked selected.
            tab.isSelected = screen == session.currentScreen
            // The tab's position in uiProfile.screens is the index showScreen expects.
            tab.setOnClickListener { showScreen(index) }
            tabs.addView(tab)
        }
    }

    /** Builds the views of the screen now current, with the same binding and edit mode. */
    private fun rebuildViews() {
        // Before the first bind there is no binding, so nothing is rebuilt here; the next bind
        // builds the views.
        val current = binding ?: return
        buildViews()
        for ((parameter, binder) in binders) {
            current.register(binder, parameter.name)
        }
        // New binders start with no value; refreshViews pushes the session's edited values into
        // them.
        refreshViews()
        // The cast is unchecked; the stored change came under the "SwitchableValue.SwitchState"
        // property name.
        @Suppress("UNCHECKED_CAST")
        (switchState as? ValueChange<values.EditableValue.SwitchState>)?.let { change ->
            binders.values.forEach { it.onSwitchStateChange(change) }
        }
    }

    private fun refreshVisibility() {
        val visibility = session.visibilityInfo
        for (section in session.currentScreen.sections) {
            // A section without a holder, as when no views were built, is skipped; indexOf finds
            // the first equal section, so equal sections would share one holder.
            val holder = sectionHolders.getOrNull(session.currentScreen.sections.indexOf(section)) ?: continue
            holder.setSectionVisibility(if (visibility.isSectionVisible(section)) View.VISIBLE else View.GONE)
            for (parameter in section.parameters) {
                holder.setParameterVisibility(parameter, if (visibility.isParameterVisible(parameter)) View.VISIBLE else View.GONE)
            }
        }
    }

    /** The session tells of sections and parameters that appear or disappear. */
    @BindingChange(propertyName = "*")
    fun onVisibilityChanged(change: ValueChange<*>) {
        // Visibility properties carry VisibilityInfoImpl's prefix; any other property except the
        // switch state is ignored here.
        if (change.propertyName.startsWith(VisibilityInfoImpl.VISIBILITY_PREFIX)) {
            refreshVisibility()
        } else if (change.propertyName == "SwitchableValue.SwitchState") {
            // Only stored for rebuildViews; the current binders are not told from here.
            switchState = change
        }
    }

    override fun refreshViews() {
        for (parameter in binders.keys) {
            // A change from null to the edited value makes every binder show the session's value;
            // its editor also clears a refused entry.
            binders[parameter]!!.onValueChange(ValueChange.create(session, parameter.name, null, session.getEditedValue(parameter)))
        }
        refreshVisibility()
        // Buttons are refreshed too, since their suppliers are asked again each time.
        refreshButtons()
    }

    /**
     * Empty when the session has no edited value for the parameter.
     */
    override fun formatValue(displayParameter: DisplayParameter): String =
        session.getEditedValue(displayParameter)?.let { calculator.formatValue(displayParameter, it) } ?: ""

    /** Keeps what the view shows in [state]; [setState] shows it. */
    override fun applyState(state: ConfigurationState, definition: StateDefinition) {
        // Only stored; nothing is drawn until setState is called with this state, even if it is
        // the current one.
        definitions[state] = definition
    }

    /** Draws [definition]: its titles, its back and continue buttons and its confirmation box. */
    private fun showDefinition(definition: StateDefinition) {
        shownDefinition = definition
        // Missing header views are skipped, but a missing bottom bar stops drawing here, leaving
        // the buttons and confirmation box as they were.
        getActivity().findViewById<TextView>(R.id.text_header_1)?.text = definition.title
        getActivity().findViewById<TextView>(R.id.text_header_2)?.text = definition.subtitle
        val bar = getActivity().findViewById<LinearLayout>(R.id.bottomBar) ?: return
        bar.orientation = if (definition.verticalButtons) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        // Both buttons are drawn the same way; a definition without one gives it no text, the
        // ready color and a click that does nothing.
        for ((id, button) in listOf(R.id.button_back to definition.backButton, R.id.button_forward to definition.continueButton)) {
            bar.findViewById<TextView>(id).apply {
                text = button?.text
                setTextColor(getActivity().getColor(if (button?.primary == true) R.color.graphics_primary else R.color.message_ready))
                setOnClickListener { button?.action?.invoke() }
                // Stacked buttons take the full width; side-by-side buttons share the width
                // equally through weight 1.
                layoutParams = if (definition.verticalButtons) LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                else LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }
        }
        // The confirmation's visibility supplier is asked once, here; if it answers false the
        // state is drawn as having no confirmation.
        val confirmation = definition.confirmation?.takeIf { it.visibility() }
        getActivity().findViewById<TextView>(R.id.confirmation_message)?.apply {
            text = confirmation?.message
            visibility = if (confirmation != null) View.VISIBLE else View.GONE
        }
        getActivity().findViewById<CheckBox>(R.id.confirmation_checkbox)?.apply {
            // The listener is removed so that setting the text and check state from this
            // definition does not trigger the previous listener.
            setOnCheckedChangeListener(null)
            text = confirmation?.title
            visibility = if (confirmation != null) View.VISIBLE else View.GONE
            isChecked = confirmation?.checked?.invoke() == true
            setOnCheckedChangeListener { _, _ -> refreshButtons() }
        }
        // Buttons are evaluated now and again on every refreshViews and box tick, since their
        // suppliers are read each time.
        refreshButtons()
    }

    /** Shows and enables the buttons as the shown definition's suppliers answer now; a ticked confirmation enables continuing. */
    private fun refreshButtons() {
        val definition = shownDefinition ?: return
        val bar = getActivity().findViewById<View>(R.id.bottomBar) ?: return
        // A ticked box counts only while it is visible; a hidden box never enables continuing.
        val confirmed = getActivity().findViewById<CheckBox>(R.id.confirmation_checkbox)?.let { it.visibility == View.VISIBLE && it.isChecked } == true
        bar.findViewById<View>(R.id.button_back).apply {
            visibility = if (definition.isBackVisible) View.VISIBLE else View.GONE
            isEnabled = definition.backEnablement()
        }
        bar.findViewById<View>(R.id.button_forward).apply {
            visibility = if (definition.isContinueVisible) View.VISIBLE else View.GONE
            // Example: continueEnablement false with a visible ticked box gives an enabled button;
            // unticking it disables the button again.
            isEnabled = definition.continueEnablement() || confirmed
        }
    }

    /**
     * Only the state goes back; the drawn definition and its views stay as they are.
     */
    override fun resetState() {
        currentState = WriteState.READY
    }

    override fun setDisplayValue(displayParameter: DisplayParameter, newDisplayValue: Any) {
        session.setDisplayValue(displayParameter, newDisplayValue)
    }

    override fun isDirty(): Boolean = session.hasPendingChanges()

    override fun updateHiddenParameters(hiddenParameters: Set<DisplayParameter?>) {
        // Every parameter of every built section is shown unless listed; this overrides the
        // session's visibility until the next refreshVisibility.
        for (holder in sectionHolders) {
            for (parameter in holder.parameterViews.keys) {
                holder.setParameterVisibility(parameter, if (parameter in hiddenParameters) View.GONE else View.VISIBLE)
            }
        }
    }

    /** Drops the views; the next [bind] builds them anew. */
    override fun refreshScreen() {
        getActivity().findViewById<ViewGroup>(R.id.configuration_sections)?.removeAllViews()
        // With binders empty, the next bind or rebuildViews builds the rows again.
        sectionHolders.clear()
        binders.clear()
        editors.clear()
    }

    override val configuration: DeviceConfiguration get() = session.editedConfiguration

    override fun setExpertMode(expertModeEnabled: Boolean) {
        session.setExpertMode(expertModeEnabled)
        // Expert mode can change which sections and parameters the session reports as visible, so
        // visibility is applied again.
        refreshVisibility()
    }

    override val editedConfiguration: DeviceConfiguration get() = session.editedConfiguration

    override val uiProfile: UiProfile get() = session.uiProfile

    override fun showConfiguration(newConfiguration: DeviceConfiguration, initialFilter: DevicePropertyFilter, editedFilter: DevicePropertyFilter) {
        // Only the session is updated; the views are not refreshed here.
        session.updateConfiguration(newConfiguration, initialFilter, editedFilter)
    }

    override fun showNotification(notificationBarMessage: Int) {
        getActivity().findViewById<TextView>(R.id.configuration_notification)?.apply {
            setText(notificationBarMessage)
            visibility = View.VISIBLE
        }
    }

    override fun setUiProfile(uiProfile: UiProfile) {
        session.loadUiProfile(uiProfile)
        // The built views belong to the previous profile's screens, so they are dropped; they are
        // built again on the next bind, not here.
        refreshScreen()
    }

    override fun clearNotification() {
        getActivity().findViewById<View>(R.id.configuration_notification)?.visibility = View.GONE
    }

    override fun loadConfiguration(configuration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?, customUiProfile: UiProfile?) {
        session.initialize(configuration, editedConfiguration, customUiProfile)
    }

    /** The screen writes its changes to the device; it has no save of its own. */
    override val isSaveEnabled: Boolean get() = false

    /**
     * -1 when the current screen is not among the profile's screens.
     */
    override fun getScreenIndex(): Int = session.uiProfile.screens.indexOf(session.currentScreen)

    /** Takes the values being edited. */
    override fun save() {
        // Only editors in edit mode commit; one whose text is refused stays refused and makes
        // isValid false.
        editors.filter { it.isEditing() }.forEach { it.commit() }
    }

    /** No editor holds a refused value. */
    override fun isValid(): Boolean = editors.none { it.isRefused }

    override fun discardChanges() {
        // ConfigurationWithMessageActivity discards before it binds: nothing to reset yet.
        if (binding == null) return
        session.reset()
    }

    override fun showChanges(configuration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?) {
        // Keeps the current UI profile, then pushes the new values into every binder.
        session.initialize(configuration, editedConfiguration, session.uiProfile)
        refreshViews()
    }

    /** Leaves editing: the edits are dropped and every value shows what the device holds. */
    override fun finishEditing() {
        session.reset()
    }

    /** Shows the screen of the UI profile with the given index. */
    override fun showScreen(screenIndex: Int) {
        // An index outside the profile's screens is ignored; otherwise the old views are dropped
        // before the new screen is built and registered.
        session.uiProfile.screens.getOrNull(screenIndex)?.let {
            session.currentScreen = it
            refreshScreen()
            rebuildViews()
        }
    }

    override fun hideKeyboard() {
        ViewUtils.requestContentFocus(getActivity())
    }

    override fun applyConfiguration(configuration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?) {
        // Unlike showChanges, no UI profile is passed and the views are not refreshed.
        session.initialize(configuration, editedConfiguration, null)
    }

    override fun scrollToTop() {
        getActivity().findViewById<ScrollView>(R.id.configuration_scroll)?.scrollTo(0, 0)
    }

    /**
     * Falls back to the parameter's name when it has no display title.
     */
    override fun formatLabel(displayParameter: DisplayParameter): String =
        displayParameter.displayTitle?.getTranslation(getActivity().resources) ?: displayParameter.name

    override fun setState(newState: ConfigurationState) {
        // A definition kept by applyState is drawn first, else the factory's; if neither exists
        // the state stays as it was and nothing is drawn.
        val definition = definitions[newState] ?: definitionFactory(newState) ?: return
        currentState = newState
        showDefinition(definition)
    }

    /** Asks before a change that affects other settings; the value is set once the user agrees. */
    override fun openChangeWarning(parameter: DisplayParameter, newValue: Any?) {
        // The dialog shows only the parameter's label; a null newValue is never set, even when OK
        // is pressed.
        AlertDialog.Builder(getActivity())
            .setTitle(formatLabel(parameter))
            .setPositiveButton(android.R.string.ok) { _, _ -> newValue?.let { setDisplayValue(parameter, it) } }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
