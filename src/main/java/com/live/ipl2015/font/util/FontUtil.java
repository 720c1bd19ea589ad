/*
 * Walks a view tree depth first and gives every TextView, including subclasses such as Button, the
 * Roboto-Medium asset typeface and the given text size; other leaf views are left unchanged.
 */
package com.live.ipl2015.font.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtil {
	private static final String TAG = "a";

	// Recursively applies the Roboto font and the given text size to every TextView
	public static void applyFont(Context context, View view, String fontName, Float textSize) {
		try {
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				int childCount = group.getChildCount();
				for (int i = 0; i < childCount; i++) {
					applyFont(context, group.getChildAt(i), "Roboto-Medium.ttf", textSize);
				}
			} else if (view instanceof TextView) {
				((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf"));
				((TextView) view).setTextSize(textSize.floatValue());
			}
		} catch (Exception e) {
			// Each recursive call has its own try, so a failure on one child, such as a null
			// textSize, is logged here and its siblings are still processed.
			Log.e(TAG, String.format("Error occured when trying to apply %s font for %s view", "Roboto-Medium.ttf", view));
			e.printStackTrace();
		}
	}
}
