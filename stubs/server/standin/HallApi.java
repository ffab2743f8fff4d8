// Stand-in backend: the needs hall, the offers hall, the category lists and searches, a category's users, the lottery page.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads table "requests" (the orders area's needs) and table "skills" (the people area's offers); keeps table
 * "bonus" (user _id → {bonuscnt: draws left, prizes: [{prize, createTime}]}) for the lottery.
 */
public class HallApi {

	/** rows per page of both halls */
	static final int PAGE_SIZE = 10;
	/** draws a user has before drawing any */
	static final int FIRST_BONUS = 1;
	static final String[] PRIZES = { "谢谢参与", "积分 +5", "积分 +10", "谢谢参与", "积分 +20" };
	private static final Random random = new Random();

	static void register() {
		ParkServer.route("/request/list", HallApi::requestList);
		ParkServer.route("/spacialty/list", HallApi::spacialtyList);
		ParkServer.route("/vertical/list/{type}", HallApi::verticalList);
		ParkServer.route("/vertical/searchVertial", HallApi::searchVertical);
		ParkServer.route("/vertical/query", HallApi::queryVertical);
		ParkServer.route("/user/list", HallApi::userList);
		ParkServer.route("/user/bonus", HallApi::bonusPage);
		ParkServer.route("/user/bonus/count", HallApi::bonusCount);
	}

	/**
	 * Published needs (status 0, not drafts, not commonweal), newest first or by price (sort=sortquata). Filters:
	 * verticalType, verticalId (that category or one below it), city, vertical (text in the category, title or content).
	 */
	static Object requestList(Req r) {
		JSONObject viewer = Users.bySign(r.p("sign"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : records("requests")) {
			if (q.optInt("servicestatus", -1) != 0 || q.optBoolean("draft") || q.optBoolean("commonweal")
					|| Users.byId(q.optString("requestor")) == null) {
				continue;
			}
			if (!r.p("verticalType").isEmpty() && !r.p("verticalType").equals(q.optString("verticalType"))
					|| !r.p("verticalId").isEmpty() && !under(q.optString("verticalId"), r.p("verticalId"))
					|| !r.p("city").isEmpty() && !sameCity(r.p("city"), q.optString("city"))
					|| !r.p("vertical").isEmpty() && !holds(r.p("vertical"), q.optString("vertical"), fullname(q.optString("verticalId")),
							q.optString("title"), q.optString("content"))) {
				continue;
			}
			rows.add(q);
		}
		sort(rows, "sortquata".equals(r.p("sort")) ? "quata" : null, "pushTime", "_id");
		JSONArray list = new JSONArray();
		for (JSONObject q : page(rows, r)) {
			list.put(serviceVO(q, viewer));
		}
		return Api.list(list, rows.size());
	}

	/** A need as ServiceVO reads it in lists: detail as an array of one object, requestDetail = the publisher. */
	static JSONObject serviceVO(JSONObject q, JSONObject viewer) {
		JSONObject vo = new JSONObject();
		for (String k : new String[] { "_id", "title", "content", "city", "quata", "free", "quick", "servicetime", "vertical",
				"verticalId", "verticalType", "createTime", "updateTime", "pushTime" }) {
			Api.put(vo, k, q.optString(k));
		}
		Api.put(vo, "servicestatus", q.optInt("servicestatus"));
		Api.put(vo, "status", q.optInt("servicestatus"));
		Api.put(vo, "readcnt", q.optInt("readcnt"));
		JSONObject detail = q.optJSONObject("detail");
		Api.put(vo, "detail", new JSONArray().put(detail == null ? new JSONObject() : detail));
		Api.put(vo, "requestDetail", Users.render(Users.byId(q.optString("requestor")), viewer));
		return vo;
	}

	/**
	 * Offered skills, newest first or by price (sort=pricesort). Filters: vertype, verticalId (that category or one
	 * below it), city, searchContent (text in the skill, its category or its user's name).
	 */
	static Object spacialtyList(Req r) {
		JSONObject viewer = Users.bySign(r.p("sign"));
		String text = r.p("searchContent").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : records("skills")) {
			JSONObject u = Users.byId(s.optString("user"));
			if (u == null) {
				continue;
			}
			if (!r.p("vertype").isEmpty() && !r.p("vertype").equals(s.optString("vertype"))
					|| !r.p("verticalId").isEmpty() && !under(s.optString("spacialtyId"), r.p("verticalId"))
					|| !r.p("city").isEmpty() && !sameCity(r.p("city"), s.optString("location"))
					|| !text.isEmpty() && !holds(text, s.optString("content"), s.optString("spacialty"),
							fullname(s.optString("spacialtyId")), u.optString("nickname"), u.optString("username"))) {
				continue;
			}
			rows.add(s);
		}
		sort(rows, "pricesort".equals(r.p("sort")) ? "price" : null, "createTime", "id");
		JSONArray list = new JSONArray();
		for (JSONObject s : page(rows, r)) {
			list.put(skillHallVO(s, viewer));
		}
		return Api.list(list, rows.size());
	}

	/** A skill as SkillHallVO reads it; price "0" is 面议 (also when pricekbn is "1"). */
	static JSONObject skillHallVO(JSONObject s, JSONObject viewer) {
		JSONObject vo = new JSONObject();
		for (String k : new String[] { "content", "location", "spacialty", "spacialtyId", "vertype", "createTime" }) {
			Api.put(vo, k, s.optString(k));
		}
		String price = s.optString("price");
		Api.put(vo, "price", price.isEmpty() || "1".equals(s.optString("pricekbn")) ? "0" : price);
		Api.put(vo, "id", s.optString("id"));
		Api.put(vo, "userid", s.optString("user"));
		Api.put(vo, "readcnt", s.optInt("readcnt"));
		Api.put(vo, "requestcnt", s.optInt("requestcnt"));
		for (String k : new String[] { "imageattache", "videoattache", "fileattache", "audioattache" }) {
			JSONArray a = s.optJSONArray(k);
			Api.put(vo, k, a == null ? new JSONArray() : a);
		}
		Api.put(vo, "userdetail", Users.render(Users.byId(s.optString("user")), viewer));
		return vo;
	}

	/** The first-level categories of a type, each with its children: {name, id, child: [item]}. */
	static Object verticalList(Req r) {
		JSONArray list = new JSONArray();
		JSONArray roots = Categories.roots(r.id);
		for (int i = 0; i < roots.length(); i++) {
			JSONObject c = roots.optJSONObject(i);
			JSONObject vo = new JSONObject();
			Api.put(vo, "name", c.optString("name"));
			Api.put(vo, "id", c.optString("id"));
			Api.put(vo, "child", items(c.optJSONArray("child")));
			list.put(vo);
		}
		return Api.ok(list);
	}

	/** A bare array: the children of verticalId; a category without children stands for itself. Unknown id: []. */
	static Object searchVertical(Req r) {
		JSONObject c = Categories.byId(r.p("verticalId"));
		if (c == null) {
			return new JSONArray();
		}
		JSONArray child = c.optJSONArray("child");
		return child != null && child.length() > 0 ? items(child) : new JSONArray().put(item(c));
	}

	/** A bare array: the categories (any level) of type ("" = every type but commonweal) whose names hold the term. */
	static Object queryVertical(Req r) {
		// the app encodes the term itself before the request encodes it again
		String term = Req.decode(r.p("term")).trim();
		String type = r.p("type");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : Categories.all()) {
			boolean typeOk = type.isEmpty() ? !"cmdg".equals(c.optString("type")) : type.equals(c.optString("type"));
			if (typeOk && !term.isEmpty() && c.optString("name").contains(term)) {
				found.add(c);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("id").compareTo(b.optString("id"));
			}
		});
		JSONArray list = new JSONArray();
		for (JSONObject c : found) {
			list.put(item(c));
		}
		return list;
	}

	/** The users offering a category (vertical = its name or id; a skill in a category below it counts too). */
	static Object userList(Req r) {
		JSONObject viewer = Users.bySign(r.p("sign"));
		String vertical = r.p("vertical");
		if (vertical.isEmpty()) {
			return Api.fail("请选择类别");
		}
		List<JSONObject> skills = records("skills");
		sort(skills, null, "createTime", "id");
		Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
		for (JSONObject s : skills) {
			JSONObject u = Users.byId(s.optString("user"));
			if (u != null && !users.containsKey(u.optString("_id")) && offers(s, vertical)) {
				users.put(u.optString("_id"), u);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject u : users.values()) {
			list.put(Users.render(u, viewer));
		}
		return Api.ok(list);
	}

	private static boolean offers(JSONObject skill, String vertical) {
		if (vertical.equals(skill.optString("spacialty"))) {
			return true;
		}
		for (JSONObject c = Categories.byId(skill.optString("spacialtyId")); c != null; c = Categories.byId(c.optString("parent"))) {
			if (vertical.equals(c.optString("name")) || vertical.equals(c.optString("id"))) {
				return true;
			}
		}
		return false;
	}

	/** The lottery page of the signed-in user (sign in the query); draw=1 spends one draw. */
	static Object bonusPage(Req r) {
		JSONObject me = Users.bySign(r.p("sign"));
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>抽大奖</title></head><body>");
		if (me == null) {
			return new Api.Html(h.append("<p>请先登录</p></body></html>").toString());
		}
		JSONObject b = bonus(me);
		String result = null;
		if ("1".equals(r.p("draw"))) {
			if (b.optInt("bonuscnt") <= 0) {
				result = "您的抽奖机会已用完";
			} else {
				result = PRIZES[random.nextInt(PRIZES.length)];
				Api.put(b, "bonuscnt", b.optInt("bonuscnt") - 1);
				JSONObject prize = new JSONObject();
				Api.put(prize, "prize", result);
				Api.put(prize, "createTime", Ledger.now());
				b.optJSONArray("prizes").put(prize);
			}
		}
		String name = me.optString("nickname").isEmpty() ? me.optString("username") : me.optString("nickname");
		h.append("<h2>抽大奖</h2><p>").append(esc(name)).append("，您还有 <b id=\"bonuscnt\">").append(b.optInt("bonuscnt"))
				.append("</b> 次抽奖机会</p>");
		if (result != null) {
			h.append("<p id=\"result\">").append(esc(result)).append("</p>");
		}
		h.append("<p><a href=\"?sign=").append(esc(r.p("sign"))).append("&amp;draw=1\">立即抽奖</a></p><h3>我的奖品</h3><ul>");
		JSONArray prizes = b.optJSONArray("prizes");
		for (int i = prizes.length() - 1; i >= 0; i--) {
			JSONObject p = prizes.optJSONObject(i);
			h.append("<li>").append(esc(p.optString("prize"))).append(" ").append(p.optString("createTime")).append("</li>");
		}
		return new Api.Html(h.append("</ul></body></html>").toString());
	}

	static Object bonusCount(Req r) {
		JSONObject o = new JSONObject();
		Api.put(o, "bonuscnt", bonus(r.me()).optInt("bonuscnt"));
		return Api.ok(o);
	}

	private static JSONObject bonus(JSONObject user) {
		JSONObject t = Store.table("bonus");
		JSONObject b = t.optJSONObject(user.optString("_id"));
		if (b == null) {
			b = new JSONObject();
			Api.put(b, "bonuscnt", FIRST_BONUS);
			Api.put(b, "prizes", new JSONArray());
			Api.put(t, user.optString("_id"), b);
		}
		return b;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static JSONArray items(JSONArray children) {
		JSONArray list = new JSONArray();
		for (int i = 0; children != null && i < children.length(); i++) {
			list.put(item(children.optJSONObject(i)));
		}
		return list;
	}

	/** A category as CategoryItemVO reads it. */
	private static JSONObject item(JSONObject c) {
		JSONObject vo = new JSONObject();
		Api.put(vo, "name", c.optString("name"));
		Api.put(vo, "id", c.optString("id"));
		JSONArray child = c.optJSONArray("child");
		Api.put(vo, "hasChild", child != null && child.length() > 0);
		Api.put(vo, "fullname", c.optString("fullname"));
		return vo;
	}

	private static String fullname(String categoryId) {
		JSONObject c = Categories.byId(categoryId);
		return c == null ? "" : c.optString("fullname");
	}

	/** Whether category id is ancestorId or lies below it. */
	private static boolean under(String id, String ancestorId) {
		for (JSONObject c = Categories.byId(id); c != null; c = Categories.byId(c.optString("parent"))) {
			if (ancestorId.equals(c.optString("id"))) {
				return true;
			}
		}
		return ancestorId.equals(id);
	}

	/** "上海" and "上海市" are the same city. */
	private static boolean sameCity(String a, String b) {
		return a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
	}

	private static boolean holds(String text, String... fields) {
		for (String f : fields) {
			if (f.contains(text)) {
				return true;
			}
		}
		return false;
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

	/** By price (highest first, no price last) when priceKey is set, then newest first by timeKey, then by idKey. */
	private static void sort(List<JSONObject> rows, final String priceKey, final String timeKey, final String idKey) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if (priceKey != null) {
					int c = Double.compare(price(b.optString(priceKey)), price(a.optString(priceKey)));
					if (c != 0) {
						return c;
					}
				}
				int c = time(b, timeKey).compareTo(time(a, timeKey));
				return c != 0 ? c : b.optString(idKey).compareTo(a.optString(idKey));
			}
		});
	}

	private static String time(JSONObject o, String key) {
		String t = o.optString(key);
		return t.isEmpty() ? o.optString("createTime") : t;
	}

	private static double price(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static List<JSONObject> page(List<JSONObject> rows, Req r) {
		int n;
		try {
			n = Math.max(1, Integer.parseInt(r.p("pageNumber")));
		} catch (NumberFormatException e) {
			n = 1;
		}
		int from = Math.min(rows.size(), (n - 1) * PAGE_SIZE);
		return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
	}
}
