// Stand-in for AndroidX AppCompat's ActionBar (androidx.appcompat, an AAR that Maven can't put on the class
// path): what the code calls of the support action bar. AppCompatActivity.getSupportActionBar() returns one that
// acts on the framework action bar its Toolbar became.
package androidx.appcompat.app;

public abstract class ActionBar {
    public abstract void setDisplayShowTitleEnabled(boolean showTitle);
}
