// Stand-in backend: the in-memory state of the test server.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All state, under one JSON root so that ParkServer.dump() shows it whole: table name → {id → record}.
 * Handlers run one at a time while holding the Store.class lock.
 */
public class Store {

	static final JSONObject state = new JSONObject();
	/** uploaded file bytes by relative path; their metadata is in table "files" */
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static long seq;

	/** A table (id → record), created on first use: "users", "signs" (sign → user _id), "codes" (mobile → code), ... */
	public static JSONObject table(String name) {
		JSONObject t = state.optJSONObject(name);
		if (t == null) {
			Api.put(state, name, t = new JSONObject());
		}
		return t;
	}

	/** A new unique 24-hex id. */
	public static String newId() {
		return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++seq);
	}

	/** Next number of a named counter, starting at 1. */
	public static int next(String counter) {
		JSONObject c = table("counters");
		int n = c.optInt(counter) + 1;
		Api.put(c, counter, n);
		return n;
	}

	/** Keeps an uploaded file; returns its path relative to both cdn prefixes (served at /cdn/<path> and /cdn/images/<path>). */
	public static String saveFile(Req.Part f) {
		String name = f.filename.replaceAll(".*[/\\\\]", "");
		int dot = name.lastIndexOf('.');
		String path = "upload/" + newId() + (dot < 0 ? "" : name.substring(dot).toLowerCase());
		files.put(path, f.bytes);
		JSONObject meta = new JSONObject();
		Api.put(meta, "filename", name);
		Api.put(meta, "field", f.name);
		Api.put(meta, "size", f.bytes.length);
		Api.put(table("files"), path, meta);
		return path;
	}

	static String contentType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "png":
		case "gif":
		case "webp":
			return "image/" + ext;
		case "mp4":
			return "video/mp4";
		case "amr":
			return "audio/amr";
		case "mp3":
			return "audio/mpeg";
		default:
			return "application/octet-stream";
		}
	}
}
