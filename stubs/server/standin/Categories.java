// Stand-in backend: the category tree (seed data in categories.json beside this file), by type and by id.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Types: sprt, education, home, job, house, phd, and cmdg (commonweal). Each type holds first-level categories
 * ({id, name, child:[...]}); a second-level category may hold a third level in its own child array.
 */
public class Categories {

	private static JSONObject tree;
	/** id → the category record; its "type", "parent" (parent id, "" for the first level) and "fullname" are added on load */
	private static final Map<String, JSONObject> byId = new HashMap<String, JSONObject>();

	static synchronized JSONObject tree() {
		if (tree == null) {
			try {
				tree = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/standin/categories.json").toPath()),
						StandardCharsets.UTF_8));
				for (Iterator<String> it = tree.keys(); it.hasNext(); ) {
					String type = it.next();
					index(tree.getJSONArray(type), type, null);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return tree;
	}

	private static void index(JSONArray items, String type, JSONObject parent) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			JSONObject c = items.getJSONObject(i);
			c.put("type", type);
			c.put("parent", parent == null ? "" : parent.getString("id"));
			c.put("fullname", parent == null ? c.getString("name") : parent.getString("name") + "-" + c.getString("name"));
			byId.put(c.getString("id"), c);
			JSONArray child = c.optJSONArray("child");
			if (child != null) {
				index(child, type, c);
			}
		}
	}

	/** The first-level categories of a type (empty for an unknown type). */
	public static JSONArray roots(String type) {
		JSONArray a = tree().optJSONArray(type);
		return a == null ? new JSONArray() : a;
	}

	/** The category with that id, or null. */
	public static JSONObject byId(String id) {
		tree();
		return byId.get(id);
	}

	/** All categories, every level. */
	public static Iterable<JSONObject> all() {
		tree();
		return byId.values();
	}
}
