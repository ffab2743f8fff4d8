/*
 * Shows a confirmation screen for an existing order and submits the amount the user accepts.
 * onCreate injects the layout through xUtils, reads the "order_detail" and "user" extras, then
 * initView finds the views and setValue fills them, prefilling the amount field with the order's
 * rounded quote. Tapping the right title button runs confirm, which rejects an empty amount and
 * asks for confirmation in a two-button dialog. Only the second button starts PayTask. On success
 * PayTask flags the order detail for refresh, sends a broadcast and closes the screen.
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
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.R;
import com.mirito.android.park.entity.OrderDetailVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.PayService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 确认订单页面
 *
 */
@ContentView(R.layout.activity_confirm_order)
public class ConfirmPayActivity extends BaseActivity{
	/**
	 * Comes from the "order_detail" extra. Its service id is the first parameter sent to
	 * PayService.
	 */
	private OrderDetailVO orderDetailVO;
	private UserVO userVO;
	private String questId;
	private EditText confirm_order_cost_edit;
	TextView name_txt,content_txt;
	TextView out_time_txt,confirm_order_coupon_allprice;
	
	@OnClick(R.id.tv_right_txt)
	private void confirm(View v){
		// Only an empty field is rejected here; any other text goes on to the dialog.
		final String quata=confirm_order_cost_edit.getText().toString();
		if (TextUtils.isEmpty(quata)) {
			BaseUtil.showToast(this, "请输入金额");
			return;
		}
		final MaterialDialog dialog = new MaterialDialog(this);
		dialog.content("您确认接受对方的服务吗？")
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
				// The amount is read again after the dialog closes, so the value sent is whatever
				// the field holds when the second button is pressed.
				final String quata=confirm_order_cost_edit.getText().toString();
				// Parameters in order are service id, user id, amount and an empty fourth value.
				// EditConfirmPayActivity.PayTask uses the same order, with the service-id slot
				// empty and the description filled.
				new PayTask().execute(orderDetailVO.getServiceVO().get_id(), userVO.getId(), quata,"");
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
		orderDetailVO=(OrderDetailVO) getIntent().getExtras().get("order_detail");
		userVO=(UserVO) getIntent().getExtras().get("user");
		initView();
	}
	private void initView(){
		((TextView)findViewById(R.id.title_txt)).setText("确认订单");
		confirm_order_cost_edit=(EditText) findViewById(R.id.confirm_order_cost_edit);
		BaseUtil.setPricePoint(confirm_order_cost_edit);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		name_txt=(TextView) findViewById(R.id.name_txt);
		content_txt=(TextView) findViewById(R.id.content_txt);
		out_time_txt=(TextView)findViewById(R.id.out_time_txt);
		confirm_order_coupon_allprice=(TextView)findViewById(R.id.confirm_order_coupon_allprice);
		setValue();
	}
	private void setValue(){
		// With no order detail, the views keep their layout text and the amount field starts
		// empty.
		if (orderDetailVO!=null) {
			name_txt.setText(orderDetailVO.getPublisher().getUsername());
			content_txt.setText(orderDetailVO.getServiceVO().getContent());
			out_time_txt.setText(orderDetailVO.getServiceVO().getServiceTime());
			// Both views show the same rounded quote: the label adds a yuan suffix, while the
			// field holds the bare number so it can be edited and sent.
			confirm_order_coupon_allprice.setText(StringUtil.roundOff(orderDetailVO.getServiceVO().getQuata())+"元");
			confirm_order_cost_edit.setText(StringUtil.roundOff(orderDetailVO.getServiceVO().getQuata()));
		}
	}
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
			// The HUD is cancelable and uses this task as its cancel listener, so dismissing it
			// only hides the spinner. The request keeps running and onPostExecute still acts on
			// its result.
			mProgressHUD = ProgressHUD.show(ConfirmPayActivity.this, "处理中..", false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(ConfirmPayActivity.this, "付款成功");
				// The flag is left set on the application-wide instance; this screen never clears
				// it.
				BaseApplication.getInstance().needFreshDetailOrder=true;
				sendBroadcast(new Intent(
						"com.mirito.android.finish_pushing_action"));
				ConfirmPayActivity.this.finish();
			}else{
				BaseUtil.showToast(ConfirmPayActivity.this, result.getMessage());
				// On failure the server message is shown and also passed to notLogin from
				// BaseActivity.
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
