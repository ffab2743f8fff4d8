// Stand-in backend: the user's centre: messages, invites, follow count, daily sign-in and points, wallet, top-up, withdrawals.
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables: "vantages" (id → {id, user, name, type, vantages (points, a string), currentvalue (the user's total after it),
 * createTime}); "charges" (id → {id, user, fee, paid, createTime}): a top-up order, credited once through Ledger.move when
 * the payment provider notifies /alipay/notify. Wallet moves and messages are Ledger's tables "warllet" and "messages";
 * a credited top-up and a withdrawal each leave the user a system message.
 * User records get "vantage" (points total), "alipayaccount", "alipayaccountname".
 */
public class CenterApi {

	static final int PAGE_SIZE = 10;
	/** msgType of the system messages about the wallet (the messages screen only marks them read) */
	static final int MSG_WALLET = 11;
	private static final long DAY = 24L * 3600 * 1000;

	static void register() {
		ParkServer.route("/user/message/count", CenterApi::unreadCount);
		ParkServer.route("/user/message/read", CenterApi::readMessage);
		ParkServer.route("/user/message/{kbn}", CenterApi::messages);
		ParkServer.route("/user/inviter/count", CenterApi::inviterCount);
		ParkServer.route("/user/inviter/list", CenterApi::inviterList);
		ParkServer.route("/user/inviter/save", CenterApi::inviterSave);
		ParkServer.route("/friend/follow/count", CenterApi::followCount);
		ParkServer.route("/user/signIn", CenterApi::signIn);
		ParkServer.route("/user/vantages", CenterApi::vantages);
		ParkServer.route("/user/vantagers/count", CenterApi::vantageCount);
		ParkServer.route("/user/warllet", CenterApi::warllet);
		ParkServer.route("/alipay/warllet/charge/{fee}", CenterApi::charge);
		ParkServer.route("/alipay/notify", CenterApi::chargeNotify);
		ParkServer.route("/user/alipay/account", CenterApi::alipayAccount);
		ParkServer.route("/user/withdrawals", CenterApi::withdrawals);
	}

	/** The records of a table for which the field equals value, newest first (ids grow with time). */
	private static List<JSONObject> mine(String table, String field, String value) {
		List<String> ids = new ArrayList<String>();
		JSONObject t = Store.table(table);
		for (Iterator<String> it = t.keys(); it.hasNext(); ) {
			String id = it.next();
			if (value.equals(t.optJSONObject(id).optString(field))) {
				ids.add(id);
			}
		}
		Collections.sort(ids, Collections.reverseOrder());
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : ids) {
			list.add(t.optJSONObject(id));
		}
		return list;
	}

	// ---- messages

	static Object unreadCount(Req r) {
		int n = 0;
		for (JSONObject m : mine("messages", "receiver", r.me().optString("_id"))) {
			if (m.optInt("read") == 0) {
				n++;
			}
		}
		return Api.ok(n);
	}

	/** kbn "1" private, "2" system; pageNumber from 1 (absent: 1), PAGE_SIZE a page; count = all of that kbn. */
	static Object messages(Req r) {
		String kbn = r.id;
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject m : mine("messages", "receiver", r.me().optString("_id"))) {
			if (kbn.equals(m.optString("kbn"))) {
				all.add(m);
			}
		}
		int page = r.p("pageNumber").isEmpty() ? 1 : Integer.parseInt(r.p("pageNumber"));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
			items.put(all.get(i));
		}
		return Api.list(items, all.size());
	}

	static Object readMessage(Req r) {
		JSONObject m = Store.table("messages").optJSONObject(r.p("messageId"));
		if (m == null || !m.optString("receiver").equals(r.me().optString("_id"))) {
			return Api.fail("消息不存在");
		}
		Api.put(m, "read", 1);
		return Api.ok();
	}

	// ---- invites and follows

	private static List<JSONObject> invited(JSONObject me) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject users = Store.table("users");
		for (Iterator<String> it = users.keys(); it.hasNext(); ) {
			JSONObject u = users.optJSONObject(it.next());
			if (u.optString("reference").equals(me.optString("usercode"))) {
				list.add(u);
			}
		}
		return list;
	}

	static Object inviterCount(Req r) {
		JSONObject o = new JSONObject();
		Api.put(o, "totalCount", invited(r.me()).size());
		return Api.ok(o);
	}

	/** The users registered with my code: totalCount, lastWeekCount / lastDayCount (registered in the last 7 days / 24 hours), list. */
	static Object inviterList(Req r) {
		JSONObject me = r.me();
		long now = System.currentTimeMillis();
		int week = 0, day = 0;
		JSONArray list = new JSONArray();
		for (JSONObject u : invited(me)) {
			long age = now - u.optLong("createTime");
			week += age < 7 * DAY ? 1 : 0;
			day += age < DAY ? 1 : 0;
			list.put(Users.render(u, me));
		}
		JSONObject o = new JSONObject();
		Api.put(o, "totalCount", list.length());
		Api.put(o, "lastWeekCount", week);
		Api.put(o, "lastDayCount", day);
		Api.put(o, "list", list);
		return Api.ok(o);
	}

	/** Sets my referrer once, by its user code. */
	static Object inviterSave(Req r) {
		JSONObject me = r.me();
		String code = r.p("reference").trim();
		if (!me.optString("reference").isEmpty()) {
			return Api.fail("已填写过邀请码");
		}
		if (code.equals(me.optString("usercode"))) {
			return Api.fail("不能填写自己的邀请码");
		}
		if (Users.find("usercode", code) == null) {
			return Api.fail("邀请码不存在");
		}
		Api.put(me, "reference", code);
		return Api.ok();
	}

	/** How many users I follow (table "follows", kept by the people area). */
	static Object followCount(Req r) {
		JSONObject o = new JSONObject();
		Api.put(o, "friendCnt", mine("follows", "follower", r.me().optString("_id")).size());
		return Api.ok(o);
	}

	// ---- sign-in and points

	/** Adds points to the user's total and its history. */
	static void addVantage(JSONObject user, int points, String type, String name) {
		int total = user.optInt("vantage") + points;
		Api.put(user, "vantage", total);
		JSONObject v = new JSONObject();
		String id = Store.newId();
		Api.put(v, "id", id);
		Api.put(v, "user", user.optString("_id"));
		Api.put(v, "name", name);
		Api.put(v, "type", type);
		Api.put(v, "vantages", String.valueOf(points));
		Api.put(v, "currentvalue", String.valueOf(total));
		Api.put(v, "createTime", Ledger.now());
		Api.put(Store.table("vantages"), id, v);
	}

	/** One point a day. */
	static Object signIn(Req r) {
		JSONObject me = r.me();
		String today = Ledger.now().substring(0, 10);
		for (JSONObject v : mine("vantages", "user", me.optString("_id"))) {
			if ("signIn".equals(v.optString("type")) && v.optString("createTime").startsWith(today)) {
				return Api.fail("今天已经签到过了，明天再来吧");
			}
		}
		addVantage(me, 1, "signIn", "每日签到");
		return Api.ok();
	}

	static Object vantages(Req r) {
		return Api.ok(new JSONArray(mine("vantages", "user", r.me().optString("_id"))));
	}

	/** allCnt: all points; weekCnt / monthCnt: points of the last 7 / 30 days. */
	static Object vantageCount(Req r) throws ParseException {
		long now = System.currentTimeMillis();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int all = 0, week = 0, month = 0;
		for (JSONObject v : mine("vantages", "user", r.me().optString("_id"))) {
			int points = Integer.parseInt(v.optString("vantages"));
			long age = now - f.parse(v.optString("createTime")).getTime();
			all += points;
			week += age < 7 * DAY ? points : 0;
			month += age < 30 * DAY ? points : 0;
		}
		JSONObject o = new JSONObject();
		Api.put(o, "allCnt", all);
		Api.put(o, "weekCnt", week);
		Api.put(o, "monthCnt", month);
		return Api.ok(o);
	}

	// ---- wallet

	/** kbn "" all moves, "1" money in, "2" money out; currentQuata is the balance. */
	static Object warllet(Req r) {
		JSONObject me = r.me();
		String kbn = r.p("kbn");
		JSONArray list = new JSONArray();
		for (JSONObject m : mine("warllet", "user", me.optString("_id"))) {
			if (kbn.isEmpty() || kbn.equals(m.optString("changeType"))) {
				list.put(m);
			}
		}
		JSONObject o = new JSONObject();
		Api.put(o, "warlletList", list);
		Api.put(o, "currentQuata", me.optString("wallet", "0"));
		return Api.ok(o);
	}

	/** A positive amount with at most two decimals, else Fail. */
	private static BigDecimal amount(String s) {
		try {
			BigDecimal a = new BigDecimal(s.trim());
			if (a.signum() > 0 && a.scale() <= 2) {
				return a;
			}
		} catch (NumberFormatException e) {
			// answered below
		}
		throw new Api.Fail("请输入正确的金额");
	}

	/** A top-up order; returns the order string for the payment SDK (key="value"&..., with notify_url). */
	static Object charge(Req r) {
		JSONObject me = r.me();
		BigDecimal fee = amount(r.id);
		JSONObject c = new JSONObject();
		String id = Store.newId();
		Api.put(c, "id", id);
		Api.put(c, "user", me.optString("_id"));
		Api.put(c, "fee", fee.toPlainString());
		Api.put(c, "paid", false);
		Api.put(c, "createTime", Ledger.now());
		Api.put(Store.table("charges"), id, c);
		String order = "out_trade_no=\"" + id + "\"&subject=\"钱包充值\"&body=\"钱包充值\"&total_fee=\"" + fee.toPlainString()
				+ "\"&notify_url=\"" + System.getProperty("park.url") + "alipay/notify\"";
		return Api.ok(order);
	}

	/** The payment provider's notice: a paid order credits the wallet once. */
	static Object chargeNotify(Req r) {
		JSONObject c = Store.table("charges").optJSONObject(r.p("out_trade_no"));
		if (c == null || !"TRADE_SUCCESS".equals(r.p("trade_status"))
				|| new BigDecimal(c.optString("fee")).compareTo(amount(r.p("total_fee"))) != 0) {
			return Api.fail("订单不存在");
		}
		if (!c.optBoolean("paid")) {
			Api.put(c, "paid", true);
			Ledger.move(Users.byId(c.optString("user")), new BigDecimal(c.optString("fee")), "充值");
			Ledger.message(c.optString("user"), "", "2", MSG_WALLET, "", "充值成功：" + c.optString("fee") + "元已存入钱包");
		}
		return Api.ok();
	}

	static Object alipayAccount(Req r) {
		JSONObject me = r.me();
		JSONObject o = new JSONObject();
		Api.put(o, "alipayaccount", me.optString("alipayaccount"));
		Api.put(o, "alipayaccountname", me.optString("alipayaccountname"));
		return Api.ok(o);
	}

	/** Takes quata from the balance (余额不足 past it) and keeps the Alipay account for the next time. */
	static Object withdrawals(Req r) {
		JSONObject me = r.me();
		if (r.p("alipayaccount").trim().isEmpty() || r.p("alipayaccountname").trim().isEmpty()) {
			return Api.fail("请填写支付宝账号和用户名");
		}
		BigDecimal quata = amount(r.p("quata"));
		Ledger.move(me, quata.negate(), "提现");
		Ledger.message(me.optString("_id"), "", "2", MSG_WALLET, "", "提现申请已受理：" + quata.toPlainString() + "元将转入支付宝账号"
				+ r.p("alipayaccount").trim());
		Api.put(me, "alipayaccount", r.p("alipayaccount").trim());
		Api.put(me, "alipayaccountname", r.p("alipayaccountname").trim());
		return Api.ok();
	}
}
