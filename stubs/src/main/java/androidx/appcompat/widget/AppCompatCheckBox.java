// Stand-in for AndroidX AppCompat's AppCompatCheckBox (androidx.appcompat, an AAR that Maven can't put on the
// class path): a framework CheckBox under AppCompat's name (the code only passes it to listeners), with the
// constructors layouts inflate.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class AppCompatCheckBox extends CheckBox {

    public AppCompatCheckBox(Context context) {
        super(context);
    }

    public AppCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
