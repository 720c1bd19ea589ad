/*
 * Dialog in the NewDialog style whose only content is a ProgressBar. Both show overloads funnel
 * into showWithListener, which builds the dialog, shows it at once and returns it so the caller
 * can dismiss it later.
 */
package com.live.ipl2015;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.NewDialog);
	}

	public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return showWithListener(context, title, message, indeterminate, true, null);
	}

	/**
	 * Unlike the shorter overload, which always makes the dialog cancelable, this one lets the
	 * caller choose.
	 */
	public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return showWithListener(context, title, message, indeterminate, cancelable, null);
	}

	public static LoadingDialog showWithListener(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		// A null cancelListener just leaves the dialog with no cancel callback.
		dialog.setOnCancelListener(cancelListener);
		// The ProgressBar is added at wrap_content size, which lets it set the dialog's size.
		dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		return dialog;
	}
}
