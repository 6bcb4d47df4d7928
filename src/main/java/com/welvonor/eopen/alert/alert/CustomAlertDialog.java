package com.welvonor.eopen.alert.alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.welvonor.eopen.R;

/**
 * The window shown while an upload runs ("正在上传…"); the upload shows and dismisses it.
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context) {
		super(context, R.style.DialogStyle);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.core_custom_alert_dialog);
	}
}
