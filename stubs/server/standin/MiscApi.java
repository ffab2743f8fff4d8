// Stand-in backend: the calls no screen makes yet: sign renewal, saving the caller's location, sending a chat
// message as a private message, and users looked up by their chat ids.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/** Renewed signs are kept in table "renewals" (sign → time of the last renewal). */
public class MiscApi {

	/** msgType of a private message sent through /message/im/sendMessage (the messages screen only marks it read) */
	static final int MSG_TYPE_IM = 8;

	static void register() {
		ParkServer.route("/refresh", MiscApi::refresh);
		ParkServer.route("/user/location/save", MiscApi::saveLocation);
		ParkServer.route("/message/im/sendMessage", MiscApi::sendMessage);
		ParkServer.route("/user/info/easymob/userlist", MiscApi::easemobUsers);
	}

	/** The sign in header x-auth-token must be a live one; it stays valid and its renewal time is noted. */
	static Object refresh(Req r) {
		String sign = r.header("x-auth-token");
		if (Users.bySign(sign) == null) {
			return Api.fail("登录已过期，请重新登录");
		}
		Api.put(Store.table("renewals"), sign, Ledger.now());
		return Api.ok();
	}

	static Object saveLocation(Req r) {
		JSONObject me = r.me();
		String lng = r.p("longitude"), lat = r.p("latitude");
		try {
			Double.parseDouble(lng);
			Double.parseDouble(lat);
		} catch (NumberFormatException e) {
			return Api.fail("位置信息错误");
		}
		Api.put(me, "longitude", lng);
		Api.put(me, "latitude", lat);
		return Api.ok();
	}

	/** receiver is a user _id; the content becomes a private message from the caller. */
	static Object sendMessage(Req r) {
		JSONObject me = r.me();
		if (r.p("content").isEmpty()) {
			return Api.fail("请输入消息内容");
		}
		if (Users.byId(r.p("receiver")) == null) {
			return Api.fail("用户不存在");
		}
		Ledger.message(r.p("receiver"), me.optString("_id"), "1", MSG_TYPE_IM, "", r.p("content"));
		return Api.ok();
	}

	/** The users with those chat ids, in the order asked; unknown ids are left out. */
	static Object easemobUsers(Req r) {
		JSONArray list = new JSONArray();
		for (String id : r.all("userids")) {
			JSONObject u = Users.find("easemobId", id);
			if (u != null) {
				list.put(Users.render(u, null));
			}
		}
		return Api.ok(list);
	}
}
