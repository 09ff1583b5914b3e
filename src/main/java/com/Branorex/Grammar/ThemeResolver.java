/*
 * Looks up colorPrimary in the context's theme, following references so the int returned is the
 * colour itself.
 */
package com.Branorex.Grammar;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads colours from the activity's theme.
 */
public class ThemeResolver {
	/** The theme's colorPrimary. */
	public static int getThemeColor(Context context) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}
}
