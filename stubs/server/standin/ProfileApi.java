// Stand-in backend: profile update, avatar upload, WeChat/QQ/phone binding, feedback (part of the test server).
package standin;

import org.json.JSONObject;

public class ProfileApi {

	static void register() {
		ParkServer.route("/user/update", ProfileApi::update);
		ParkServer.route("/imageUpload", ProfileApi::imageUpload);
		ParkServer.route("/user/micromessage/bind", r -> bindThird(r, true));
		ParkServer.route("/user/qq/bind", r -> bindThird(r, false));
		ParkServer.route("/user/mobile/bind", ProfileApi::bindMobile);
		ParkServer.route("/user/feedBackSave", ProfileApi::feedback);
	}

	/** The caller's own profile fields; mobile and usercode are not changed here. The referrer is set once. */
	static Object update(Req r) {
		JSONObject me = r.me();
		String reference = r.p("reference");
		if (!reference.isEmpty() && me.optString("reference").isEmpty()) {
			JSONObject referrer = Users.find("usercode", reference);
			if (referrer == null || referrer == me) {
				return Api.fail("邀请码不存在");
			}
			Api.put(me, "reference", reference);
		}
		for (String k : new String[] { "username", "nickname", "email", "memo", "location", "sex", "avatarurl" }) {
			Api.put(me, k, r.p(k));
		}
		return Api.ok(Users.self(me, r.p("sign")));
	}

	/** Keeps the file part "upfile"; its url is relative to the user-image prefix. */
	static Object imageUpload(Req r) {
		Req.Part f = r.file("upfile");
		JSONObject o = new JSONObject();
		if (f == null || f.bytes.length == 0) {
			Api.put(o, "state", "ERROR");
			return Api.put(o, "message", "请选择图片");
		}
		Api.put(o, "state", "SUCCESS");
		return Api.put(o, "url", Store.saveFile(f));
	}

	/** wx: the WeChat auth code "code"; else the QQ token "token". Either stands for its openid, as at login. */
	static Object bindThird(Req r, boolean wx) {
		JSONObject me = r.me();
		String token = r.p(wx ? "code" : "token");
		if (token.isEmpty()) {
			return Api.fail("授权失败，请重试");
		}
		String field = wx ? "mmopenid" : "qqopenid";
		String openid = AccountApi.openid(wx, token);
		JSONObject owner = Users.find(field, openid);
		if (owner != null && owner != me) {
			return Api.fail(wx ? "该微信已绑定其他账号" : "该QQ已绑定其他账号");
		}
		Api.put(me, field, openid);
		return Api.ok(Users.self(me, r.p("sign")));
	}

	/** Checks the code issued for that number, then sets the caller's mobile and password (H1). */
	static Object bindMobile(Req r) {
		JSONObject me = r.me();
		String mobile = r.p("mobile");
		AccountApi.checkCode(mobile, r.p("validatecode"));
		JSONObject owner = Users.find("mobile", mobile);
		if (owner != null && owner != me) {
			return Api.fail("该手机号已注册");
		}
		if (r.p("password").isEmpty()) {
			return Api.fail("请输入密码");
		}
		Api.put(me, "mobile", mobile);
		Api.put(me, "password", r.p("password").toLowerCase());
		Store.table("codes").remove(mobile);
		return Api.ok(Users.self(me, r.p("sign")));
	}

	static Object feedback(Req r) {
		JSONObject me = r.me();
		String content = r.p("content").trim();
		if (content.isEmpty()) {
			return Api.fail("请填写内容");
		}
		JSONObject f = new JSONObject();
		String id = Store.newId();
		Api.put(f, "id", id);
		Api.put(f, "user", me.optString("_id"));
		Api.put(f, "content", content);
		Api.put(f, "createTime", System.currentTimeMillis());
		Api.put(Store.table("feedbacks"), id, f);
		return Api.ok();
	}
}
