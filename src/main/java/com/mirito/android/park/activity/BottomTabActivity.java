/*
 * Home screen with five bottom tabs. Each tab's fragment is created on first selection and then
 * kept, and each switch hides and shows fragments in one transaction, so tab state survives
 * switching; the selected label is recolored. goin_type from the launching Intent goes to every
 * tab fragment. While the activity lives it opens the login screen whenever BaseActivity.notLogin
 * broadcasts.
 */
package com.mirito.android.park.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.fragment.CategoryFragment;
import com.mirito.android.park.fragment.CommonwealFragment;
import com.mirito.android.park.fragment.MyCenterFragment;
import com.mirito.android.park.fragment.SkillListFragment;
import com.mirito.android.park.fragment.WorkListFragment;

/**
 * 首页：底部五个标签
 */
public class BottomTabActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Label view ids in tab order; an index here is the same index in fragments and in newTab.
	 */
	private int[] tabIds = { R.id.bottom_tab1_txt, R.id.bottom_tab2_txt, R.id.bottom_tab3_txt,
			R.id.bottom_tab4_txt, R.id.bottom_tab5_txt };
	/**
	 * Filled lazily; null means that tab has not been opened yet.
	 */
	private Fragment[] fragments = new Fragment[tabIds.length];
	private int goin_type;
	/**
	 * -1 until the first selectTab, so nothing is hidden on the first call.
	 */
	private int current = -1;

	/** 服务端要求登录时打开登录界面 */
	private BroadcastReceiver autoLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			startActivity(new Intent(BottomTabActivity.this, LoginActivity.class));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_tab);
		// Defaults to Constant.WANT_TYPE when the caller does not set it.
		goin_type = getIntent().getIntExtra("goin_type", Constant.WANT_TYPE);
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(autoLoginReceiver, new IntentFilter(Constant.AUTO_LOGIN_ACTION));
		// The "index" extra picks the starting tab, default 0; it must be within 0..4 because it
		// indexes fragments directly.
		selectTab(getIntent().getIntExtra("index", 0));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(autoLoginReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == v.getId()) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0 && fragments[current] != null) {
			ft.hide(fragments[current]);
		}
		// On the first visit the fragment is built and added; later visits only show the kept
		// instance, so its views and data are not rebuilt.
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			if (fragments[index] != null) {
				ft.add(R.id.tab_container, fragments[index]);
			}
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		// Recolors every label, so only the selected one uses the highlight color.
		for (int i = 0; i < tabIds.length; i++) {
			((TextView) findViewById(tabIds[i])).setTextColor(getResources().getColor(
					i == index ? R.color.titlelBgColorLight : R.color.bottom_text_color_normal));
		}
		// Recorded last, so the next call knows which tab to hide.
		current = index;
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			WorkListFragment workList = new WorkListFragment();
			workList.setArguments("", goin_type);
			return workList;
		case 1:
			SkillListFragment skillList = new SkillListFragment();
			skillList.setArguments("", goin_type);
			return skillList;
		case 2:
			// The category tab takes only goin_type; the other tabs also get an empty string as
			// their first argument.
			CategoryFragment category = new CategoryFragment();
			category.setArguments(goin_type);
			return category;
		case 3:
			CommonwealFragment commonweal = new CommonwealFragment();
			commonweal.setArguments("", goin_type);
			return commonweal;
		case 4:
			MyCenterFragment myCenter = new MyCenterFragment();
			myCenter.setArguments("", goin_type);
			return myCenter;
		}
		return null;
	}
}
