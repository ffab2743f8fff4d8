/*
 * City picker: splits the citys string resource on commas, lists the names, and returns the tapped
 * one with RESULT_OK in the "lngCityName" extra. Back closes without setting a result.
 */
package com.mirito.android.park.activity.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;

/**
 * 选择城市：城市列表来自字符串资源citys（逗号分隔），选中后以"lngCityName"返回RESULT_OK
 */
public class ActivitySelectCity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcity);
		((TextView) findViewById(R.id.title_txt)).setText("选择城市");
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// split keeps surrounding spaces, so the resource must have no spaces after its commas; a
		// trailing comma adds no empty entry.
		final String[] citys = getString(R.string.citys).split(",");
		ListView list_view = (ListView) findViewById(R.id.list_view);
		list_view.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_city,
				R.id.city_txt, citys));
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// List positions match array indexes one to one, so the tapped row's name comes
				// straight from citys.
				data.putExtra("lngCityName", citys[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
