/*
 * A TextView whose three constructors each load Roboto-Medium.ttf from the app assets as its
 * typeface, so the font applies whether the view is built in code or inflated from XML.
 */
package com.live.ipl2015.font.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
	public CustomTextView(Context context) {
		super(context);
		applyFont();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}

	public void applyFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Roboto-Medium.ttf"));
	}
}
