// Stand-in backend: user records and the user JSON (UserVO) the app reads (part of the test server).
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** Users live in Store.table("users") (_id → record); the record holds the password hash H1 as "password". */
public class Users {

	/** Adds area data to a rendered user (e.g. friend, good/normal/bad, spacialty); viewer may be null. */
	public interface Addon {
		void add(JSONObject user, JSONObject viewer, JSONObject vo) throws Exception;
	}

	public static final List<Addon> addons = new ArrayList<Addon>();

	private static final String[] TEXT = { "_id", "usercode", "username", "nickname", "mobile", "sex", "location", "memo",
			"email", "avatarurl", "reference", "mmopenid", "qqopenid", "wallet", "latitude", "longitude", "easemobId" };

	public static JSONObject create(String mobile, String username, String nickname, String password) {
		JSONObject u = new JSONObject();
		String id = Store.newId();
		String code = String.valueOf(100000 + Store.next("usercode"));
		for (String k : TEXT) {
			Api.put(u, k, "");
		}
		Api.put(u, "_id", id);
		Api.put(u, "usercode", code);
		Api.put(u, "username", username);
		Api.put(u, "nickname", nickname);
		Api.put(u, "mobile", mobile);
		Api.put(u, "password", password);
		Api.put(u, "wallet", "0");
		Api.put(u, "latitude", "0");
		Api.put(u, "longitude", "0");
		Api.put(u, "easemobId", "park" + code);
		Api.put(u, "easemobPwd", UUID.randomUUID().toString().substring(0, 8));
		Api.put(u, "online", 0);
		Api.put(u, "createTime", System.currentTimeMillis());
		Api.put(Store.table("users"), id, u);
		return u;
	}

	public static JSONObject byId(String id) {
		return Store.table("users").optJSONObject(id);
	}

	/** The first user whose field equals value (never matches an empty value), or null. */
	public static JSONObject find(String field, String value) {
		JSONObject users = Store.table("users");
		for (Iterator<String> it = users.keys(); it.hasNext(); ) {
			JSONObject u = users.optJSONObject(it.next());
			if (!value.isEmpty() && value.equals(u.optString(field))) {
				return u;
			}
		}
		return null;
	}

	public static JSONObject bySign(String sign) {
		return sign.isEmpty() ? null : byId(Store.table("signs").optString(sign));
	}

	/** A new sign for the user. */
	public static String newSign(JSONObject u) {
		String sign = UUID.randomUUID().toString().replace("-", "");
		Api.put(Store.table("signs"), sign, u.optString("_id"));
		return sign;
	}

	/** The user as the app's UserVO reads it, seen by viewer (may be null). */
	public static JSONObject render(JSONObject u, JSONObject viewer) {
		JSONObject vo = new JSONObject();
		for (String k : TEXT) {
			Api.put(vo, k, u.optString(k));
		}
		for (String k : new String[] { "latitude", "longitude" }) {
			try {
				Double.parseDouble(vo.optString(k));
			} catch (NumberFormatException e) {
				Api.put(vo, k, "0");
			}
		}
		Api.put(vo, "online", u.optInt("online"));
		Api.put(vo, "friend", false);
		Api.put(vo, "good", 0);
		Api.put(vo, "normal", 0);
		Api.put(vo, "bad", 0);
		Api.put(vo, "spacialty", new JSONArray());
		Api.put(vo, "skills", "");
		try {
			for (Addon a : addons) {
				a.add(u, viewer, vo);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return vo;
	}

	/** The user as seen by itself, with its sign and chat password (login and profile-update replies). */
	public static JSONObject self(JSONObject u, String sign) {
		JSONObject vo = render(u, u);
		Api.put(vo, "sign", sign);
		Api.put(vo, "easemobPwd", u.optString("easemobPwd"));
		return vo;
	}
}
