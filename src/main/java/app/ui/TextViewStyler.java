package app.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DimenRes;

/**
 * Sets a text view's text with the text size and height of its place in a layout. An empty or null
 * text hides the view (GONE).
 */
public final class TextViewStyler {
    private TextViewStyler() {
    }

    public static void apply(TextView view, CharSequence text, @DimenRes int textSizeRes, @DimenRes int heightRes) {
        view.setText(text);
        if (text == null || text.length() == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(textSizeRes));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = view.getResources().getDimensionPixelSize(heightRes);
            view.setLayoutParams(params);
        }
    }
}
