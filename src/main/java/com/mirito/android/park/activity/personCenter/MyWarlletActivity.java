/*
 * A wallet screen that shows a balance and a list of account records loaded in the background,
 * filtered by whichever of three tabs is selected. onCreate binds the views and starts
 * GeWarlletTask with the filter in kbn. The task calls GetWarlletService off the UI thread. On
 * success it stores the list in datas and the balance in currentQuata, and setValue redraws both.
 * onResume reloads only when the shared needFreshJiaoyi flag on the application is set, and clears
 * it. The recharge and withdraw buttons open other screens, and the withdraw screen receives the
 * last loaded balance.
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
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.adapter.AccountAdapter;
import com.mirito.android.park.entity.AccountBalanceVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.GetWarlletService;
import com.mirito.android.park.utils.BaseUtil;

import java.util.List;

public class MyWarlletActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView list_view;
	private TextView account_txt, recharge_txt, tixian_txt;
	private ImageView ib_back;
	private TextView tab1_txt, tab2_txt, tab_center_txt;
	/**
	 * Replaced as a whole by each successful load; setValue wraps it in a fresh adapter rather
	 * than updating the old one.
	 */
	private List<AccountBalanceVO> datas;
	private AccountAdapter accountAdapter;
	/**
	 * Balance string from the last successful load. It starts as "0", so tapping withdraw before
	 * any load succeeds passes "0".
	 */
	private String currentQuata = "0";
	/**
	 * Filter sent to the service and to AccountAdapter; its initial value is the one the first tab
	 * uses, so the first load matches the first tab.
	 */
	private String kbn="";
	TextView title_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_warllet);
		initView();
		new GeWarlletTask().execute(kbn);
	}
	
	
	
	@Override
	protected void onResume() {
		// The flag lives on the application singleton, so another screen can ask for a reload;
		// clearing it after starting the task stops later resumes from reloading again.
		if(BaseApplication.getInstance().needFreshJiaoyi){
			new GeWarlletTask().execute(kbn);
			BaseApplication.getInstance().needFreshJiaoyi = false;
		}
		super.onResume();
	}



	/**
	 * Routes every tappable view to onClick; it must run before any task, because setValue writes
	 * to list_view and account_txt.
	 */
	private void initView() {

		list_view = (ListView) findViewById(R.id.list_view);
		account_txt = (TextView) findViewById(R.id.account_txt);
		recharge_txt = (TextView) findViewById(R.id.recharge_txt);
		tixian_txt = (TextView) findViewById(R.id.tixian_txt);
		ib_back = (ImageView) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		recharge_txt.setOnClickListener(this);
		tixian_txt.setOnClickListener(this);

		tab1_txt = (TextView) findViewById(R.id.tab1_txt);
		tab2_txt = (TextView) findViewById(R.id.tab2_txt);
		tab_center_txt = (TextView) findViewById(R.id.tab_center_txt);

		tab1_txt.setOnClickListener(this);
		tab2_txt.setOnClickListener(this);
		tab_center_txt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tab1_txt:
			// Clears all three tabs first, so only the one highlighted next stands out.
			resetTabBg();
			tab1_txt.setBackgroundColor(getResources().getColor(
					R.color.bottom_layout));

			// Each tab reloads with its own filter: "" here, "1" for the centre tab, "2" for tab2.
			// It is kept in kbn, so a reload on resume keeps the selected tab's filter.
			new GeWarlletTask().execute(kbn = "");
			break;
		case R.id.tab_center_txt:
			resetTabBg();
			tab_center_txt.setBackgroundColor(getResources().getColor(
					R.color.bottom_layout));

			new GeWarlletTask().execute(kbn = "1");
			break;
		case R.id.tab2_txt:
			resetTabBg();
			tab2_txt.setBackgroundColor(getResources().getColor(
					R.color.bottom_layout));

			new GeWarlletTask().execute(kbn = "2");
			break;

		case R.id.recharge_txt:
			startActivity(new Intent(MyWarlletActivity.this,
					ChargeActivity.class));
			break;
		case R.id.tixian_txt:
			Intent tixianIntent = new Intent(MyWarlletActivity.this,
					WithdrawCashActivity.class);
			// Passes the balance as a string under the key "acount".
			tixianIntent.putExtra("acount", currentQuata);
			startActivity(tixianIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * Sets every tab to the light colour; callers then darken the selected one.
	 */
	private void resetTabBg() {
		tab1_txt.setBackgroundColor(getResources().getColor(
				R.color.bottom_layout_light));
		tab2_txt.setBackgroundColor(getResources().getColor(
				R.color.bottom_layout_light));
		tab_center_txt.setBackgroundColor(getResources().getColor(
				R.color.bottom_layout_light));
	}

	private void setValue() {
		// Passes the current kbn along with the rows, so the adapter is built for the filter
		// selected when the result arrives.
		accountAdapter = new AccountAdapter(this, datas, kbn);
		list_view.setAdapter(accountAdapter);
		account_txt.setText(currentQuata);
	}

	/**
	 * Runs one wallet query; its single parameter is the kbn filter, passed straight to the
	 * service.
	 */
	public class GeWarlletTask extends AsyncTask<String, Integer, ResultDataVO>
			implements DialogInterface.OnCancelListener {
		GetWarlletService getWarlletService;
		private ProgressHUD mProgressHUD; // 滚动条

		@Override
		protected ResultDataVO doInBackground(String... params) {
			getWarlletService = new GetWarlletService();
			return getWarlletService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			// The task is its own cancel listener. Cancelling only hides the dialog; the request
			// keeps running and onPostExecute still applies its result.
			mProgressHUD = ProgressHUD.show(MyWarlletActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			// Hides the progress dialog first, so it closes on both success and failure.
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				// getReturnData is cast to the record list without a check.
				datas = (List<AccountBalanceVO>) result.getReturnData();
				currentQuata = result.getCurrentQuata();
				setValue();
			} else {
				// On failure the lists and balance keep their previous values; the message is
				// shown and also handed to notLogin from BaseActivity.
				BaseUtil.showToast(MyWarlletActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}

	public static final String TAB1_TRADE = "trade";
	public static final String TAB2_CHARGE = "charge";
	public static final String TAB3_WITHDRAWALS = "withdrawals";

	private String CURRENT_TAB;
}
