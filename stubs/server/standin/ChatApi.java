// Stand-in backend: the user behind a chat id (part of the test server).
package standin;

import org.json.JSONObject;

public class ChatApi {

	static void register() {
		ParkServer.route("/user/info/easymob/{id}", ChatApi::user);
	}

	/** The user whose easemobId is the trailing segment. */
	static Object user(Req r) {
		JSONObject u = Users.find("easemobId", r.id);
		if (u == null) {
			return Api.fail("用户不存在");
		}
		return Api.ok(Users.render(u, null));
	}
}
