// Stand-in for the WeChat SDK's WXAPIFactory: WeChat sign-in is not rebuilt. sendReq(SendAuth.Req)
// starts the app's <package>.wxapi.WXEntryActivity with the answer in its extras, as WeChat would:
// "cancelled" unless a test has called answerWithCode first.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	/** Intent extras carrying the answer to WXEntryActivity. */
	public static final String EXTRA_ERR_CODE = "_wxapi_stand_in_errcode";
	public static final String EXTRA_CODE = "_wxapi_stand_in_code";

	private static String nextCode;

	/**
	 * For tests: the next sign-in request (one only) is answered ERR_OK with this auth code
	 * instead of ERR_USER_CANCEL. null takes a pending answer back.
	 */
	public static synchronized void answerWithCode(String code) {
		nextCode = code;
	}

	private static synchronized String takeCode() {
		String code = nextCode;
		nextCode = null;
		return code;
	}

	/**
	 * appId and checkSignature are ignored here, so unlike the SDK no app id or signature is
	 * checked.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				// Always true, whatever appId is; the SDK's registerApp can return false, for
				// instance when WeChat is not installed.
				return true;
			}

			/** Only SendAuth.Req is understood; anything else returns false. */
			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				String code = takeCode();
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (code != null) {
					intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
					intent.putExtra(EXTRA_CODE, code);
				} else {
					intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				}
				context.startActivity(intent);
				return true;
			}

			/** Rebuilds the SendAuth.Resp from the extras sendReq put in, and hands it to handler. */
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
