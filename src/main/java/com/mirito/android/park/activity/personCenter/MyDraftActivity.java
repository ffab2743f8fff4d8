/*
 * Shows the user's draft orders in a list and reopens a chosen draft in the publish screen.
 * onCreate builds the views, then starts GetOrderTask, which fetches orders on a background thread
 * while a progress HUD is shown. On success the result becomes the shared orderVOs list, and
 * setValue binds it to the list view. The item-click handler reads orderVOs by row position, so it
 * relies on that list having been bound first.
 */
package com.mirito.android.park.activity.personCenter;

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
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.want.CommonPublishActivity;
import com.mirito.android.park.adapter.MyOrderAdapter;
import com.mirito.android.park.entity.OrderVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.GetMyOrderService;
import com.mirito.android.park.utils.BaseUtil;

import java.util.ArrayList;

public class MyDraftActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ib_back;
	private ListView listview;
	private MyOrderAdapter myOrderAdapter;
	private ArrayList<OrderVO> orderVOs;
	TextView title_txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_draft);
		initView();
		// The two string arguments are passed unchanged to GetMyOrderService.getResult as its
		// params array.
		new GetOrderTask().execute("4", "");
	}

	private void initView() {
		title_txt=(TextView) findViewById(R.id.title_txt);
		title_txt.setText("我的草稿");
		ib_back = (ImageView) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MyDraftActivity.this,CommonPublishActivity.class);
				// Row positions match orderVOs indexes because setValue builds the adapter from
				// that same list; the draft's service object goes to CommonPublishActivity under
				// the "service" extra.
				intent.putExtra("service",orderVOs.get(position).getServiceVO());
				startActivity(intent);
			}
		});
	}

	private void setValue() {
		// The third adapter argument is true here, and a new adapter replaces any earlier one each
		// time the task succeeds.
		myOrderAdapter = new MyOrderAdapter(this, orderVOs,true);
		listview.setAdapter(myOrderAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}

	public class GetOrderTask extends AsyncTask<String, Integer, ResultDataVO>
			implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;
		GetMyOrderService service;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			service = new GetMyOrderService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(MyDraftActivity.this, "加载中", false, true,
					this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				// The return data is cast to a list of OrderVO without a check, so the service
				// must return an ArrayList of that type.
				orderVOs = (ArrayList<OrderVO>) result.getReturnData();
				setValue();
			} else {
				BaseUtil.showToast(MyDraftActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Closing the HUD here only hides it; the task keeps running and onPostExecute still
			// binds its result.
			mProgressHUD.cancel();
		}
	}


}
