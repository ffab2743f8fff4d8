// Stand-in for the chat UI library's EaseBaseFragment: a fragment that finds its views, then sets them up.
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.easemob.easeui.widget.EaseTitleBar;
import com.mirito.android.park.R;

public abstract class EaseBaseFragment extends Fragment {

	protected EaseTitleBar titleBar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleBar = (EaseTitleBar) getView().findViewById(R.id.title_bar);
		initView();
		setUpView();
	}

	/** Finds the views. */
	protected abstract void initView();

	/** Fills and wires the views. */
	protected abstract void setUpView();
}
