package com.welvonor.eopen.fragment;

import android.support.v4.app.Fragment;

import com.welvonor.eopen.myinterface.BackHandledInterface;

/**
 * A fragment that its host (a BackHandledInterface) first asks to handle the back key and the
 * host's two tabs. Each one registers with the host when it starts.
 */
public abstract class BackHandledFragment extends Fragment {

	protected BackHandledInterface mBackHandledInterface;

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() instanceof BackHandledInterface) {
			mBackHandledInterface = (BackHandledInterface) getActivity();
			// 告诉Activity，当前Fragment在栈顶
			mBackHandledInterface.setSelectedFragment(this);
		}
	}

	/**
	 * @return true when the fragment handled the back key; false lets the host handle it
	 */
	public abstract boolean onBackPressed();

	/** The host's first tab was chosen. */
	public abstract boolean onFirstFragment();

	/** The host's second tab was chosen. */
	public abstract boolean onSecondFragment();
}
