// Stand-in backend: people and skills: a user's profile, following, a user's offered skills and the ratings they got.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables: "skills" (id → {id, user, content, spacialty (category name), spacialtyId, vertype (category type),
 * location (city), price, pricekbn, imageattache [{url}], videoattache [{url,face}], fileattache [{url}],
 * audioattache [{url}], createTime, readcnt, requestcnt}) and "follows" ("follower:friend" → {follower, friend,
 * createTime}). Reads "appraises" ({id, requestId, from, to, rank "0" good / "1" normal / "2" bad, content,
 * createTime}, written by the orders area). Rendered users get friend (the viewer follows them), good/normal/bad
 * (how many ratings of each rank they received) and spacialty (their skills).
 */
public class PeopleApi {

	/** A new follower's message opens the follower's profile (MyMessageActivity: 0, 2 and 10 open the sender). */
	static final int MSG_TYPE_FOLLOW = 2;

	static void register() {
		ParkServer.route("/user/info/{id}", PeopleApi::userInfo);
		ParkServer.route("/friend/follow", PeopleApi::follow);
		ParkServer.route("/friend/follow/cancel", PeopleApi::unfollow);
		ParkServer.route("/friend/follow/list", PeopleApi::followList);
		ParkServer.route("/user/spacialty/save", r -> saveSkill(r, false));
		ParkServer.route("/user/spacialty/update", r -> saveSkill(r, true));
		ParkServer.route("/user/spacialty/delete", PeopleApi::deleteSkill);
		ParkServer.route("/user/appraise/list/{id}", PeopleApi::appraiseList);
		Users.addons.add((user, viewer, vo) -> {
			String id = user.optString("_id");
			Api.put(vo, "friend", viewer != null && Store.table("follows").has(viewer.optString("_id") + ":" + id));
			int[] ranks = new int[3];
			for (JSONObject a : records("appraises")) {
				int rank = "1".equals(a.optString("rank")) ? 1 : "2".equals(a.optString("rank")) ? 2 : 0;
				if (id.equals(a.optString("to"))) {
					ranks[rank]++;
				}
			}
			Api.put(vo, "good", ranks[0]);
			Api.put(vo, "normal", ranks[1]);
			Api.put(vo, "bad", ranks[2]);
			Api.put(vo, "spacialty", skillsOf(id));
		});
	}

	/** Any user's profile; the viewer (from sign) may be logged out. */
	static Object userInfo(Req r) {
		JSONObject u = Users.byId(r.id.isEmpty() ? r.p("ID") : r.id);
		if (u == null) {
			return Api.fail("用户不存在");
		}
		return Api.ok(Users.render(u, Users.bySign(r.p("sign"))));
	}

	static Object follow(Req r) {
		JSONObject me = r.me();
		JSONObject friend = Users.byId(r.p("friendId"));
		if (friend == null) {
			return Api.fail("用户不存在");
		}
		String myId = me.optString("_id"), friendId = friend.optString("_id");
		if (myId.equals(friendId)) {
			return Api.fail("不能关注自己");
		}
		String key = myId + ":" + friendId;
		if (Store.table("follows").has(key)) {
			return Api.fail("您已经关注了该用户");
		}
		JSONObject f = new JSONObject();
		Api.put(f, "follower", myId);
		Api.put(f, "friend", friendId);
		Api.put(f, "createTime", Ledger.now());
		Api.put(Store.table("follows"), key, f);
		Ledger.message(friendId, myId, "1", MSG_TYPE_FOLLOW, "", name(me) + "关注了你");
		return Api.ok();
	}

	static Object unfollow(Req r) {
		JSONObject me = r.me();
		if (Store.table("follows").remove(me.optString("_id") + ":" + r.p("friendId")) == null) {
			return Api.fail("您还没有关注该用户");
		}
		return Api.ok();
	}

	/** The users I follow, the latest followed first. */
	static Object followList(Req r) {
		JSONObject me = r.me();
		List<JSONObject> follows = new ArrayList<JSONObject>();
		for (JSONObject f : records("follows")) {
			if (me.optString("_id").equals(f.optString("follower")) && Users.byId(f.optString("friend")) != null) {
				follows.add(f);
			}
		}
		Collections.sort(follows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("createTime").compareTo(a.optString("createTime"));
			}
		});
		JSONArray list = new JSONArray();
		for (JSONObject f : follows) {
			list.put(Users.render(Users.byId(f.optString("friend")), me));
		}
		return Api.list(list, list.length());
	}

	/** Adds (or, with update, changes) one of my skills; answers my whole skill list. */
	static Object saveSkill(Req r, boolean update) {
		JSONObject me = r.me();
		JSONObject s;
		if (update) {
			s = mySkill(me, r.p("id"));
		} else {
			s = new JSONObject();
			String id = Store.newId();
			Api.put(s, "id", id);
			Api.put(s, "user", me.optString("_id"));
			Api.put(s, "createTime", Ledger.now());
			Api.put(s, "readcnt", 0);
			Api.put(s, "requestcnt", 0);
		}
		JSONObject c = Categories.byId(r.p("vertical"));
		if (c == null) {
			return Api.fail("请选择分类");
		}
		if (r.p("content").trim().isEmpty()) {
			return Api.fail("请输入你的服务项目介绍");
		}
		String price = r.p("price").trim().isEmpty() ? "0" : r.p("price").trim();
		try {
			if (Double.parseDouble(price) < 0) {
				return Api.fail("价格不正确");
			}
		} catch (NumberFormatException e) {
			return Api.fail("价格不正确");
		}
		Api.put(s, "content", r.p("content"));
		Api.put(s, "spacialty", c.optString("name"));
		Api.put(s, "spacialtyId", c.optString("id"));
		Api.put(s, "vertype", c.optString("type"));
		Api.put(s, "location", r.p("city"));
		Api.put(s, "price", price);
		Api.put(s, "pricekbn", "1".equals(r.p("pricekbn")) ? "1" : "0");
		Api.put(s, "imageattache", urls(r.all("picture")));
		JSONArray videos = new JSONArray();
		for (String v : r.all("video")) {
			if (!v.isEmpty()) {
				int at = v.indexOf('@');
				JSONObject o = new JSONObject();
				Api.put(o, "url", at < 0 ? v : v.substring(0, at));
				Api.put(o, "face", at < 0 ? "" : v.substring(at + 1));
				videos.put(o);
			}
		}
		Api.put(s, "videoattache", videos);
		Api.put(s, "fileattache", urls(r.all("file")));
		Api.put(s, "audioattache", urls(r.all("voice")));
		Api.put(Store.table("skills"), s.optString("id"), s);
		return Api.ok(skillsOf(me.optString("_id")));
	}

	/** Deletes one of my skills; answers the ones left. */
	static Object deleteSkill(Req r) {
		JSONObject me = r.me();
		Store.table("skills").remove(mySkill(me, r.p("id")).optString("id"));
		return Api.ok(skillsOf(me.optString("_id")));
	}

	/** The ratings a user received of one rank (kbn 0 good, 1 normal, 2 bad), newest first; pageNumber from 1 (absent: 1), PAGE_SIZE a page. */
	static Object appraiseList(Req r) {
		String userId = r.id.isEmpty() ? r.p("id") : r.id;
		if (Users.byId(userId) == null) {
			return Api.fail("用户不存在");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : records("appraises")) {
			if (userId.equals(a.optString("to")) && r.p("kbn").equals(a.optString("rank"))) {
				rows.add(a);
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = b.optString("createTime").compareTo(a.optString("createTime"));
				return c != 0 ? c : b.optString("id").compareTo(a.optString("id"));
			}
		});
		int page = r.p("pageNumber").isEmpty() ? 1 : Integer.parseInt(r.p("pageNumber"));
		JSONArray list = new JSONArray();
		for (JSONObject a : rows.subList(Math.min(rows.size(), (page - 1) * CenterApi.PAGE_SIZE),
				Math.min(rows.size(), page * CenterApi.PAGE_SIZE))) {
			JSONObject from = Users.byId(a.optString("from"));
			JSONObject vo = new JSONObject();
			Api.put(vo, "userid", a.optString("from"));
			Api.put(vo, "username", from == null ? "" : name(from));
			Api.put(vo, "avatarurl", from == null ? "" : from.optString("avatarurl"));
			Api.put(vo, "appraiserank", a.optString("rank"));
			Api.put(vo, "appraiseDate", a.optString("createTime"));
			Api.put(vo, "appraise", a.optString("content"));
			list.put(vo);
		}
		return Api.list(list, rows.size());
	}

	/** A user's skills as SpacialtyVO reads them, oldest first. */
	static JSONArray skillsOf(String userId) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject s : records("skills")) {
			if (userId.equals(s.optString("user"))) {
				mine.add(s);
			}
		}
		Collections.sort(mine, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("id").compareTo(b.optString("id"));
			}
		});
		JSONArray list = new JSONArray();
		for (JSONObject s : mine) {
			JSONObject vo = new JSONObject();
			for (String k : new String[] { "id", "content", "spacialty", "spacialtyId", "location", "price", "pricekbn",
					"imageattache", "videoattache", "fileattache", "audioattache" }) {
				Api.put(vo, k, s.opt(k));
			}
			list.put(vo);
		}
		return list;
	}

	private static JSONObject mySkill(JSONObject me, String id) {
		JSONObject s = Store.table("skills").optJSONObject(id);
		if (s == null || !me.optString("_id").equals(s.optString("user"))) {
			throw new Api.Fail("服务项目不存在");
		}
		return s;
	}

	private static JSONArray urls(List<String> values) {
		JSONArray a = new JSONArray();
		for (String v : values) {
			if (!v.isEmpty()) {
				JSONObject o = new JSONObject();
				Api.put(o, "url", v);
				a.put(o);
			}
		}
		return a;
	}

	private static String name(JSONObject u) {
		return u.optString("nickname").isEmpty() ? u.optString("username") : u.optString("nickname");
	}

	private static List<JSONObject> records(String table) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject t = Store.table(table);
		for (Iterator<String> it = t.keys(); it.hasNext(); ) {
			JSONObject o = t.optJSONObject(it.next());
			if (o != null) {
				list.add(o);
			}
		}
		return list;
	}
}
