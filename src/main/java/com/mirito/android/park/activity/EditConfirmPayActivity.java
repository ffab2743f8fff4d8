/*
 * Creates a new order, or appends a payment to an existing one, from an amount and a service
 * description the user types. onCreate reads the "user" extra and an optional "questId" extra;
 * whether questId is empty decides the title, the confirmation text and which task runs. confirm
 * checks both fields and shows a two-button dialog. Its second button starts PayTask for a new
 * order or PayAppendTask for an append. On success either task returns RESULT_OK with the server's
 * questId in the result intent and closes the screen.
 */
package com.mirito.android.park.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnBtnClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.MaterialDialog;
import com.mirito.android.park.R;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.PayAppendService;
import com.mirito.android.park.service.PayService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 编辑确认订单页面
 *
 */
@ContentView(R.layout.activity_confirm_order_edit)
public class EditConfirmPayActivity extends BaseActivity{
	private UserVO userVO;
	/**
	 * Null or empty means a new order. It is set only from the "questId" extra and never changed
	 * afterward.
	 */
	private String questId;
	private EditText confirm_order_cost_edit;
	TextView name_txt;
	TextView confirm_order_coupon_allprice;
	TextView time_txt;
	private EditText content_edit;
	
	@OnClick(R.id.tv_right_txt)
	private void confirm(View v){
		// The amount is checked before the description, so with both fields empty only the amount
		// toast appears.
		final String quata=confirm_order_cost_edit.getText().toString();
		if (TextUtils.isEmpty(quata)) {
			BaseUtil.showToast(this, "请输入金额");
			return;
		}
		final String content=content_edit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			BaseUtil.showToast(this, "请输入服务描述");
			return;
		}
		String msg;
		// This uses the same emptiness test as initView and the dialog's second button, so the
		// title, the message and the chosen task always agree.
		if (!TextUtils.isEmpty(questId)) {
			msg="您确认追加服务吗？";
		}else{
			msg="您确认接受对方的服务吗？";
		}
		final MaterialDialog dialog = new MaterialDialog(this);
		dialog.content(msg)
				.btnText("取消", "确定").btnNum(2)
				.show();
		dialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
			}
		}, new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
				// Both fields are read again after confirmation, so the values sent are the ones
				// on screen when the second button is pressed.
				final String quata=confirm_order_cost_edit.getText().toString();
				final String content=content_edit.getText().toString();
				if (TextUtils.isEmpty(questId)) {
					// The first parameter is empty in the slot where ConfirmPayActivity sends a
					// service id, followed by user id, amount and description.
					new PayTask().execute("", userVO.getId(), quata,content);
				}else{
					// An append sends three parameters: the existing questId, the amount and the
					// description, with no user id.
					new PayAppendTask().execute(questId,quata,content);
				}
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		userVO=(UserVO) getIntent().getExtras().get("user");
		questId=getIntent().getStringExtra("questId");
		initView();
	}
	private void initView(){
		TextView title_txt=(TextView)findViewById(R.id.title_txt);
		if (!TextUtils.isEmpty(questId)) {
			title_txt.setText("追加付款");
		}else{
			title_txt.setText("下单");
		}
		confirm_order_cost_edit=(EditText) findViewById(R.id.confirm_order_cost_edit);
		BaseUtil.setPricePoint(confirm_order_cost_edit);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		name_txt=(TextView) findViewById(R.id.name_txt);
		content_edit=(EditText) findViewById(R.id.content_edit);
		time_txt=(TextView)findViewById(R.id.time_txt);
		confirm_order_coupon_allprice=(TextView)findViewById(R.id.confirm_order_coupon_allprice);
		setValue();
	}
	private void setValue(){
		// The time label is filled once when the screen is created and is not refreshed.
		time_txt.setText(DateUtil.getCurrentDate());
		// The name shown belongs to the user from the "user" extra, the same user whose id PayTask
		// sends.
		name_txt.setText(userVO.getUsername());
	}
	/**
	 * 下单
	 *
	 */
	public class PayTask extends AsyncTask<String, Integer, ResultDataVO> implements
	DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;
		@Override
		protected ResultDataVO doInBackground(String... params) {
			PayService payService = new PayService();
			return payService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			// The HUD is cancelable and this task is its listener, so cancelling closes only the
			// spinner, not the request.
			mProgressHUD = ProgressHUD.show(EditConfirmPayActivity.this, "处理中..", false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(EditConfirmPayActivity.this, "下单成功");
				Intent intent=new Intent();
				// The server's questId goes back to the caller under the same key this screen
				// reads for appends.
				intent.putExtra("questId", result.getQuestId());
				setResult(RESULT_OK, intent);
				EditConfirmPayActivity.this.finish();
			}else{
				BaseUtil.showToast(EditConfirmPayActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}
	/**
	 * 追加服务
	 *
	 */
	public class PayAppendTask extends AsyncTask<String, Integer, ResultDataVO> implements
	DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;
		@Override
		protected ResultDataVO doInBackground(String... params) {
			PayAppendService payAppendService = new PayAppendService();
			return payAppendService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(EditConfirmPayActivity.this, "处理中..", false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(EditConfirmPayActivity.this, "追加付款成功");
				Intent intent=new Intent();
				// An append returns questId as well, so the caller gets the same result shape from
				// both tasks.
				intent.putExtra("questId", result.getQuestId());
				setResult(RESULT_OK, intent);
				EditConfirmPayActivity.this.finish();
			}else{
				BaseUtil.showToast(EditConfirmPayActivity.this, result.getMessage());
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
