// Stand-in backend: one request as the handlers read it (part of the test server).
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Parameters merged from the query string and the urlencoded or multipart body; repeated keys are kept. */
public class Req {

	/** A multipart file part. */
	public static class Part {
		public final String name, filename;
		public final byte[] bytes;

		Part(String name, String filename, byte[] bytes) {
			this.name = name;
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	/** method and path ('/' runs collapsed, no query) */
	public final String method, path;
	/** the trailing path segment of a "/x/{id}" route, else "" */
	public String id = "";
	public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	public final List<Part> files = new ArrayList<Part>();
	private final Map<String, String> headers;

	Req(String method, String path, String query, Map<String, String> headers, byte[] body) {
		this.method = method;
		this.path = path;
		this.headers = headers;
		form(query);
		String type = header("Content-Type");
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** First value of a parameter, "" when absent. */
	public String p(String key) {
		List<String> v = params.get(key);
		return v == null ? "" : v.get(0);
	}

	/** All values of a repeated parameter (empty list when absent). */
	public List<String> all(String key) {
		List<String> v = params.get(key);
		return v == null ? Collections.<String>emptyList() : v;
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}

	/** The first file part of that name, or null. */
	public Part file(String name) {
		for (Part f : files) {
			if (f.name.equals(name)) {
				return f;
			}
		}
		return null;
	}

	/** A request header, "" when absent. */
	public String header(String name) {
		String v = headers.get(name);
		return v == null ? "" : v;
	}

	/** The caller identified by the `sign` parameter; throws Fail("请先登录") when it is missing or unknown. */
	public JSONObject me() {
		JSONObject u = Users.bySign(p("sign"));
		if (u == null) {
			throw new Api.Fail("请先登录");
		}
		return u;
	}

	private void add(String key, String value) {
		List<String> v = params.get(key);
		if (v == null) {
			params.put(key, v = new ArrayList<String>());
		}
		v.add(value);
	}

	private void form(String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			add(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			start += 2; // CRLF after the delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))]; // CRLF before the next delimiter
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = headParam(head, "name");
			String filename = headParam(head, "filename");
			if (filename != null) {
				files.add(new Part(name, filename, data));
			} else if (name != null) {
				add(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headParam(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}
}
