/*
 * ProgressDialog subclass with a factory that sets the message, cancelability and cancel listener
 * in one call.
 */
package com.torvero.yst.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 加载进度框
 */
public class RoundProgressDialog extends ProgressDialog {

	public RoundProgressDialog(Context context) {
		super(context);
	}

	public static RoundProgressDialog getInstance(Context context, String msg,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// Each call builds a new dialog, and the dialog is returned without being shown.
		RoundProgressDialog dialog = new RoundProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
