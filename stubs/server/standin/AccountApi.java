// Stand-in backend: login, registration, verify codes, password reset, server time, upload config, device binding.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AccountApi {

	/** the fixed password of third-party accounts (the app's mm_passwd) */
	static final String MM_PASSWD = "YOUR_MM_PASSWD";
	private static final Random random = new Random();

	static void register() {
		ParkServer.route("/serverTime", r -> Api.ok(System.currentTimeMillis()));
		ParkServer.route("/login", AccountApi::login);
		ParkServer.route("/regist/phone/confirmcode/{mobile}", AccountApi::confirmCode);
		ParkServer.route("/mobile/exixts", AccountApi::mobileExists);
		ParkServer.route("/regist", AccountApi::regist);
		ParkServer.route("/password/reset", AccountApi::passwordReset);
		ParkServer.route("/upload/config", AccountApi::uploadConfig);
		ParkServer.route("/user/device/bind", AccountApi::deviceBind);
	}

	static Object login(Req r) {
		if (r.has("thirdkbn")) {
			return thirdLogin(r);
		}
		String name = r.p("username");
		JSONObject u = Users.find("mobile", name);
		for (String field : new String[] { "username", "mmopenid", "qqopenid" }) {
			u = u != null ? u : Users.find(field, name);
		}
		String key = name + ":" + r.p("logtime");
		boolean openid = u != null && (name.equals(u.optString("mmopenid")) || name.equals(u.optString("qqopenid")));
		if (u == null || !(r.p("password").equalsIgnoreCase(hmac(key, u.optString("password")))
				|| openid && r.p("password").equalsIgnoreCase(hmac(key, h1(MM_PASSWD))))) {
			return Api.fail("用户名或密码错误");
		}
		return loggedIn(u);
	}

	/** thirdkbn 1: WeChat auth code; 2: QQ token. The code/token stands for the confirmed identity: same code, same openid. */
	private static Object thirdLogin(Req r) {
		boolean wx = "1".equals(r.p("thirdkbn"));
		if (!wx && !"2".equals(r.p("thirdkbn"))) {
			return Api.fail("不支持的登录方式");
		}
		String token = r.p(wx ? "code" : "qqtoken");
		if (token.isEmpty()) {
			return Api.fail("授权失败，请重新登录");
		}
		String field = wx ? "mmopenid" : "qqopenid";
		String openid = openid(wx, token);
		JSONObject u = Users.find(field, openid);
		if (u == null) {
			String nick = (wx ? "微信用户" : "QQ用户") + openid.substring(2, 8);
			u = Users.create("", nick, nick, h1(MM_PASSWD));
			Api.put(u, field, openid);
		}
		return loggedIn(u);
	}

	/** The openid a WeChat auth code (wx) or a QQ token stands for (also used by the profile binds). */
	static String openid(boolean wx, String token) {
		return (wx ? "wx" : "qq") + sha256((wx ? "mmopenid" : "qqopenid") + ":" + token).substring(0, 26);
	}

	private static Object loggedIn(JSONObject u) {
		Api.put(u, "online", 1);
		return Api.ok(Users.self(u, Users.newSign(u)));
	}

	static Object confirmCode(Req r) {
		String mobile = r.id.isEmpty() ? r.p("mobileNo") : r.id;
		if (mobile.isEmpty()) {
			return Api.fail("请输入手机号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		Api.put(Store.table("codes"), mobile, code);
		return Api.ok(code);
	}

	static Object mobileExists(Req r) {
		String mobile = r.p("mobile");
		if (mobile.isEmpty()) {
			return Api.fail("请输入手机号");
		}
		boolean registered = Users.find("mobile", mobile) != null;
		if ("2".equals(r.p("kbn"))) {
			return registered ? Api.ok() : Api.fail("该手机号未注册");
		}
		return registered ? Api.fail("该手机号已注册") : Api.ok();
	}

	static Object regist(Req r) {
		String mobile = r.p("mobile"), password = r.p("password"), confirm = r.p("confirmPassword");
		String reference = r.p("reference"), nickname = r.p("nickname").isEmpty() ? r.p("username") : r.p("nickname");
		checkCode(mobile, r.p("verifyCode"));
		if (Users.find("mobile", mobile) != null) {
			return Api.fail("该手机号已注册");
		}
		if (password.isEmpty()) {
			return Api.fail("请输入密码");
		}
		if (!confirm.isEmpty() && !confirm.equalsIgnoreCase(password)) {
			return Api.fail("两次输入的密码不一致");
		}
		if (!reference.isEmpty() && Users.find("usercode", reference) == null) {
			return Api.fail("邀请码不存在");
		}
		JSONObject u = Users.create(mobile, r.p("username").isEmpty() ? nickname : r.p("username"), nickname, password.toLowerCase());
		Api.put(u, "reference", reference);
		Api.put(u, "location", r.p("location"));
		Store.table("codes").remove(mobile);
		return Api.reply(true, "注册成功", null);
	}

	static Object passwordReset(Req r) {
		String mobile = r.p("mobile");
		JSONObject u = Users.find("mobile", mobile);
		if (u == null) {
			return Api.fail("该手机号未注册");
		}
		checkCode(mobile, r.p("verifyCode"));
		if (r.p("password").isEmpty()) {
			return Api.fail("请输入密码");
		}
		Api.put(u, "password", r.p("password").toLowerCase());
		Store.table("codes").remove(mobile);
		return Api.reply(true, "密码重置成功", null);
	}

	/** The issued code for that number must match. */
	static void checkCode(String mobile, String code) {
		if (mobile.isEmpty()) {
			throw new Api.Fail("请输入手机号");
		}
		if (code.isEmpty() || !code.equals(Store.table("codes").optString(mobile))) {
			throw new Api.Fail("验证码错误");
		}
	}

	static Object uploadConfig(Req r) {
		JSONObject o = new JSONObject();
		Api.put(o, "userImageUrlPrefix", System.getProperty("park.userImageUrlPrefix"));
		Api.put(o, "uploadFileUrlPrefix", System.getProperty("park.uploadFileUrlPrefix"));
		return o;
	}

	static Object deviceBind(Req r) {
		JSONObject me = r.me(), device = new JSONObject();
		for (String k : new String[] { "device_type", "app_id", "channel_id" }) {
			Api.put(device, k, r.p(k));
		}
		Api.put(me, "device", device);
		return Api.ok();
	}

	/** The app's level-1 password hash H1: hex(HMAC-SHA256(key "PWD_HMAC_KEY", hex(sha256(pwd)))). */
	static String h1(String pwd) {
		return hmac("PWD_HMAC_KEY", sha256(pwd));
	}

	/** Lower-case hex HMAC-SHA256 of msg under key (both UTF-8). */
	static String hmac(String key, String msg) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return hex(mac.doFinal(msg.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String sha256(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
