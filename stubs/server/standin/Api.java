// Stand-in backend: handler type and reply envelope helpers (part of the test server).
package standin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Handlers return a reply (an envelope from these helpers, or any JSON for the few non-envelope endpoints). */
public class Api {

	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Thrown anywhere in a handler: answered as fail(message). */
	public static class Fail extends RuntimeException {
		public Fail(String message) {
			super(message);
		}
	}

	/** A reply sent as an HTML page (text/html) instead of JSON: for the pages the app opens in a WebView. */
	public static class Html {
		private final String text;

		public Html(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/** {"success":true,"message":""} */
	public static JSONObject ok() {
		return reply(true, "", null);
	}

	/** {"success":true,"message":"","returnObj":returnObj} */
	public static JSONObject ok(Object returnObj) {
		return reply(true, "", returnObj);
	}

	/** A list reply with its total: {"success":true,"returnObj":[...],"count":count} */
	public static JSONObject list(JSONArray items, int count) {
		return put(reply(true, "", items), "count", count);
	}

	/** {"success":false,"message":message} */
	public static JSONObject fail(String message) {
		return reply(false, message, null);
	}

	public static JSONObject reply(boolean success, String message, Object returnObj) {
		JSONObject o = new JSONObject();
		put(o, "success", success);
		put(o, "message", message == null ? "" : message);
		return returnObj == null ? o : put(o, "returnObj", returnObj);
	}

	/** JSONObject.put without the checked exception; returns o. */
	public static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Drops null members and turns null array items into "", recursively: the app must never see a JSON null. */
	static Object clean(Object v) {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (Iterator<String> it = o.keys(); it.hasNext(); ) {
				String k = it.next();
				if (o.isNull(k)) {
					it.remove();
				} else {
					clean(o.opt(k));
				}
			}
		} else if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				try {
					a.put(i, a.isNull(i) ? "" : clean(a.opt(i)));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return v;
	}
}
