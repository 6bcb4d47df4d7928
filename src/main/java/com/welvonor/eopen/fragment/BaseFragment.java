package com.welvonor.eopen.fragment;

import android.support.v4.app.Fragment;

import com.welvonor.eopen.alert.alert.SweetAlertDialog;

/**
 * The base of the app's support fragments.
 */
public class BaseFragment extends Fragment {

	/** The fragment's network error alert; a fragment shows one only while it is null. */
	protected SweetAlertDialog netAlert;
}
