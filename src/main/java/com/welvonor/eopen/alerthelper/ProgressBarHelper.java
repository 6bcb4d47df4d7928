package com.welvonor.eopen.alerthelper;

import android.app.Dialog;
import android.content.Context;

import com.welvonor.eopen.R;

/**
 * The loading window that a screen shows while a call runs.
 */
public class ProgressBarHelper {

	/**
	 * Shows a loading window over ctx and returns it; the caller dismisses it when the call
	 * answers. The back key closes it, a touch outside does not.
	 */
	public static Dialog createWindowsBar(Context ctx) {
		Dialog windowsBar = new Dialog(ctx, R.style.DialogStyle);
		windowsBar.setContentView(R.layout.core_windows_bar);
		windowsBar.setCanceledOnTouchOutside(false);
		try {
			windowsBar.show();
		} catch (Exception e) {
			// 所在的Activity已关闭
			e.printStackTrace();
		}
		return windowsBar;
	}
}
