package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.Section.ExpansionState
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.ergon.android.util.Logger2 as Logging
import com.google.common.base.Preconditions
import health.HealthStatus
import health.StatusColors

/**
 * Holds section views that aid display expansion
 */
class SectionViewHolder private constructor(
    private val uiProfile: UiProfile,
    private val section: Section,
    private val sectionLayout: ViewGroup,
    private val scrollView: ScrollView,
    /**
     * Gets views associated with display parameter
     * @return all views associated with display parameters
     */
    val parameterViews: Map<DisplayParameter?, View>,
    private val context: Context
) : View.OnClickListener {
    /**
     * Null until updateExpansionUi resolves it. It stays null for sections that are not
     * expandable, which get no click listeners.
     */
    private var expansionState: ExpansionState? = null
    private val titleView: TextView
    private val expansionIcon: ImageView
    private val healthIcon: ImageView
    private val parameterLayout: ViewGroup
    private val preferences: SharedPreferences
    private val handler: Handler
    private var titleGroup: View? = null

    init {
        this.titleView = sectionLayout.findViewById(R.id.section_title_text)
        this.expansionIcon = sectionLayout.findViewById(R.id.section_expansion_icon)
        this.healthIcon = sectionLayout.findViewById<View>(R.id.section_health_icon) as ImageView
        this.parameterLayout = sectionLayout.findViewById<View>(R.id.section_parameter_layout) as ViewGroup
        // All sections share the preferences file and are told apart by preferenceKey.
        val preferencesName = "SECTION_EXPANSION_STATE"
        this.preferences = sectionLayout.getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        this.handler = Handler(Looper.getMainLooper())

        // update title
        val sectionTitle = section.title
        val titleGroupView = sectionLayout.findViewById<View>(R.id.section_title_group)
        if (sectionTitle != null) {
            val resources = scrollView.getResources()
            val title = sectionTitle.getTranslation(resources)
            this.titleView.setText(title)
            // titleGroup is set only for titled sections, so updateSectionHealth does nothing for
            // untitled ones.
            this.titleGroup = titleGroupView
        } else {
            titleGroupView.setVisibility(View.GONE)
        }
    }

    /**
     * Adds a Parameter View
     * @param parameterView the parameter view to be added
     */
    private fun addParameterView(parameterView: View) {
        parameterLayout.addView(parameterView)
    }

    /**
     * Retrieve the associated health icon for a given display parameter
     * @param parameter the parameter to get the health icon for
     * @return the associated Health ImageView, or null if the parameter has no view
     */
    private fun getHealthIcon(parameter: DisplayParameter): ImageView? {
        val parameterView = parameterViews[parameter]
        // check whether the given display parameter has been associated with a given view
        if (parameterView != null) {
            // Null both when the parameter has no view and when its view has no health icon.
            return parameterView.findViewById<View?>(R.id.health_icon_image) as ImageView?
        }
        return null
    }

    /**
     * Resolves the expansion of the given section
     * @return the expansion
     */
    private fun resolveExpansion(): ExpansionState {
        // resolve from storage
        var expansionState = loadExpansionState()
        // A stored state takes precedence over the section's configured default.
        if (expansionState == null) {
            // default case
            expansionState = section.expansion
        }
        return expansionState
    }

    private val preferenceKey: String
        /**
         * Retrieves the preference key associated with the current section
         * @return Returns the preference key
         * Only to be used if hasTitle() is true
         */
        get() {
            // Built from the profile name and the English title, e.g. profile "Basic" and title
            // "Flow" give "Basic: Flow". Sections with equal titles in one profile share a stored
            // state.
            return String.format("%s: %s", uiProfile.name, section.title.en)
        }

    /**
     * Gets the section expansion state from the save file
     * @return the loaded expansion state
     */
    private fun loadExpansionState(): ExpansionState? {
        try {
            if (hasTitle()) {
                // A missing entry or an unknown stored name makes valueOf throw
                // IllegalArgumentException. It is caught here so the result is null and the
                // section default applies. Untitled sections always yield null.
                return ExpansionState.valueOf(
                    preferences.getString(this.preferenceKey, "")!!
                )
            }
        } catch (ignored: IllegalArgumentException) {
        }
        return null
    }

    /**
     * Updates the expansion ui according to the resolved state
     */
    private fun updateExpansionUi() {
        val expansion = section.expansion
        if (!expansion.isExpandable) {
            // Non-expandable sections get no icon and no click listeners, so their parameters keep
            // their current visibility.
            expansionIcon.setImageDrawable(null)
            return
        }

        // register click listeners
        titleView.setOnClickListener(this)
        expansionIcon.setOnClickListener(this)

        // match expansion icon height to the title line height
        val layoutParams = expansionIcon.getLayoutParams()
        // The height tracks the title's line height so the icon lines up with the first title
        // line.
        layoutParams.height = titleView.getLineHeight()
        expansionIcon.setLayoutParams(layoutParams)

        // update expansion state & ui
        expansionState = resolveExpansion()
        // Only a collapsed state is applied here, without scrolling; an expanded one leaves the
        // icon and layout as they are.
        if (expansionState === ExpansionState.COLLAPSED) {
            this.applyExpansion(false)
        }
    }

    /**
     * Apply status to imageView
     * @param status HealthStatus to apply
     * @param imageView to apply status to
     * @return imageView with applied status
     */
    private fun applyStatusIcon(imageView: ImageView?, status: HealthStatus?): ImageView? {
        // A null status leaves the icon as it was rather than hiding it, and a null image view
        // makes this a no-op. The same view is returned.
        if (status != null) {
            if (imageView != null) {
                imageView.setImageResource(status.drawableId)
            }
            if (imageView != null) {
                imageView.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        StatusColors.colorFor(status)
                    )
                )
            }

            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE)
            }
        }
        return imageView
    }

    /**
     * Saves the expansion state to the save file
     */
    private fun saveExpansionState() {
        if (hasTitle()) {
            // Untitled sections are never persisted, since their key needs the title. apply()
            // writes asynchronously.
            preferences.edit().putString(this.preferenceKey, expansionState!!.name)
                .apply()
        }
    }

    /**
     * Applies given expansion state
     * @param scrollToExpanded whether view should be scrolled to fully expanded view, if expanded
     */
    private fun applyExpansion(scrollToExpanded: Boolean) {
        // update view
        val icon: Int
        if (expansionState === ExpansionState.EXPANDED) {
            icon = R.drawable.ic_section_expanded
        } else {
            icon = R.drawable.ic_section_collapsed
        }
        expansionIcon.setImageResource(icon)
        parameterLayout.setVisibility(if (expansionState === ExpansionState.EXPANDED) View.VISIBLE else View.GONE)

        // if expanded, scroll so that the parameters become visible
        if (scrollToExpanded && expansionState === ExpansionState.EXPANDED) {
            // Posted so the measurement runs after the newly visible parameter layout has been
            // laid out.
            handler.post(Runnable {
                val rect = Rect()
                scrollView.getHitRect(rect)
                var visibleHeight = 0
                // rect first receives the scroll view's hit rect and is then overwritten with the
                // locally visible part of the parameter layout. When none of it is visible, the
                // height stays 0.
                if (parameterLayout.getLocalVisibleRect(rect)) {
                    visibleHeight = rect.height()
                }
                // Scrolls until at least 400 pixels of the parameter layout are visible. With 150
                // visible it scrolls by 250; with 400 or more visible it does not scroll.
                val remainingHeight = 400 - visibleHeight
                if (remainingHeight > 0) {
                    scrollView.scrollBy(0, remainingHeight)
                }
            })
        }
    }

    /**
     * Determines whether section has title
     * @return  whether section has title
     */
    private fun hasTitle(): Boolean {
        return section.title != null
    }

    /**
     * Sets a minimum width for all health icon parents
     */
    fun setIconsMinWidth(iconsWithPaddingWidth: Int) {
        val views: MutableList<View> = ArrayList()
        // collect the icon layouts that exist
        for (parameterView in parameterViews.values) {
            // Parameter views without an icon layout are skipped.
            val view = parameterView.findViewById<View?>(R.id.iconLayout)
            if (view != null) {
                views.add(view)
            }
        }
        // set minimum width for found view
        for (view in views) {
            view.setMinimumWidth(iconsWithPaddingWidth)
        }
    }

    /**
     * Set Visibility of [DisplayParameter]
     * @param displayParameter to set visibility
     * @param visibility visibility of parameter
     */
    fun setParameterVisibility(displayParameter: DisplayParameter?, visibility: Int) {
        val parameterView = parameterViews[displayParameter]
        if (parameterView != null) {
            parameterView.setVisibility(visibility)
        } else {
            // A missing view only logs a warning; nothing is thrown.
            LOGGER.warn("Cannot set visibility of parameter (missing view) %s", displayParameter)
        }
    }

    /**
     * Update parameter's status icon
     * @param parameter parameter to update
     * @param status status to display
     */
    fun updateParameterHealth(parameter: DisplayParameter, status: HealthStatus?) {
        applyStatusIcon(getHealthIcon(parameter), status)
    }

    /**
     * Update section health status icon
     * @param sectionHealthStatus status to display
     */
    fun updateSectionHealth(sectionHealthStatus: HealthStatus?) {
        if (this.titleGroup != null) {
            applyStatusIcon(this.healthIcon, sectionHealthStatus)
            // log to debug
            val sectionTitle: String?
            if (this.section.title != null) {
                sectionTitle = this.section.title.en
            } else {
                sectionTitle = "<no-title>"
            }
            val message = String.format("section '%s' healthStatus -> %s", sectionTitle, sectionHealthStatus)
            LOGGER.debug(message)
        }
    }

    /**
     * Hooks on view click events to implement view expansion logic
     * @param view the view that was clicked
     */
    override fun onClick(view: View) {
        // Toggles between the two states, shows the new state with scrolling, then saves it.
        if (expansionState === ExpansionState.COLLAPSED) {
            expansionState = ExpansionState.EXPANDED
        } else if (expansionState === ExpansionState.EXPANDED) {
            expansionState = ExpansionState.COLLAPSED
        }
        applyExpansion(true)
        saveExpansionState()
    }

    /**
     * Sets visibility for [sectionLayout]
     * @param visibility visibility value for section layout
     */
    fun setSectionVisibility(visibility: Int) {
        // An unchanged visibility returns early, skipping the reload of the stored state.
        if (sectionLayout.getVisibility() == visibility) {
            return
        }
        sectionLayout.setVisibility(visibility)
        val expansionState = loadExpansionState()
        if (visibility == View.VISIBLE) {
            // On becoming visible, a stored state that differs from the current one is reapplied,
            // e.g. after another holder with the same key saved a change.
            if (expansionState != null && this.expansionState !== expansionState) {
                this.expansionState = expansionState
                applyExpansion(false)
            }
        }
    }

    /**
     * Convenience Builder to create new SectionViewHolders
     */
    class Builder(
        private val uiProfile: UiProfile,
        private val section: Section,
        private val sectionLayout: ViewGroup,
        private val scrollView: ScrollView,
        private val context: Context
    ) {
        private val parameterViews: MutableMap<DisplayParameter?, View> =
            HashMap<DisplayParameter?, View>()
        private val views: MutableList<View> = ArrayList<View>()

        /**
         * Adds a ParameterView
         * @param parameterView the parameter view to be added
         */
        fun addParameter(parameterView: View, displayParameter: DisplayParameter) {
            this.views.add(parameterView)
            putParameterView(parameterView, displayParameter)
        }

        /**
         * Maps a parameter view to a given display parameter
         * @param parameterView the parameter view to be associated
         * @param displayParameter the displayParameter to associated parameter view with
         */
        private fun putParameterView(parameterView: View, displayParameter: DisplayParameter) {
            // Each display parameter may be mapped only once; a repeat throws
            // IllegalArgumentException.
            Preconditions.checkArgument(
                parameterViews.put(
                    displayParameter,
                    parameterView
                ) == null, "displayParameter '%s' has already been assigned to different view",
                displayParameter.name
            )
        }

        /**
         * Creates a new SectionViewHolder
         * @return a new SectionViewHolder instance
         */
        fun build(): SectionViewHolder {
            // create the section view holder
            val holder = SectionViewHolder(
                uiProfile,
                section,
                sectionLayout,
                scrollView,
                parameterViews,
                context
            )
            // Views are appended to the parameter layout in the order they were added to the
            // builder.
            for (view in views) {
                holder.addParameterView(view)
            }
            // update collapsed/expanded initial state
            holder.updateExpansionUi()

            return holder
        }
    }

    companion object {
        private val LOGGER = Logging.LogTag(SectionViewHolder::class.java)

        /**
         * Creates a builder for one section
         * @param uiProfile the associated ui Profile
         * @param section the associated Section
         * @param sectionLayout the section layout
         * @param scrollView the parent layout containing all section rows
         * @param context the activity's context
         * @return builder for SectionViewHolders
         */
        fun create(
            uiProfile: UiProfile, section: Section,
            sectionLayout: ViewGroup, scrollView: ScrollView,
            context: Context
        ): Builder {
            return Builder(uiProfile, section, sectionLayout, scrollView, context)
        }
    }
}
