/*
 * Wallet recharge screen: the user taps one of four preset amounts or types an amount, picks a
 * payment option and confirms. A TextWatcher keeps the amount to at most two decimals and keeps
 * the preset highlight matching the typed text. Confirming runs ChargeWarlletTask, and the order
 * info in its server result goes to AlipayHelper.pay, which reports back through mHandler with
 * SDK_PAY_FLAG. The textIds, amountTxts and accounts arrays are parallel, so index i links a
 * preset view to its amount string.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.ChargeWarlletService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.alipay.AlipayHelper;
import com.mirito.android.park.utils.alipay.PayResult;
import com.mirito.android.park.view.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 充值页面
 * @package com.mirito.android.park.activity.personCenter
 */
@ContentView(R.layout.activity_coupon_recharge)
public class ChargeActivity extends BaseActivity{
	
	/** 优惠券选中标志 */
	public static final int COUPON_REQUEST = 33;
	/** 阿里支付 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Message code under which mHandler toasts msg.obj as a check result.
	 */
	private static final int SDK_CHECK_FLAG = 2;
	/** wap支付 */
	public static final int WAP_ALIPAY = 17;
	public static final String return_url = "www.vic.alipay_wap.com";
	@ViewInject(R.id.ad_img)
	private ImageView adImg;
	private boolean cost;
	@ViewInject(R.id.account_edit)
	private EditText accountEdit;
	boolean isPayByAccount = true;
	boolean isPayByWeixin = true;
	boolean isPayByZhifubao = true;

	@ViewInject(R.id.confirm_order_pay_weixin_img)
	private ImageView weixinPayImg;
	@ViewInject(R.id.confirm_order_pay_zhifubao_app_img)
	private ImageView zhifubao_appPayImg;
	String fromFlag = "";
	private LoadingDialog myDialog;
	
	
	/** 阿里支付 begin */
	private Handler mHandler = new Handler() {
		// Runs on the main thread. AlipayHelper.pay is given this handler, and the SDK_PAY_FLAG
		// branch expects msg.obj to be the raw result string that PayResult parses.
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(ChargeActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// Only the "9000" status counts as success: it flags the transaction list for
					// refresh and closes the page. "8000" and every other status only show a toast
					// and keep the page open.
					BaseApplication.getInstance().needFreshJiaoyi = true;
					finish(); 
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ChargeActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(ChargeActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(ChargeActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/** 阿里支付 end */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout from @ContentView, fills the @ViewInject fields and binds the @OnClick
		// methods. It must run before initView, which uses the injected accountEdit.
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * 初始化成员变量
	 */
	private void initView() {
		// 标题
		((TextView) findViewById(R.id.title_txt)).setText("在线充值");
		adImg = (ImageView) findViewById(R.id.ad_img);
		// Each preset view stores its amount string as a tag. A tap clears every preset
		// background, highlights the tapped view and copies the tag into accountEdit, which in
		// turn triggers afterTextChanged in the watcher.
		for(int i=0; i<textIds.length; i++) {
			amountTxts[i] =  (TextView) findViewById(textIds[i]);
			amountTxts[i].setTag(accounts[i]);
			amountTxts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for(int k=0; k<amountTxts.length; k++) {
						amountTxts[k].setBackgroundDrawable(null);
					}
					((TextView)v).setBackgroundResource(R.drawable.rounded_edittext_orange);
					accountEdit.setText((String) v.getTag());
					Log.d("-----------------select", ((String) v.getTag()) + "");
				}
			});
		}
		//---------------限制小数点
		accountEdit.addTextChangedListener(new TextWatcher() {          
            @Override            
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
                // Truncates to two decimals. For "12.345" the dot is at 2 and 6 - 1 - 2 = 3 digits
                // follow, so the text becomes "12.34" and the cursor moves to the end. The setText
                // call re-enters this watcher, which then finds nothing to cut.
                if (s.toString().contains(".")) {  
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {  
                        s = s.toString().subSequence(0,  
                                s.toString().indexOf(".") + 3);  
                        accountEdit.setText(s);  
                        accountEdit.setSelection(s.length());  
                    }  
                }  
                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {  
                    s = "0" + s;  
                    accountEdit.setText(s);  
                    accountEdit.setSelection(2);  
                }  
  
                // A leading zero may only be followed by a dot: "05" is reduced to "0" with the
                // cursor at 1, while "0.5" is kept.
                if (s.toString().startsWith("0")  
                        && s.toString().trim().length() > 1) {  
                    if (!s.toString().substring(1, 2).equals(".")) {  
                    	accountEdit.setText(s.subSequence(0, 1));  
                    	accountEdit.setSelection(1);  
                        return;  
                    }  
                }  
            }  
  
            @Override            
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
  
            @Override            
            public void afterTextChanged(Editable s) { 
            	Log.e("aaa", "afterTextChanged :  " + s.toString());
            	// A preset is highlighted only when the text equals its amount exactly, so "100"
            	// selects the first view while "100.0" or "150" leaves all four grey.
            	if("100".equals(s.toString())) {
            		for(int k=0; k<amountTxts.length; k++) {
            			amountTxts[k].setBackgroundColor(getResources().getColor(R.color.greyBgColor));
            		}
            		amountTxts[0].setBackgroundResource(R.drawable.rounded_edittext_orange);
            	}else if("200".equals(s.toString())) {
            		for(int k=0; k<amountTxts.length; k++) {
            			amountTxts[k].setBackgroundColor(getResources().getColor(R.color.greyBgColor));
            		}
            		amountTxts[1].setBackgroundResource(R.drawable.rounded_edittext_orange);
            	}else if("500".equals(s.toString())) {
            		for(int k=0; k<amountTxts.length; k++) {
            			amountTxts[k].setBackgroundColor(getResources().getColor(R.color.greyBgColor));
            		}
            		amountTxts[2].setBackgroundResource(R.drawable.rounded_edittext_orange);
            	}else if("1000".equals(s.toString())) {
            		for(int k=0; k<amountTxts.length; k++) {
            			amountTxts[k].setBackgroundColor(getResources().getColor(R.color.greyBgColor));
            		}
            		amountTxts[3].setBackgroundResource(R.drawable.rounded_edittext_orange);
            	}else {
            		for(int k=0; k<amountTxts.length; k++) {
            			amountTxts[k].setBackgroundColor(getResources().getColor(R.color.greyBgColor));
            		}
            	}
            }  
        });  
		updateView();
		//---------------限制小数点结束
		

	}
	/**
	 * Field initializers run before onCreate, so these arrays exist when initView reads them even
	 * though they are declared below it. amountTxts receives its views in initView.
	 */
	private int[] textIds = new int[]{R.id.yuan100_txt ,R.id.yuan200_txt ,R.id.yuan500_txt ,R.id.yuan1000_txt};
	private TextView[] amountTxts = new TextView[textIds.length];
	@OnClick(R.id.ib_back)
	public void back(View view) {
		finish();
	}
	String[] accounts = new String[]{"100", "200", "500", "1000"};
	String payType = "zhifubao";
	
	@OnClick(R.id.payOfweixin)
	public void payOfweixin(View view) {
		// Each payment option shows its own check image, hides the other one and records its
		// payType.
		if (isPayByWeixin) {
			weixinPayImg.setVisibility(View.VISIBLE);
			zhifubao_appPayImg.setVisibility(View.GONE);
			payType = "weixin";
		}
	}
	@OnClick(R.id.payOfzhifubao_app)
	public void payOfzhifubao_app(View view) {
		if (isPayByZhifubao) {
			weixinPayImg.setVisibility(View.GONE);
			zhifubao_appPayImg.setVisibility(View.VISIBLE);
			payType = "zhifubao_app";
		}
	}
	
	@OnClick(R.id.confirm_order)
	public void confirmOrder(View view) {
		// The typed amount is the only parameter sent to the task; an empty field only shows a
		// toast.
		String account = accountEdit.getText().toString();
		if (TextUtils.isEmpty(account)) {
			BaseUtil.showToast(this, "还没填写充值金额");
		} else {
			//支付宝支付
			new ChargeWarlletTask().execute(account);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == COUPON_REQUEST) {
				updateView();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	private void updateView() {
	}
	
	public class ChargeWarlletTask extends AsyncTask<String, Integer, ResultDataVO>
			implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;
		ChargeWarlletService chargeWarlletService;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			chargeWarlletService = new ChargeWarlletService();
			return chargeWarlletService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(ChargeActivity.this, "加载中", false,
					true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			// On success the order info from the server is passed with mHandler to
			// AlipayHelper.pay. On failure the message is toasted and passed to notLogin from
			// BaseActivity.
			if (result.isSuccess()) {
				String orderInfo = result.getOrderInfo();
				AlipayHelper.pay(ChargeActivity.this, orderInfo,mHandler);
			} else {
				BaseUtil.showToast(ChargeActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// cancel(true) also asks to interrupt the background call, and AsyncTask then skips
			// onPostExecute, so no payment starts after the HUD is dismissed.
			mProgressHUD.cancel();
			cancel(true);
		}
	}
}
