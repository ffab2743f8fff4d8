/*
 * Shows the people the current user invited, with total, last-week and last-day invite counts, and
 * links to the invite screen. onCreate builds the views and starts GetInviteListTask. Its result
 * supplies both the user list and the three counts, which are stored in fields and then shown
 * together by setValue. Tapping a row opens that user's detail page.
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
import com.mirito.android.park.adapter.InviterUserAdapter;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.GetInviteListService;
import com.mirito.android.park.utils.BaseUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class MyInviteActivity extends BaseActivity implements View.OnClickListener{
	private ImageView ib_back;
	private ListView list_view;	
	private TextView total_txt,week_txt,day_txt;
	private InviterUserAdapter accountAdapter;
	private ArrayList<UserVO> datas;	
	int invite_lastDayCount,invite_lastWeekCount,invite_totalCount;
	TextView title_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invite);
		initView();
		new GetInviteListTask().execute();
	}
		
		private void initView() {
			title_txt=(TextView) findViewById(R.id.title_txt);
			title_txt.setText("我邀请的人");
			TextView search_txt=(TextView) findViewById(R.id.search_txt);
			// The title bar's search_txt is reused as a visible "去邀请" action that opens
			// InviteFriendActivity through onClick.
			search_txt.setVisibility(View.VISIBLE);
			search_txt.setText("去邀请");
			search_txt.setTextColor(getResources().getColor(R.color.bottom_layout_light));
			search_txt.setOnClickListener(this);
			// 顶部列表
			list_view = (ListView) findViewById(R.id.list_view);

			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
						list_view = (ListView) findViewById(R.id.list_view);
						Intent intent = new Intent(MyInviteActivity.this, PersonDetailActivity.class);
						// Rows index datas by position because the adapter is built from that
						// list; the UserVO is passed whole as the "user" extra.
						intent.putExtra("user",(Serializable) datas.get(position));
						startActivity(intent);
				}
			});
			
			total_txt=(TextView) findViewById(R.id.total_txt);
			week_txt=(TextView) findViewById(R.id.week_txt);
			day_txt=(TextView) findViewById(R.id.day_txt);
			
			ib_back = (ImageView) findViewById(R.id.ib_back);
			ib_back.setOnClickListener(this);
			setCount();
		}
		
		private void setCount() {
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.search_txt:
			startActivity(new Intent(MyInviteActivity.this,InviteFriendActivity.class));
			break;
		case R.id.recharge_txt:
			startActivity(new Intent(MyInviteActivity.this,ChargeActivity.class));
			break;
		}
	}

	private void setValue() {
		accountAdapter = new InviterUserAdapter(this, datas);
		list_view.setAdapter(accountAdapter);
		// The int counts are joined with "" to make strings; setValue runs only after a successful
		// load has filled them.
		total_txt.setText(invite_totalCount+"");
		week_txt.setText(invite_lastWeekCount+"");
		day_txt.setText(invite_lastDayCount+"");
	}

	public class GetInviteListTask extends AsyncTask<String, Integer, ResultDataVO>
			implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {

			return new GetInviteListService().getResult(params);

		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(MyInviteActivity.this, "加载中", false, true,
					this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				datas = (ArrayList<UserVO>) result.getReturnData();
				// The three counts are copied into fields before setValue, which reads them.
				invite_totalCount=result.getTotalCount();
				invite_lastWeekCount=result.getLastWeekCount();
				invite_lastDayCount=result.getLastDayCount();
				setValue();
			} else {
				BaseUtil.showToast(MyInviteActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Only hides the HUD; the task keeps running and its result is still shown.
			mProgressHUD.cancel();
		}
	}


}
