// Stand-in backend: publishing a need (uploads, drafts, pushes) and working its order (grab, pay, top up, complete, cancel, rate, my orders).
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps table "requests" (one record per need/order, ServiceVO's keys at top level) and table "appraises"
 * ({id, requestId, from, to, rank "0" good / "1" normal / "2" bad, content, createTime}). Own keys of a request record:
 * paid (the sum the publisher paid in, held until completion or refunded on a confirmed cancel), pushUsers (ids notified).
 * servicestatus: 0 open (grabs collect in grads), 2 working (paid, receivor set), 3 completed (awaiting ratings),
 * 4 cancelled, 5 done (both sides rated). 1 is not used: the screens offer payment only while the order is open.
 */
public class OrderApi {

	static final int PAGE_SIZE = 10;
	/** message types as the messages screen reads them */
	static final int MSG_GRAB = 0, MSG_NEW_NEED = 2, MSG_CHOSEN = 3, MSG_CANCEL = 4, MSG_DONE = 5, MSG_REFUSED = 6, MSG_APPRAISE = 9;

	static void register() {
		ParkServer.route("/ueditor/config", OrderApi::upload);
		ParkServer.route("/buyer/addRequest", OrderApi::addRequest);
		ParkServer.route("/buyer/request/tempSave", OrderApi::tempSave);
		ParkServer.route("/buyer/getPushUserList/{id}", OrderApi::pushUserList);
		ParkServer.route("/buyer/gradbill/userList/{id}", OrderApi::gradUsers);
		ParkServer.route("/buyer/request/{id}", OrderApi::detail);
		ParkServer.route("/user/billlist/{kbn}", OrderApi::billList);
		ParkServer.route("/buyer/request/pay", OrderApi::pay);
		ParkServer.route("/buyer/request/pay/append", OrderApi::payAppend);
		ParkServer.route("/buyer/request/end", OrderApi::end);
		ParkServer.route("/buyer/request/cancel", OrderApi::cancel);
		ParkServer.route("/saler/request/cancel/confirm", OrderApi::cancelConfirm);
		ParkServer.route("/buyer/pushMsg", OrderApi::pushMsg);
		ParkServer.route("/saler/bill/grad", OrderApi::grab);
		ParkServer.route("/buyer/bill/grad/delete", OrderApi::grabDelete);
		ParkServer.route("/user/appraise", OrderApi::appraise);
	}

	/** UEditor-style upload: the file part is named by the action; answers {state: SUCCESS, url: path under the cdn prefix}. */
	static Object upload(Req r) {
		String part = "uploadimage".equals(r.p("action")) ? "upimgfile" : "uploadvideo".equals(r.p("action")) ? "upvideofile"
				: "uploadfile".equals(r.p("action")) ? "upDocfile" : "";
		Req.Part f = r.file(part);
		if (f == null || f.bytes.length == 0) {
			throw new Api.Fail("没有收到文件");
		}
		JSONObject o = new JSONObject();
		Api.put(o, "state", "SUCCESS");
		Api.put(o, "url", Store.saveFile(f));
		Api.put(o, "original", f.filename);
		return o;
	}

	/** Publishes a need in a category; its users who offer that category are notified. returnObj: the new id. */
	static Object addRequest(Req r) {
		JSONObject me = r.me();
		JSONObject category = Categories.byId(r.p("verticalId"));
		if (category == null) {
			throw new Api.Fail("请选择类别");
		}
		if (r.p("content").trim().isEmpty()) {
			throw new Api.Fail("请输入要发布的内容");
		}
		if (r.p("city").trim().isEmpty()) {
			throw new Api.Fail("请输入所在城市");
		}
		JSONObject q = newRequest(me, r, false);
		JSONObject detail = q.optJSONObject("detail");
		for (String url : r.all("picture")) {
			detail.optJSONArray("picture").put(url("url", url));
		}
		for (String v : r.all("video")) {
			int at = v.indexOf('@');
			JSONObject video = url("url", at < 0 ? v : v.substring(0, at));
			Api.put(video, "face", at < 0 ? "" : v.substring(at + 1));
			detail.optJSONArray("video").put(video);
		}
		for (String url : r.all("file")) {
			detail.optJSONArray("file").put(url("url", url));
		}
		for (String url : r.all("voice")) {
			detail.optJSONArray("voice").put(url("url", url));
		}
		notifyOffering(me, q);
		return Api.ok(q.optString("_id"));
	}

	/** Saves a draft (no attachments; the category may still be empty). returnObj: its id. */
	static Object tempSave(Req r) {
		JSONObject me = r.me();
		if (r.p("content").trim().isEmpty()) {
			throw new Api.Fail("请输入要发布的内容");
		}
		return Api.ok(newRequest(me, r, true).optString("_id"));
	}

	private static JSONObject newRequest(JSONObject me, Req r, boolean draft) {
		JSONObject category = Categories.byId(r.p("verticalId"));
		String now = Ledger.now();
		boolean quick = "0".equals(r.p("quick"));
		JSONObject q = new JSONObject();
		String id = Store.newId();
		Api.put(q, "_id", id);
		Api.put(q, "title", r.p("title"));
		Api.put(q, "content", r.p("content"));
		Api.put(q, "city", r.p("city"));
		Api.put(q, "quata", r.p("quata"));
		Api.put(q, "free", "0".equals(r.p("free")) ? "0" : "1");
		Api.put(q, "quick", quick ? "0" : "1");
		Api.put(q, "servicetime", quick ? "" : time(r.p("servicetimeT")));
		Api.put(q, "vertical", category == null ? "" : category.optString("name"));
		Api.put(q, "verticalId", category == null ? "" : category.optString("id"));
		Api.put(q, "verticalType", category == null ? "" : category.optString("type"));
		Api.put(q, "createTime", now);
		Api.put(q, "updateTime", now);
		Api.put(q, "pushTime", now);
		Api.put(q, "readcnt", 0);
		Api.put(q, "requestor", me.optString("_id"));
		Api.put(q, "receivor", "");
		Api.put(q, "grads", new JSONArray());
		JSONObject detail = new JSONObject();
		for (String k : new String[] { "picture", "video", "file", "voice" }) {
			Api.put(detail, k, new JSONArray());
		}
		Api.put(q, "detail", detail);
		Api.put(q, "draft", draft);
		Api.put(q, "commonweal", category != null && "cmdg".equals(category.optString("type")));
		Api.put(q, "isCanceling", false);
		Api.put(q, "cancelContent", "");
		Api.put(q, "paid", "0");
		Api.put(q, "pushUsers", new JSONArray());
		status(q, 0);
		Api.put(Store.table("requests"), id, q);
		return q;
	}

	/** The users notified of a need: those who offer a skill in its category (or one above or below it). */
	static Object pushUserList(Req r) {
		JSONObject me = r.me();
		JSONObject q = request(r.id);
		JSONArray list = new JSONArray();
		JSONArray ids = offering(q);
		for (int i = 0; i < ids.length(); i++) {
			list.put(Users.render(Users.byId(ids.optString(i)), me));
		}
		return Api.ok(list);
	}

	/** The users who grabbed a need. */
	static Object gradUsers(Req r) {
		JSONObject me = r.me();
		JSONArray grads = request(r.id).optJSONArray("grads");
		JSONArray list = new JSONArray();
		for (int i = 0; i < grads.length(); i++) {
			JSONObject u = Users.byId(grads.optString(i));
			if (u != null) {
				list.put(Users.render(u, me));
			}
		}
		return Api.ok(list);
	}

	/** The order as OrderDetailVO (and ServiceVO, from the same object) reads it, seen by the caller (may be logged out). */
	static Object detail(Req r) {
		JSONObject viewer = Users.bySign(r.p("sign"));
		JSONObject q = request(r.id);
		String me = viewer == null ? "" : viewer.optString("_id");
		if (!me.equals(q.optString("requestor"))) {
			Api.put(q, "readcnt", q.optInt("readcnt") + 1);
		}
		JSONObject vo = HallApi.serviceVO(q, viewer);
		Api.put(vo, "detail", q.optJSONObject("detail"));
		Api.put(vo, "cancelContent", q.optString("cancelContent"));
		Api.put(vo, "isloginUserPublish", !me.isEmpty() && me.equals(q.optString("requestor")));
		Api.put(vo, "isloginUserReceived", !me.isEmpty() && me.equals(q.optString("receivor")));
		Api.put(vo, "isCanceling", q.optBoolean("isCanceling"));
		Api.put(vo, "grad", !me.isEmpty() && contains(q.optJSONArray("grads"), me));
		JSONObject byRequestor = appraisal(q, q.optString("requestor"));
		JSONObject byReceivor = appraisal(q, q.optString("receivor"));
		Api.put(vo, "requestorAppraise", byRequestor != null);
		Api.put(vo, "ReceivorAppraise", byReceivor != null);
		JSONObject appraise = new JSONObject();
		Api.put(appraise, "request", q.optString("requestor"));
		Api.put(appraise, "requestassess", byRequestor == null ? "" : byRequestor.optString("content"));
		Api.put(appraise, "requestassessRank", byRequestor == null ? 0 : byRequestor.optInt("rank"));
		Api.put(appraise, "receivor", q.optString("receivor"));
		Api.put(appraise, "receivorassess", byReceivor == null ? "" : byReceivor.optString("content"));
		Api.put(appraise, "receivorassessRank", byReceivor == null ? 0 : byReceivor.optInt("rank"));
		Api.put(vo, "appraise", appraise);
		Api.put(vo, "requestUserInfo", Users.render(Users.byId(q.optString("requestor")), viewer));
		JSONObject worker = Users.byId(q.optString("receivor"));
		if (worker != null) {
			Api.put(vo, "workingUser", Users.render(worker, viewer));
		}
		JSONArray pushed = new JSONArray();
		JSONArray ids = q.optJSONArray("pushUsers");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject u = Users.byId(ids.optString(i));
			if (u != null) {
				pushed.put(Users.render(u, viewer));
			}
		}
		Api.put(vo, "pushUserList", pushed);
		return Api.ok(vo);
	}

	/**
	 * kbn 2: the needs I published; 3: the orders I serve; 4: my drafts. range: a servicestatus ("" = any).
	 * Newest first, PAGE_SIZE a page; each row as OrderVO reads it.
	 */
	static Object billList(Req r) {
		JSONObject me = r.me();
		String myId = me.optString("_id");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : records()) {
			boolean mine;
			if ("2".equals(r.id)) {
				mine = myId.equals(q.optString("requestor")) && !q.optBoolean("draft");
			} else if ("3".equals(r.id)) {
				mine = myId.equals(q.optString("receivor"));
			} else if ("4".equals(r.id)) {
				mine = myId.equals(q.optString("requestor")) && q.optBoolean("draft");
			} else {
				throw new Api.Fail("参数错误");
			}
			if (mine && ("4".equals(r.id) || r.p("range").isEmpty() || r.p("range").equals(String.valueOf(q.optInt("servicestatus"))))) {
				rows.add(q);
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = b.optString("updateTime").compareTo(a.optString("updateTime"));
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
			JSONObject q = rows.get(i);
			JSONObject publisher = Users.byId(q.optString("requestor"));
			JSONObject other = Users.byId(myId.equals(q.optString("requestor")) ? q.optString("receivor") : q.optString("requestor"));
			JSONObject vo = new JSONObject();
			Api.put(vo, "servicetime", q.optString("servicetime"));
			Api.put(vo, "quick", q.optString("quick"));
			Api.put(vo, "title", q.optString("title"));
			Api.put(vo, "targetuserid", other == null ? "" : other.optString("_id"));
			Api.put(vo, "targetusername", other == null ? "" : other.optString("username"));
			Api.put(vo, "requestInfo", HallApi.serviceVO(q, me));
			Api.put(vo, "userdetail", Users.render(publisher, me));
			list.put(vo);
		}
		return Api.list(list, rows.size());
	}

	/**
	 * The publisher pays from the wallet: with requestId the open need becomes an order served by receivor (quata =
	 * the sum paid); without it a new order with receivor is made (content = what is ordered). returnObj: the order id.
	 */
	static Object pay(Req r) {
		JSONObject me = r.me();
		BigDecimal amount = amount(r.p("quata"));
		JSONObject worker = Users.byId(r.p("receivor"));
		if (worker == null) {
			throw new Api.Fail("服务人不存在");
		}
		if (worker.optString("_id").equals(me.optString("_id"))) {
			throw new Api.Fail("不能给自己下单");
		}
		JSONObject q;
		if (r.p("requestId").isEmpty()) {
			Ledger.move(me, amount.negate(), "下单付款");
			q = newRequest(me, r, false);
			Api.put(q, "title", "直接下单");
			Api.put(q, "city", worker.optString("location"));
			Api.put(q, "quick", "0");
		} else {
			q = request(r.p("requestId"));
			mustBe(me, q, "requestor", "只有发布者才能付款");
			if (q.optInt("servicestatus") != 0 || q.optBoolean("draft")) {
				throw new Api.Fail("该需求已不能付款");
			}
			Ledger.move(me, amount.negate(), "订单付款");
		}
		Api.put(q, "quata", amount.toPlainString());
		Api.put(q, "free", "1");
		Api.put(q, "paid", amount.toPlainString());
		Api.put(q, "receivor", worker.optString("_id"));
		status(q, 2);
		Ledger.message(worker.optString("_id"), me.optString("_id"), "1", MSG_CHOSEN, q.optString("_id"),
				name(me) + "选择了你的服务并已付款" + amount.toPlainString() + "元：" + label(q));
		return Api.ok(q.optString("_id"));
	}

	/** The publisher adds money to an order being served; quata grows by the sum. */
	static Object payAppend(Req r) {
		JSONObject me = r.me();
		JSONObject q = request(r.p("id"));
		mustBe(me, q, "requestor", "只有发布者才能追加付款");
		if (q.optInt("servicestatus") != 2) {
			throw new Api.Fail("订单不在服务中");
		}
		BigDecimal amount = amount(r.p("quata"));
		Ledger.move(me, amount.negate(), "追加付款");
		Api.put(q, "quata", decimal(q.optString("quata")).add(amount).toPlainString());
		Api.put(q, "paid", decimal(q.optString("paid")).add(amount).toPlainString());
		status(q, 2);
		Ledger.message(q.optString("receivor"), me.optString("_id"), "1", MSG_CHOSEN, q.optString("_id"),
				name(me) + "追加付款" + amount.toPlainString() + "元：" + r.p("content"));
		return Api.ok(q.optString("_id"));
	}

	/** The publisher completes an order: a paid one pays its receivor; a free open one is completed with receivor. */
	static Object end(Req r) {
		JSONObject me = r.me();
		JSONObject q = request(r.p("requestId"));
		mustBe(me, q, "requestor", "只有发布者才能完成订单");
		int status = q.optInt("servicestatus");
		if (status == 0 && "0".equals(q.optString("quata")) && Users.byId(r.p("receivor")) != null
				&& !r.p("receivor").equals(q.optString("requestor"))) {
			Api.put(q, "receivor", r.p("receivor"));
		} else if (status == 0) {
			throw new Api.Fail("请先付款");
		} else if (status != 2) {
			throw new Api.Fail("订单不在服务中");
		} else if (q.optBoolean("isCanceling")) {
			throw new Api.Fail("订单正在中止中");
		} else if (!r.p("receivor").isEmpty() && !r.p("receivor").equals(q.optString("receivor"))) {
			throw new Api.Fail("接单人不符");
		}
		JSONObject worker = Users.byId(q.optString("receivor"));
		BigDecimal paid = decimal(q.optString("paid"));
		if (paid.signum() > 0) {
			Ledger.move(worker, paid, "订单收入");
			Api.put(q, "paid", "0");
		}
		status(q, 3);
		Ledger.message(worker.optString("_id"), me.optString("_id"), "1", MSG_DONE, q.optString("_id"),
				"订单已完成" + (paid.signum() > 0 ? "，" + paid.toPlainString() + "元已转入你的钱包" : "") + "：" + label(q));
		return Api.ok();
	}

	/** The publisher stops a need: an open one is cancelled at once; one being served waits for its receivor to confirm. */
	static Object cancel(Req r) {
		JSONObject me = r.me();
		JSONObject q = request(r.p("requestId"));
		mustBe(me, q, "requestor", "只有发布者才能中止");
		if (r.p("content").trim().isEmpty()) {
			throw new Api.Fail("请填写中止原因");
		}
		int status = q.optInt("servicestatus");
		if (status == 0) {
			Api.put(q, "cancelContent", r.p("content"));
			status(q, 4);
		} else if (status == 2) {
			Api.put(q, "cancelContent", r.p("content"));
			Api.put(q, "isCanceling", true);
			status(q, 2);
			Ledger.message(q.optString("receivor"), me.optString("_id"), "1", MSG_CANCEL, q.optString("_id"),
					name(me) + "申请中止服务：" + r.p("content"));
		} else {
			throw new Api.Fail("当前状态不能中止");
		}
		return Api.ok();
	}

	/** The receivor confirms the publisher's cancel: the order is cancelled and what was paid goes back. */
	static Object cancelConfirm(Req r) {
		JSONObject me = r.me();
		JSONObject q = request(r.p("requestId"));
		mustBe(me, q, "receivor", "只有接单人才能确认中止");
		if (q.optInt("servicestatus") != 2 || !q.optBoolean("isCanceling")) {
			throw new Api.Fail("对方没有申请中止");
		}
		BigDecimal paid = decimal(q.optString("paid"));
		if (paid.signum() > 0) {
			Ledger.move(Users.byId(q.optString("requestor")), paid, "订单退款");
			Api.put(q, "paid", "0");
		}
		Api.put(q, "isCanceling", false);
		status(q, 4);
		Ledger.message(q.optString("requestor"), me.optString("_id"), "1", MSG_CANCEL, q.optString("_id"),
				name(me) + "已确认中止服务" + (paid.signum() > 0 ? "，" + paid.toPlainString() + "元已退回你的钱包" : ""));
		return Api.ok();
	}

	/** The publisher pushes an open need again. */
	static Object pushMsg(Req r) {
		JSONObject me = r.me();
		JSONObject q = request(r.p("requestId"));
		mustBe(me, q, "requestor", "只有发布者才能推送");
		if (q.optInt("servicestatus") != 0) {
			throw new Api.Fail("需求已有人服务");
		}
		Api.put(q, "pushTime", Ledger.now());
		notifyOffering(me, q);
		return Api.ok();
	}

	/** A provider grabs an open need; its publisher gets a message. returnObj: {requestid}. */
	static Object grab(Req r) {
		JSONObject me = r.me();
		JSONObject q = request(r.p("requestid"));
		if (q.optString("requestor").equals(me.optString("_id"))) {
			throw new Api.Fail("不能抢自己发布的需求");
		}
		if (q.optInt("servicestatus") != 0 || q.optBoolean("draft")) {
			throw new Api.Fail("该需求已被接单");
		}
		if (!contains(q.optJSONArray("grads"), me.optString("_id"))) {
			q.optJSONArray("grads").put(me.optString("_id"));
			Api.put(q, "updateTime", Ledger.now());
			Ledger.message(q.optString("requestor"), me.optString("_id"), "1", MSG_GRAB, q.optString("_id"),
					name(me) + "想为你的需求提供服务：" + label(q));
		}
		JSONObject o = new JSONObject();
		Api.put(o, "requestid", q.optString("_id"));
		return Api.ok(o);
	}

	/** The publisher turns down one who grabbed. */
	static Object grabDelete(Req r) {
		JSONObject me = r.me();
		JSONObject q = request(r.p("requestid"));
		mustBe(me, q, "requestor", "只有发布者才能操作");
		JSONArray grads = q.optJSONArray("grads");
		for (int i = grads.length() - 1; i >= 0; i--) {
			if (r.p("userId").equals(grads.optString(i))) {
				grads.remove(i);
				Ledger.message(r.p("userId"), me.optString("_id"), "1", MSG_REFUSED, q.optString("_id"),
						name(me) + "没有选择你的服务：" + label(q));
			}
		}
		return Api.ok();
	}

	/** One side of an order being served or completed rates the other, once; when both have, the order is done. */
	static Object appraise(Req r) {
		JSONObject me = r.me();
		JSONObject q = request(r.p("requestId"));
		String myId = me.optString("_id");
		String other;
		if (myId.equals(q.optString("requestor"))) {
			other = q.optString("receivor");
		} else if (myId.equals(q.optString("receivor"))) {
			other = q.optString("requestor");
		} else {
			throw new Api.Fail("只能评价自己的订单");
		}
		int status = q.optInt("servicestatus");
		if (other.isEmpty() || status != 2 && status != 3) {
			throw new Api.Fail("当前订单不能评价");
		}
		if (appraisal(q, myId) != null) {
			throw new Api.Fail("已经评价过了");
		}
		String rank = r.p("assessRank");
		if (!rank.matches("[012]")) {
			throw new Api.Fail("请选择评价");
		}
		JSONObject a = new JSONObject();
		String id = Store.newId();
		Api.put(a, "id", id);
		Api.put(a, "requestId", q.optString("_id"));
		Api.put(a, "from", myId);
		Api.put(a, "to", other);
		Api.put(a, "rank", rank);
		Api.put(a, "content", r.p("content"));
		Api.put(a, "createTime", Ledger.now());
		Api.put(Store.table("appraises"), id, a);
		if (status == 3 && appraisal(q, other) != null) {
			status(q, 5);
		}
		Ledger.message(other, myId, "1", MSG_APPRAISE, q.optString("_id"), name(me) + "评价了你：" + r.p("content"));
		return Api.ok();
	}

	/** A request record, or Fail. */
	static JSONObject request(String id) {
		JSONObject q = Store.table("requests").optJSONObject(id);
		if (q == null) {
			throw new Api.Fail("需求不存在");
		}
		return q;
	}

	private static List<JSONObject> records() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject t = Store.table("requests");
		for (Iterator<String> it = t.keys(); it.hasNext(); ) {
			list.add(t.optJSONObject(it.next()));
		}
		return list;
	}

	private static void status(JSONObject q, int status) {
		Api.put(q, "servicestatus", status);
		Api.put(q, "status", status);
		Api.put(q, "updateTime", Ledger.now());
	}

	private static void mustBe(JSONObject me, JSONObject q, String role, String message) {
		if (!me.optString("_id").equals(q.optString(role))) {
			throw new Api.Fail(message);
		}
	}

	/** The appraisal that user wrote on the order, or null. */
	private static JSONObject appraisal(JSONObject q, String from) {
		JSONObject t = Store.table("appraises");
		for (Iterator<String> it = t.keys(); it.hasNext(); ) {
			JSONObject a = t.optJSONObject(it.next());
			if (!from.isEmpty() && from.equals(a.optString("from")) && q.optString("_id").equals(a.optString("requestId"))) {
				return a;
			}
		}
		return null;
	}

	/** Notifies the users offering the need's category: each gets a message leading to the publisher's profile, to grab it. */
	private static void notifyOffering(JSONObject me, JSONObject q) {
		JSONArray ids = offering(q);
		Api.put(q, "pushUsers", ids);
		for (int i = 0; i < ids.length(); i++) {
			Ledger.message(ids.optString(i), me.optString("_id"), "1", MSG_NEW_NEED, q.optString("_id"),
					name(me) + "发布了新需求，快来抢单：" + label(q));
		}
	}

	/** Ids of the users (not the publisher) with a skill whose category is the need's, or one above or below it. */
	private static JSONArray offering(JSONObject q) {
		JSONArray ids = new JSONArray();
		String vertical = q.optString("verticalId");
		JSONObject skills = Store.table("skills");
		for (Iterator<String> it = skills.keys(); it.hasNext(); ) {
			JSONObject s = skills.optJSONObject(it.next());
			String user = s.optString("user");
			if (!vertical.isEmpty() && (under(s.optString("spacialtyId"), vertical) || under(vertical, s.optString("spacialtyId")))
					&& !user.equals(q.optString("requestor")) && Users.byId(user) != null && !contains(ids, user)) {
				ids.put(user);
			}
		}
		return ids;
	}

	private static boolean under(String id, String ancestorId) {
		for (JSONObject c = Categories.byId(id); c != null; c = Categories.byId(c.optString("parent"))) {
			if (ancestorId.equals(c.optString("id"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (v.equals(a.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject url(String key, String value) {
		JSONObject o = new JSONObject();
		Api.put(o, key, value);
		return o;
	}

	/** A positive sum, or Fail. */
	private static BigDecimal amount(String s) {
		BigDecimal a = decimal(s);
		if (a.signum() <= 0) {
			throw new Api.Fail("请输入正确的金额");
		}
		return a.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
	}

	private static BigDecimal decimal(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** "yyyy-M-d H:m[:s]" as the form sends it → "yyyy-MM-dd HH:mm:ss"; anything else is kept. */
	private static String time(String s) {
		for (String pattern : new String[] { "yyyy-M-d H:m:s", "yyyy-M-d H:m" }) {
			SimpleDateFormat in = new SimpleDateFormat(pattern);
			in.setLenient(false);
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(in.parse(s.trim()));
			} catch (ParseException e) {
				// next pattern
			}
		}
		return s;
	}

	private static String name(JSONObject u) {
		return u.optString("nickname").isEmpty() ? u.optString("username") : u.optString("nickname");
	}

	private static String label(JSONObject q) {
		return q.optString("title").isEmpty() ? q.optString("content") : q.optString("title");
	}
}
