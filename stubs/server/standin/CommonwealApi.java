// Stand-in backend: the commonweal posts: the list with its filters, one post with the users who took it up, publishing.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A commonweal post is a record of table "requests" (OrderApi's) with commonweal true: a need published in a
 * commonweal category (type cmdg), through /buyer/addRequest or /commonweal/add. Its answers are the users who
 * grabbed it (the record's grads).
 */
public class CommonwealApi {

	static final int PAGE_SIZE = 10;

	static void register() {
		ParkServer.route("/commonweal/list", CommonwealApi::list);
		ParkServer.route("/commonweal/info/{id}", CommonwealApi::info);
		ParkServer.route("/commonweal/add", CommonwealApi::add);
	}

	/**
	 * Published posts (not drafts, not cancelled), newest first or by amount (sort=sortquata), PAGE_SIZE a page.
	 * Filters: vertical (the category's name or one above it), city.
	 */
	static Object list(Req r) {
		JSONObject viewer = Users.bySign(r.p("sign"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject t = Store.table("requests");
		for (Iterator<String> it = t.keys(); it.hasNext(); ) {
			JSONObject q = t.optJSONObject(it.next());
			if (!q.optBoolean("commonweal") || q.optBoolean("draft") || q.optInt("servicestatus") == 4
					|| Users.byId(q.optString("requestor")) == null
					|| !r.p("vertical").isEmpty() && !inCategory(q, r.p("vertical"))
					|| !r.p("city").isEmpty() && !r.p("city").replaceAll("市$", "").equals(q.optString("city").replaceAll("市$", ""))) {
				continue;
			}
			rows.add(q);
		}
		final boolean byQuata = "sortquata".equals(r.p("sort"));
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = byQuata ? Double.compare(amount(b), amount(a)) : 0;
				c = c != 0 ? c : b.optString("pushTime").compareTo(a.optString("pushTime"));
				return c != 0 ? c : b.optString("_id").compareTo(a.optString("_id"));
			}
		});
		int page;
		try {
			page = Math.max(1, Integer.parseInt(r.p("pageNumber")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
			list.put(commonwealVO(rows.get(i), viewer));
		}
		return Api.list(list, rows.size());
	}

	/** One post as CommonwealDetailVO reads it: attachments as comma-joined paths, answer = the users who grabbed it. */
	static Object info(Req r) {
		JSONObject viewer = Users.bySign(r.p("sign"));
		JSONObject q = Store.table("requests").optJSONObject(r.id);
		if (q == null || !q.optBoolean("commonweal") || q.optBoolean("draft")) {
			return Api.fail("公益信息不存在");
		}
		JSONObject vo = commonwealVO(q, viewer);
		JSONObject detail = q.optJSONObject("detail");
		for (String k : new String[] { "picture", "video", "voice", "file" }) {
			List<String> urls = new ArrayList<String>();
			JSONArray a = detail == null ? null : detail.optJSONArray(k);
			for (int i = 0; a != null && i < a.length(); i++) {
				urls.add(a.optJSONObject(i).optString("url"));
			}
			Api.put(vo, k, String.join(",", urls));
		}
		JSONArray answers = new JSONArray();
		JSONArray grads = q.optJSONArray("grads");
		for (int i = 0; grads != null && i < grads.length(); i++) {
			JSONObject u = Users.byId(grads.optString(i));
			if (u == null) {
				continue;
			}
			JSONObject a = new JSONObject();
			Api.put(a, "answeruserid", u.optString("_id"));
			Api.put(a, "content", "愿意帮忙");
			for (String k : new String[] { "picture", "video", "voice", "file" }) {
				Api.put(a, k, "");
			}
			// the app reads the answering user under this key
			Api.put(a, "requestDetail", Users.render(u, viewer));
			answers.put(a);
		}
		Api.put(vo, "answer", answers);
		return Api.ok(vo);
	}

	/** Publishes a post in a commonweal category (the publish form's eight fields); answers the first page of the list. */
	static Object add(Req r) throws Exception {
		r.me();
		JSONObject category = Categories.byId(r.p("verticalId"));
		if (category == null || !"cmdg".equals(category.optString("type"))) {
			return Api.fail("请选择公益类别");
		}
		JSONObject reply = (JSONObject) OrderApi.addRequest(r);
		Api.put(Store.table("requests").getJSONObject(reply.getString("returnObj")), "commonweal", true);
		r.params.remove("pageNumber");
		r.params.remove("vertical");
		r.params.remove("city");
		r.params.remove("sort");
		return list(r);
	}

	/** A post as CommonwealVO reads it; the last answer is the last user who grabbed it. */
	static JSONObject commonwealVO(JSONObject q, JSONObject viewer) {
		JSONObject vo = new JSONObject();
		JSONObject publisher = Users.byId(q.optString("requestor"));
		for (String k : new String[] { "_id", "content", "quata", "vertical", "createTime", "updateTime", "pushTime" }) {
			Api.put(vo, k, q.optString(k));
		}
		Api.put(vo, "request", publisher.optString("_id"));
		Api.put(vo, "requestname", publisher.optString("username"));
		Api.put(vo, "requestDetail", Users.render(publisher, viewer));
		JSONArray grads = q.optJSONArray("grads");
		JSONObject last = grads == null || grads.length() == 0 ? null : Users.byId(grads.optString(grads.length() - 1));
		Api.put(vo, "lastansweruserId", last == null ? "" : last.optString("_id"));
		Api.put(vo, "lastanswerusername", last == null ? "" : last.optString("username"));
		Api.put(vo, "lastanswertime", last == null ? "" : q.optString("updateTime"));
		return vo;
	}

	/** The post's category, or one above it, has that name. */
	private static boolean inCategory(JSONObject q, String name) {
		if (name.equals(q.optString("vertical"))) {
			return true;
		}
		for (JSONObject c = Categories.byId(q.optString("verticalId")); c != null; c = Categories.byId(c.optString("parent"))) {
			if (name.equals(c.optString("name"))) {
				return true;
			}
		}
		return false;
	}

	private static double amount(JSONObject q) {
		try {
			return Double.parseDouble(q.optString("quata"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
