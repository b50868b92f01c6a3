// Stand-in for AndroidX Preference's PreferenceManager (androidx.preference, an AAR that Maven can't put on the
// class path). The default SharedPreferences are the file "<package name>_preferences". inflateFromResource
// builds the preference tree of a preference XML (tags without a package are androidx.preference classes, made
// through their (Context, AttributeSet) constructor; a given root receives the XML root's children) and attaches
// it, which loads each stored value or stores the default value. setDefaultValues does that once (again when
// readAgain is true), so the XML's android:defaultValue entries are written for keys that have no value yet.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferenceManager {
    private static final String KEY_HAS_SET_DEFAULT_VALUES = "_has_set_default_values";
    private static final String DEFAULT_PACKAGE = "androidx.preference.";

    private final Context mContext;
    private PreferenceScreen mPreferenceScreen;
    /** Told when a preference of this manager changes, so the fragment showing them can redraw. */
    Runnable mOnPreferencesChanged;

    public PreferenceManager(Context context) {
        mContext = context;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void setDefaultValues(Context context, int resId, boolean readAgain) {
        SharedPreferences defaultValueSp =
                context.getSharedPreferences(KEY_HAS_SET_DEFAULT_VALUES, Context.MODE_PRIVATE);
        if (readAgain || !defaultValueSp.getBoolean(KEY_HAS_SET_DEFAULT_VALUES, false)) {
            new PreferenceManager(context).inflateFromResource(context, resId, null);
            defaultValueSp.edit().putBoolean(KEY_HAS_SET_DEFAULT_VALUES, true).apply();
        }
    }

    public SharedPreferences getSharedPreferences() {
        return getDefaultSharedPreferences(mContext);
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    /** Makes the screen this manager's; a screen built elsewhere is attached to it, as screens of a manager are. */
    boolean setPreferences(PreferenceScreen preferenceScreen) {
        if (preferenceScreen != mPreferenceScreen) {
            mPreferenceScreen = preferenceScreen;
            if (preferenceScreen != null && preferenceScreen.mPreferenceManager != this) {
                preferenceScreen.onAttachedToHierarchy(this);
            }
            return true;
        }
        return false;
    }

    void notifyPreferencesChanged() {
        if (mOnPreferencesChanged != null) {
            mOnPreferencesChanged.run();
        }
    }

    public PreferenceScreen inflateFromResource(Context context, int resId, PreferenceScreen rootPreferences) {
        PreferenceScreen root;
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
            }
            root = rootPreferences != null ? rootPreferences
                    : (PreferenceScreen) createItem(parser.getName(), context, attrs);
            inflateChildren(parser, root, context, attrs);
        } catch (XmlPullParserException | IOException e) {
            InflateException ex = new InflateException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
        root.onAttachedToHierarchy(this);
        return root;
    }

    private void inflateChildren(XmlPullParser parser, PreferenceGroup parent, Context context, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            Preference item = createItem(parser.getName(), context, attrs);
            parent.addPreference(item);
            if (item instanceof PreferenceGroup) {
                inflateChildren(parser, (PreferenceGroup) item, context, attrs);
            } else {
                skipChildren(parser);
            }
        }
    }

    private static void skipChildren(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            // a child tag of a plain preference has no meaning here
        }
    }

    private static Preference createItem(String name, Context context, AttributeSet attrs) {
        String className = name.indexOf('.') >= 0 ? name : DEFAULT_PACKAGE + name;
        try {
            Class<? extends Preference> clazz =
                    Class.forName(className, false, PreferenceManager.class.getClassLoader()).asSubclass(Preference.class);
            Constructor<? extends Preference> constructor = clazz.getConstructor(Context.class, AttributeSet.class);
            return constructor.newInstance(context, attrs);
        } catch (ClassNotFoundException | ClassCastException | NoSuchMethodException | InstantiationException
                | IllegalAccessException e) {
            InflateException ex = new InflateException(attrs.getPositionDescription() + ": Error inflating class " + name);
            ex.initCause(e);
            throw ex;
        } catch (InvocationTargetException e) {
            InflateException ex = new InflateException(attrs.getPositionDescription() + ": Error inflating class " + name);
            ex.initCause(e.getCause());
            throw ex;
        }
    }
}
