/*
 * Enlarges the touch target of editable value views on each screen. addEditableValue records the
 * values of editable parameters per screen. scheduleTouchAreaUpdate later gives each value's
 * container a TouchDelegate that covers the value view plus fixed insets from dimension resources,
 * and clear forgets all recorded screens.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.res.Resources
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Screen
import values.EditableValue
import java.util.ArrayList

class TouchAreaExpander(resources: Resources) {

    private val editableValuesByScreen = mutableMapOf<Screen, MutableList<EditableValue<*>>>()
    /**
     * The left inset is zero, so touch areas only grow upward, rightward and downward.
     */
    private val touchAreaInsets = Rect(
        0,
        resources.getDimensionPixelSize(R.dimen.param_value_touch_area_increase_top),
        resources.getDimensionPixelSize(R.dimen.param_value_touch_area_increase_right),
        resources.getDimensionPixelSize(R.dimen.param_value_touch_area_increase_bottom)
    )

    fun clear() {
        editableValuesByScreen.clear()
    }

    fun scheduleTouchAreaUpdate(screen: Screen) {
        val screenEditableValues = editableValuesByScreen[screen] ?: return
        val anyContainer: View? = screenEditableValues.firstOrNull()?.containerView
        // Posting defers the work until after the pending layout pass, when hit rectangles hold
        // real positions; the first container only serves to reach the view's message queue.
        anyContainer?.post {
            expandTouchAreas(screenEditableValues)
        }
    }

    private fun expandTouchAreas(screenEditableValues: List<EditableValue<*>>) {
        screenEditableValues.forEach {
            val container = it.containerView
            val view = it.valueView

            val touchAreaBounds = Rect()
            view.getHitRect(touchAreaBounds)
            // Adding each ancestor's left and top, up to the container, turns the hit rect into
            // container coordinates. For example, a rect (10,5,60,25) inside a child at (20,30)
            // becomes (30,35,80,55), and with top, right and bottom insets of 8, 12 and 8 it ends
            // as (30,27,92,63).
            var currentView: View = view.parent as View
            while (currentView != container) {
                touchAreaBounds.offsetTo(
                    touchAreaBounds.left + currentView.left,
                    touchAreaBounds.top + currentView.top
                )
                currentView = currentView.parent as View
            }
            touchAreaBounds.left -= touchAreaInsets.left
            touchAreaBounds.top -= touchAreaInsets.top
            touchAreaBounds.right += touchAreaInsets.right
            touchAreaBounds.bottom += touchAreaInsets.bottom
            container.touchDelegate = TouchDelegate(
                touchAreaBounds,
                view
            )
        }
    }

    fun addEditableValue(screen: Screen, displayParameter: DisplayParameter, switchableValue: EditableValue<*>) {
        if (displayParameter.getEditable().isEditable) {
            val list = editableValuesByScreen.getOrPut(screen) { ArrayList() }
            list.add(switchableValue)
        }
    }
}
