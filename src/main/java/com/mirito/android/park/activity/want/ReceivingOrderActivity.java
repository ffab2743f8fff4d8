/*
 * Lists the users who have grabbed a request, loaded once through GetGradBillSuccessUsersService
 * with the questId from the intent. onCreate sets up the list and starts GetGradUserListTask,
 * which shows a progress dialog while loading, then fills users and the adapter on success or
 * reports the message on failure. Tapping a row opens PersonDetailActivity for that user with the
 * same questId.
 */
package com.mirito.android.park.activity.want;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.personCenter.PersonDetailActivity;
import com.mirito.android.park.adapter.PushUsersAdapter;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.GetGradBillSuccessUsersService;
import com.mirito.android.park.utils.BaseUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceivingOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView list;
	private ArrayList<UserVO> users;
	private PushUsersAdapter pushUsersAdapter;
	private String questId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiving_list);
		initView();
		questId = getIntent().getStringExtra("questId");
		new GetGradUserListTask().execute(questId);
	}

	private void initView() {
		list = (ListView) findViewById(R.id.list);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_txt)).setText("抢单人员列表");
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ReceivingOrderActivity.this,
						PersonDetailActivity.class);
				// position indexes users directly, so it relies on the adapter showing users in
				// list order; rows exist only after setValue, by which point users is set.
				intent.putExtra("user", (Serializable) users.get(position));
				intent.putExtra("isloginUserPublish", true);
				intent.putExtra("questId", questId);
				startActivity(intent);
			}
		});
	}

	private void refresh() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

	private void setValue() {
		pushUsersAdapter = new PushUsersAdapter(ReceivingOrderActivity.this,
				users);
		list.setAdapter(pushUsersAdapter);
	}

	public class GetGradUserListTask extends
			AsyncTask<String, Integer, ResultDataVO> implements
			DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		protected ResultDataVO doInBackground(String... params) {
			return new GetGradBillSuccessUsersService().getResult(params);
		}

		protected void onPreExecute() {
			// This task is passed as the cancel listener, so cancelling the dialog only closes it
			// through onCancel; the background load still runs and onPostExecute still fires.
			mProgressHUD = ProgressHUD.show(ReceivingOrderActivity.this,
					"加载中", false, true, this);
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				users = (ArrayList<UserVO>) result.getReturnData();
				BaseUtil.log("usersize", users.size() + "");
				// An empty result shows a toast and returns before setValue, so no adapter is set
				// and the list stays empty.
				if (users.size() == 0) {
					BaseUtil.showToast(ReceivingOrderActivity.this,
							"还没有人接单,请稍等");
					return;
				}
				setValue();
			} else {
				// On failure the message is both toasted and handed to notLogin.
				BaseUtil.showToast(ReceivingOrderActivity.this,
						result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}
}
