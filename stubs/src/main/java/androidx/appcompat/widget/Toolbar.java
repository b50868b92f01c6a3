// Stand-in for AndroidX AppCompat's Toolbar widget (androidx.appcompat, an AAR that Maven can't put on the class
// path): the framework android.widget.Toolbar under AppCompat's name, so layouts can inflate it and
// AppCompatActivity.setSupportActionBar can make it the action bar. The code uses its View members and
// overflowIcon.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
