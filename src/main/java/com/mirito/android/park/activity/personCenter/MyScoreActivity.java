/*
 * Shows the user's score records in a list and three score counts (total, last week, last day),
 * with a header button that opens the scoring rules in a web page. onCreate starts two independent
 * tasks without params: GetScoreTask loads the records behind a progress dialog and binds them,
 * and GetScoreCountTask fills the three count views. They can finish in either order, since each
 * writes only its own views. A failed result from either shows the server message and passes it to
 * notLogin.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.adapter.MyScoreAdapter;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.ScoreVO;
import com.mirito.android.park.service.GetMyScoreService;
import com.mirito.android.park.service.GetSoreCountService;
import com.mirito.android.park.utils.BaseUtil;

import java.util.List;

public class MyScoreActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ib_back;
	private ListView list_view;
	private TextView total_txt,week_txt,day_txt;
	private List<ScoreVO> datas;
	private MyScoreAdapter adapter;
	TextView title_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);
		initView();
		new GetScoreTask().execute();
		new GetScoreCountTask().execute();
	}
	private void initView()
	{
		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText("我的积分");
		list_view = (ListView)findViewById(R.id.list_view);
		ib_back = (ImageView)findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		
		// The shared header's search text view is reused here as the rules button, which is why
		// onClick handles R.id.search_txt.
		TextView search_txt = (TextView)findViewById(R.id.search_txt);
		search_txt.setText("规则");
		search_txt.setVisibility(View.VISIBLE);
		search_txt.setOnClickListener(this);
		
		total_txt = (TextView)findViewById(R.id.total_txt);
		week_txt = (TextView)findViewById(R.id.week_txt);
		day_txt = (TextView)findViewById(R.id.day_txt);
		
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.ib_back:
			{
				finish();
				break;
			}
			case R.id.search_txt:
			{
				showDetail();
				break;
			}
		}
	}
	
	private void showDetail()
	{
		Intent intent = new Intent(MyScoreActivity.this,WebviewActivity.class);
		intent.putExtra("title", "积分规则");
		// The rules page address is the base Constant.url with "vantage" appended.
		intent.putExtra("url", Constant.url + "vantage");
		startActivity(intent);
	
	}
	
	/**
	 * Each call builds a new adapter over the current datas instead of notifying an existing one;
	 * it runs once per successful GetScoreTask.
	 */
	private void setValue()
	{
		adapter = new MyScoreAdapter(MyScoreActivity.this,datas);
		list_view.setAdapter(adapter);
		
	}
	
	public class GetScoreTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;
		GetMyScoreService service;
		@Override
		protected ResultDataVO doInBackground(String... params) {
			
			service = new GetMyScoreService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			//开启ProgressHUD显示
			mProgressHUD = ProgressHUD.show(MyScoreActivity.this,"加载中", false, true, this);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(ResultDataVO result) {
			//取消ProgressHUD显示
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				
				// datas is replaced, not appended, so a repeated load would show only the latest
				// records.
				datas = (List<ScoreVO>)result.getReturnData();
				setValue();
				
				
			} else {
				BaseUtil.showToast(MyScoreActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}
		/**
		 * Only hides the dialog; the task keeps running and onPostExecute still binds the result.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			//取消ProgressHUD显示
			mProgressHUD.cancel();
		}
	}
	
	public class GetScoreCountTask extends AsyncTask<String, Integer, ResultDataVO> {
		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new GetSoreCountService().getResult(params);
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			if (result.isSuccess()) {
				
				int totalCount = result.getTotalCount();
				int lastWeekCount = result.getLastWeekCount();
				int lastDayCount = result.getLastDayCount();
				
				// The counts are joined with "" because TextView.setText(int) would treat a bare
				// int as a string resource id.
				total_txt.setText(totalCount+"");
				week_txt.setText(lastWeekCount+"");
				day_txt.setText(lastDayCount+"");
				
			} else {
				BaseUtil.showToast(MyScoreActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}
	}
	
}
