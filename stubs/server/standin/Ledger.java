// Stand-in backend: what several areas write for a user: its wallet moves and the messages it receives.
package standin;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Wallet: the balance is the user record's "wallet" (a decimal string); each move is a record of table "warllet":
 * {user, changeType "1" money in / "2" money out, accountBalance (the amount, a number), createdAt (yyyy-MM-dd HH:mm:ss),
 * kbnName}. Messages: table "messages", {id, receiver, sender, kbn "1" private / "2" system, msgType (int, as
 * MyMessageActivity reads it), requestid, content, read 0/1, createTime}.
 */
public class Ledger {

	/** Adds amount (negative: takes it) to the user's wallet; fails with 余额不足 when the balance would fall below 0. */
	public static void move(JSONObject user, BigDecimal amount, String kbnName) {
		BigDecimal balance = new BigDecimal(user.optString("wallet", "0").isEmpty() ? "0" : user.optString("wallet"));
		if (balance.add(amount).signum() < 0) {
			throw new Api.Fail("余额不足");
		}
		Api.put(user, "wallet", balance.add(amount).toPlainString());
		JSONObject m = new JSONObject();
		String id = Store.newId();
		Api.put(m, "id", id);
		Api.put(m, "user", user.optString("_id"));
		Api.put(m, "changeType", amount.signum() >= 0 ? "1" : "2");
		Api.put(m, "accountBalance", amount.abs().doubleValue());
		Api.put(m, "createdAt", now());
		Api.put(m, "kbnName", kbnName);
		Api.put(Store.table("warllet"), id, m);
	}

	/** Leaves a message for receiver (a user _id) from sender (a user _id, "" for the system). */
	public static void message(String receiver, String sender, String kbn, int msgType, String requestid, String content) {
		JSONObject m = new JSONObject();
		String id = Store.newId();
		Api.put(m, "id", id);
		Api.put(m, "receiver", receiver);
		Api.put(m, "sender", sender);
		Api.put(m, "kbn", kbn);
		Api.put(m, "msgType", msgType);
		Api.put(m, "requestid", requestid);
		Api.put(m, "content", content);
		Api.put(m, "read", 0);
		Api.put(m, "createTime", now());
		Api.put(Store.table("messages"), id, m);
	}

	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}
}
