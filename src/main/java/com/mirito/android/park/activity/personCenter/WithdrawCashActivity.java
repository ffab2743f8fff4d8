/*
 * A withdrawal request form that shows the balance passed in as the "acount" extra. onCreate
 * builds the views and starts GetAlipayAccountTask, which prefills the account and name fields
 * from the server when that call succeeds. Submit runs doWithdrawal, which checks the three fields
 * and then runs WithdrawalsTask. On success that task sets needFreshJiaoyi on the application
 * instance and closes the screen.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.GetAlipayAccountService;
import com.mirito.android.park.service.WithdrawalsService;
import com.mirito.android.park.utils.BaseUtil;

public class WithdrawCashActivity extends BaseActivity implements View.OnClickListener{
	TextView title_txt;
	private EditText zhifubao_name_edit;
	private EditText zhifubao_id_edit;
	private EditText quata_edit;
	private Button submit_btn;
	private ImageView ib_back;
	TextView account_txt;
	/**
	 * Used only for display in account_txt, with a "￥" prefix; it is not sent with the withdrawal.
	 */
	private String acount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash);
		acount=getIntent().getStringExtra("acount");
		initView();
		// Started after initView because its onPostExecute writes into the edit fields bound
		// there.
		new GetAlipayAccountTask().execute();
	}

	private void initView() {
		title_txt=(TextView) findViewById(R.id.title_txt);
		title_txt.setText("提现申请");
		ib_back=(ImageView) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		zhifubao_id_edit=(EditText) findViewById(R.id.zhifubao_id_edit);
		zhifubao_name_edit=(EditText) findViewById(R.id.zhifubao_name_edit);
		submit_btn=(Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);		
		quata_edit=(EditText) findViewById(R.id.quata_edit);
		BaseUtil.setPricePoint(quata_edit);
		account_txt=(TextView) findViewById(R.id.account_txt);
		account_txt.setText("￥"+acount);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.submit_btn:
			doWithdrawal();
			break;

		default:
			break;
		}
	}
	private void doWithdrawal() {
		String zhifubao_id=zhifubao_id_edit.getText().toString();
		String zhifubao_name=zhifubao_name_edit.getText().toString();
		String quata=quata_edit.getText().toString();
		// The fields are checked in order: account, then name, then amount. Only the first empty
		// one gets a toast, and nothing is sent.
		if(TextUtils.isEmpty(zhifubao_id)){
			BaseUtil.showToast(this, "请输入支付宝账号");
		}else if(TextUtils.isEmpty(zhifubao_name)){
			BaseUtil.showToast(this, "请输入支付宝用户名");
		}else if(TextUtils.isEmpty(quata)){
			BaseUtil.showToast(this, "请输入金额");
		}else{
			// The service receives the parameters by position: amount, account, then account name.
			new WithdrawalsTask().execute(quata,zhifubao_id,zhifubao_name);
		}
	}
	public class WithdrawalsTask extends AsyncTask<String, Integer, ResultDataVO>
			implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			WithdrawalsService service = new WithdrawalsService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(WithdrawCashActivity.this, "处理中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(WithdrawCashActivity.this, "申请成功");
				// Success sets the shared needFreshJiaoyi flag and closes; failure keeps the form
				// open and shows the server's message.
				BaseApplication.getInstance().needFreshJiaoyi=true;
				finish();
			} else {
				BaseUtil.showToast(WithdrawCashActivity.this,
						result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling only hides the HUD; the request keeps running, and onPostExecute still
			// handles the result.
			mProgressHUD.cancel();
		}
	}
	/**
	 * Runs with no parameters and shows no progress HUD.
	 */
	public class GetAlipayAccountTask extends
			AsyncTask<String, Integer, ResultDataVO> {

		@Override
		protected ResultDataVO doInBackground(String... params) {
			GetAlipayAccountService service = new GetAlipayAccountService();
			return service.getResult(params);
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			// Failure leaves the fields as they are; success overwrites whatever they hold at that
			// moment.
			if (result.isSuccess()) {
				String alipayAccount = result.getAlipayaccount();
				String alipayName = result.getAlipayaccountname();
				zhifubao_id_edit.setText(alipayAccount);
				zhifubao_name_edit.setText(alipayName);
			}
			super.onPostExecute(result);
		}
	}
}
