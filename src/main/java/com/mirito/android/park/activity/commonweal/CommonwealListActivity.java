/*
 * Shows the list of commonweal entries and reloads it on every resume. Each load runs
 * GetCommonwealListTask, which replaces the adapter on success or shows the server message on
 * failure. The header button opens SelectSecondLevelActivity in "cmdg" mode, so a new entry can be
 * published under one of its categories.
 */
package com.mirito.android.park.activity.commonweal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.category.SelectSecondLevelActivity;
import com.mirito.android.park.adapter.CommonwealListAdapter;
import com.mirito.android.park.entity.CommonwealVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.GetCommonwealListService;
import com.mirito.android.park.utils.BaseUtil;

import java.util.ArrayList;

public class CommonwealListActivity extends BaseActivity implements
		View.OnClickListener {
	// 控件
	private ImageView ib_back;
	TextView title_txt;
	private TextView search_txt;
	private ListView listview;
	private CommonwealListAdapter commonwealListAdapter;
	private ArrayList<CommonwealVO> commonwealVOs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonweal_list);
		initView();
	}

	/**
	 * Reloading here, not in onCreate, refreshes the list when the user comes back from the
	 * publish flow; each resume starts a new task with its own HUD.
	 */
	@Override
	protected void onResume() {
		new GetCommonwealListTask().execute();
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText("公益消息");
		ib_back = (ImageView) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		// The layout's search button is shown and reused as the publish button.
		search_txt = (TextView) findViewById(R.id.search_txt);
		search_txt.setOnClickListener(this);
		search_txt.setVisibility(View.VISIBLE);
		search_txt.setText("发布公益");
		listview = (ListView) findViewById(R.id.list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}

	/**
	 * A new adapter is built from each loaded list, so the newest result always replaces the old
	 * rows.
	 */
	private void setValue(ArrayList<CommonwealVO> datas) {
		commonwealListAdapter = new CommonwealListAdapter(this, datas);
		listview.setAdapter(commonwealListAdapter);
	}

	public class GetCommonwealListTask extends
			AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			// execute() is called with no arguments, so the service receives an empty parameter
			// array.
			return new GetCommonwealListService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(CommonwealListActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				// The return data is cast to a list of CommonwealVO before display.
				commonwealVOs = (ArrayList<CommonwealVO>) result.getReturnData();
				setValue(commonwealVOs);
			} else {
				BaseUtil.showToast(CommonwealListActivity.this, result.getMessage());
			}
			super.onPostExecute(result);
		}

		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.search_txt:
			// "cmdg" makes the selection screen load through GetCategoryTask with a fixed title,
			// and WANT_TYPE with no "from" extra sends the picked category on to
			// CommonPublishActivity; queryString is not set, so it arrives there as "".
			Intent i = new Intent(this, SelectSecondLevelActivity.class);
			i.putExtra("key", "社会公益");
			i.putExtra("type", "cmdg");
			i.putExtra("goin_type", Constant.WANT_TYPE);
			startActivity(i);
			break;
		}
	}
}
