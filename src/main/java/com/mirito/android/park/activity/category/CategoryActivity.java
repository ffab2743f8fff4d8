/*
 * Hosts one CategoryFragment configured from the goin_type and from extras; replace puts in a
 * fresh fragment on every creation, including after recreation, when the restored one is swapped
 * out.
 */
package com.mirito.android.park.activity.category;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.fragment.CategoryFragment;

/**
 * 选择分类：承载 CategoryFragment。extras：from(service / add_skill / worklist)，goin_type(默认需求方)。
 * 选中的分类由 CategoryFragmentChild 按 from 发广播送回，本页不 setResult。
 */
public class CategoryActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorys);
		CategoryFragment fragment = new CategoryFragment();
		fragment.setArguments(getIntent().getIntExtra("goin_type", Constant.WANT_TYPE), getIntent().getStringExtra("from"));
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
