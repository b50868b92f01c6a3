/*
 * Static helpers for nested view lookup, soft-keyboard control and focus requests, most working
 * from an Activity's android.R.id.content view.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewUtils {

	/**
	 * Looks up each id inside the view found by the previous step, starting at rootView; returns
	 * null as soon as a step finds nothing, and rootView itself when no ids are given.
	 */
	public static View findViewByIds(View rootView, int... ids) {
		View view = rootView;
		for (int id : ids) {
			view = view.findViewById(id);
			if (view == null) {
				return null;
			}
		}
		return view;
	}
	
	public static View getContentView(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	public static void hideKeyboardForActivity(Activity activity) {
		hideKeyboardForView(getContentView(activity));
	}

	public static void hideKeyboardForView(View view) {
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
	    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static boolean requestContentFocus(Activity activity) {
		return getContentView(activity).requestFocus();
	}

	public static boolean requestRootFocus(View view) {
		return view.getRootView().requestFocus();
	}

	public static void showKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
	}
}
