package trending

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * Takes a picture of a view as it is shown, e.g. to share a chart.
 */
class BitmapCapturer {
    /** Draws [view] into a bitmap of its size and hands it to [onCaptured] on the UI thread. */
    fun captureBitmap(view: View, activity: Activity, onCaptured: (Bitmap) -> Unit) {
        activity.runOnUiThread {
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            onCaptured(bitmap)
        }
    }
}
