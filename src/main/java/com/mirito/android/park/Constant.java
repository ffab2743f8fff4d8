/*
 * Central table of configuration values and server endpoints. The static block fills the base url
 * and CDN prefixes from JVM system properties, falling back to built-in defaults. Every endpoint
 * field below is then built once by appending a path to url. Request codes, broadcast action
 * names, type codes and a local storage path sit alongside as public static fields that the rest
 * of the app reads directly.
 */
package com.mirito.android.park;

import android.os.Environment;

public class Constant {
	/**
	 * These fields are not final; reassigning url after class loading does not change any endpoint
	 * string, because each was concatenated once at initialization.
	 */
	public static String url;
	public static String WXAPP_ID;
	public static String QQ_APP_ID;
	public static String userImageUrlPrefix;
	public static String uploadFileUrlPrefix;
	static {
		// With no park.url property set, url is the built-in default, which ends in a slash;
		// LoginUrl then becomes that default followed directly by login.
		url = System.getProperty("park.url", "http://www.app.example/");
		WXAPP_ID = "YOUR_WX_APP_ID";
		QQ_APP_ID = "YOUR_QQ_APP_ID";
		userImageUrlPrefix = System.getProperty("park.userImageUrlPrefix", "http://cdn.app.example/cdn/images/");
		uploadFileUrlPrefix = System.getProperty("park.uploadFileUrlPrefix", "http://cdn.app.example/cdn/");
	}
	/**
	 * Ends with an open query parameter, so callers append its value to the string.
	 */
	public static String Activity_url = url + "/user/bonus?sign=";
	public static String mm_passwd = "YOUR_MM_PASSWD";
	public static boolean DEBUG = false;
	/**
	 * Fixed type codes 1 and 2; GOIN_TYPE below is mutable and starts at 0, which matches neither
	 * until some code assigns it.
	 */
	public static final int WANT_TYPE = 1;
	public static final int GIVE_TYPE = 2;
	public static int GOIN_TYPE;
	/**
	 * Request codes span 119 to 125 with no two equal, so a caller comparing a returned code can
	 * tell them apart.
	 */
	public static int REQUEST_LOGIN_CODE = 120;
	public static int REQUEST_LOGIN_CODE_FOR_FAV = 119;
	public static int REQUEST_ADD_SKILL = 121;
	public static int REQUEST_CITY = 122;
	public static int REQUEST_EDIT_SKILL = 123;
	public static int REQUEST_SELECT_ORDER = 124;
	public static int REQUEST_CODE_Edit_Order = 125;
	public static String AUTO_LOGIN_ACTION = "com.mirito.park.auto_action";
	public static String REFRESH_ORDER_LIST_ACTION = "com.mirito.park.refresh_order_list_action";
	/**
	 * Evaluated once at class load from the external storage root, with a trailing slash so file
	 * names can be appended directly.
	 */
	public static String filePath = Environment.getExternalStorageDirectory().getPath() + "/wwzs/";
	public static String UPADDA_CHATLIST = "com.mirito.upadda_chatlist";

	public static String NewServicesUrl = url + "buyer/addRequest";
	public static String TempSaveServicesUrl = url + "/buyer/request/tempSave";	
	/**
	 * Endpoints ending in a slash, such as this one, expect an identifier or path segment to be
	 * appended by the caller.
	 */
	public static String GetUserDetailUrl = url + "user/info/";
	public static String LoginUrl = url + "login";
	public static String VerfCodeUrl = url + "regist/phone/confirmcode/";
	public static String RegistUrl = url + "regist";
	public static String GetorderListUrl = url + "user/billlist/";
	public static String GetWarlletUrl = url + "user/warllet";
	public static String ChargeUrl = url + "/alipay/warllet/charge/";
	public static String GetMyMsgUrl = url + "user/message/";
	public static String GetScoreUrl = url + "user/vantages";
	public static String UpdateUserUrl = url + "user/update";
	public static String GetCategoryUrl = url + "vertical/list/";
	public static String SearchCategoryUrl = url + "vertical/searchVertial";
	public static String QueryCategoryUrl = url + "vertical/query";
	public static String BindDeviceUrl = url + "user/device/bind";
	public static String SendMessageUrl = url + "message/im/sendMessage";	
	public static String GetPushUserListUrl = url + "buyer/getPushUserList/";
	public static String SaveLocationUrl = url + "user/location/save";
	public static String FindPasswordUrl = url + "password/reset";
	public static String AddSpacialtyUrl = url + "user/spacialty/save";
	public static String UpdateSpacialtyUrl = url + "user/spacialty/update";
	public static String DelSpacialtyUrl = url + "user/spacialty/delete";
	public static String UploadHeadUrl = url + "imageUpload";
	public static String GetPushWorkUrl = url + "request/list";
	public static String SaveInviterUrl = url + "user/inviter/save";
	public static String GradBillUrl = url + "saler/bill/grad";
	public static String DelGradBillUrl = url + "buyer/bill/grad/delete";
	public static String InviterCountUrl = url + "user/inviter/count";
	public static String InviterListUrl = url + "user/inviter/list";
	public static String GetUserListUrl = url + "user/list";
	public static String AppraiseUserUrl = url + "user/appraise";
	public static String GradedUserListUrl = url + "buyer/gradbill/userList/";
	public static String CompleteQuestUrl = url + "buyer/request/end";
	public static String CancelQuestUrl = url + "buyer/request/cancel";
	public static String GetQuestDetailUrl = url + "buyer/request/";
	public static String GetCommonwealListUrl = url + "commonweal/list";
	public static String GetCommonwealDetailUrl = url + "commonweal/info/";
	public static String AddCommonweallUrl = url + "commonweal/add";
	public static String DaySigninUrl = url + "user/signIn";
	/**
	 * Ends with action= so the caller supplies the action name as the parameter value.
	 */
	public static String UploadFileUrl = url + "ueditor/config?action=";
	public static String PayUrl = url + "buyer/request/pay";
	public static String PayAppendUrl = url + "buyer/request/pay/append";	
	public static String PushMsgByUserUrl = url + "buyer/pushMsg";
	public static String CancelConfirmURl = url + "/saler/request/cancel/confirm";
	public static String AppraiseURl = url + "/user/appraise";
	public static String GetServerTime = url + "/serverTime";
	public static String CheckMobileUrl = url + "/mobile/exixts";
	public static String GetUploadConfigUrl = url + "/upload/config";
	public static String GetUserListByEasymodUrl = url + "/user/info/easymob/userlist";
	public static String GetUserByEasymodUrl = url + "/user/info/easymob/";
	public static String GetAppraiseDetailUrl = url + "/user/appraise/list/";
	public static String WithdrawalsUrl = url + "/user/withdrawals";
	public static String SoreCountUrl = url + "/user/vantagers/count";
	public static String FeedbackUrl = url + "/user/feedBackSave";
	public static String SetMsgReadUrl = url + "/user/message/read";
	public static String GetMyMsgUnReadUrl = url + "/user/message/count";
	public static String GetFocusCountUrl = url + "/friend/follow/count";
	public static String GetMyFocusUserUrl = url + "/friend/follow/list";
	public static String FocusUserUrl = url + "/friend/follow";
	public static String GetAlipayAccount = url + "/user/alipay/account";
	public static String RefreshSign = url + "/refresh";
	public static String cancelFocusUrl = url + "/friend/follow/cancel";
	public static String BindWXUrl = url + "/user/micromessage/bind";
	public static String BindQQUrl = url + "/user/qq/bind";
	public static String BindMobileUrl = url + "/user/mobile/bind";
	
	public static String BonusCountUrl = url + "/user/bonus/count";
	
	public static String SkillHallUrl = url + "/spacialty/list";
	
}
