package com.welvonor.eopen;

import android.support.v4.app.FragmentActivity;

import com.welvonor.eopen.alert.alert.SweetAlertDialog;

/**
 * The base of the app's screens. A FragmentActivity, so that screens with support fragments can
 * use getSupportFragmentManager().
 */
public class BaseActivity extends FragmentActivity {

	/** The screen's network error alert; a screen shows one only while it is null. */
	protected SweetAlertDialog netAlert;
}
