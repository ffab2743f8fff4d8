// Stand-in for the app's backend server: an in-memory HTTP server on 127.0.0.1 for the tests.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Entry point. Each area registers its routes from its own class: add one line to start().
 * Test-facing members (start, dump) use java.* types only.
 * Plain sockets, not com.sun.net.httpserver: that one parses the target as a URI and so cannot serve "//serverTime".
 */
public class ParkServer {

	private static String url;
	/** exact path → handler; a route ending in "/{id}" is kept by its prefix ending in "/" */
	private static final Map<String, Api.Handler> exact = new HashMap<String, Api.Handler>();
	private static final Map<String, Api.Handler> prefixed = new HashMap<String, Api.Handler>();

	public static synchronized String start() {
		if (url != null) {
			return url;
		}
		AccountApi.register();
		CenterApi.register();
		MiscApi.register();
		CommonwealApi.register();
		HallApi.register();
		ChatApi.register();
		ProfileApi.register();
		OrderApi.register();
		PeopleApi.register();
		final ServerSocket ss;
		try {
			ss = new ServerSocket(Integer.getInteger("park.port", 0), 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		daemon(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					daemon(() -> serve(s));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		url = "http://127.0.0.1:" + ss.getLocalPort() + "/";
		System.setProperty("park.url", url);
		System.setProperty("park.userImageUrlPrefix", url + "cdn/images/");
		System.setProperty("park.uploadFileUrlPrefix", url + "cdn/");
		return url;
	}

	/** The whole state as JSON text. */
	public static String dump() {
		synchronized (Store.class) {
			return Store.state.toString();
		}
	}

	/** Registers a route: "/serverTime" (exact) or "/user/info/{id}" (any one trailing segment, read as Req.id). */
	static void route(String path, Api.Handler h) {
		int i = path.indexOf('{');
		if (i < 0) {
			exact.put(path, h);
		} else {
			prefixed.put(path.substring(0, i), h);
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "park-server");
		t.setDaemon(true);
		t.start();
	}

	/** One request per connection, answered with Connection: close. */
	private static void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (String h; !(h = readLine(in)).isEmpty(); ) {
				int c = h.indexOf(':');
				headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			byte[] body;
			if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (int n; (n = Integer.parseInt(readLine(in).replaceAll(";.*", "").trim(), 16)) > 0; readLine(in)) {
					b.write(read(in, n));
				}
				while (!readLine(in).isEmpty()) {
					// trailers
				}
				body = b.toByteArray();
			} else {
				body = read(in, headers.containsKey("Content-Length") ? Integer.parseInt(headers.get("Content-Length")) : 0);
			}
			handle(line[0], line[1], headers, body, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void handle(String method, String target, Map<String, String> headers, byte[] body, OutputStream out)
			throws IOException {
		// the raw target: "//user/x" is a path here, never a host
		int s = target.indexOf("://");
		if (s >= 0 && s < target.indexOf('/')) {
			int p = target.indexOf('/', s + 3);
			target = p < 0 ? "/" : target.substring(p);
		}
		int q = target.indexOf('?');
		String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
		String query = q < 0 ? "" : target.substring(q + 1);
		if (path.startsWith("/cdn/") && "GET".equals(method)) {
			String rel = Req.decode(path.substring(path.startsWith("/cdn/images/") ? 12 : 5));
			byte[] data;
			synchronized (Store.class) {
				data = Store.files.get(rel);
			}
			send(out, data == null ? "404 Not Found" : "200 OK", Store.contentType(rel), data == null ? new byte[0] : data);
			return;
		}
		Object reply;
		try {
			synchronized (Store.class) {
				reply = dispatch(new Req(method, path, query, headers, body));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Api.fail("服务器错误");
		}
		send(out, "200 OK", (reply instanceof Api.Html ? "text/html" : "application/json") + "; charset=UTF-8",
				String.valueOf(Api.clean(reply)).getBytes(StandardCharsets.UTF_8));
	}

	private static Object dispatch(Req r) throws Exception {
		Api.Handler h = exact.get(r.path);
		if (h == null) {
			int slash = r.path.lastIndexOf('/');
			h = prefixed.get(r.path.substring(0, slash + 1));
			r.id = Req.decode(r.path.substring(slash + 1));
		}
		if (h == null) {
			return Api.fail("接口不存在: " + r.path);
		}
		try {
			return h.handle(r);
		} catch (Api.Fail f) {
			return Api.fail(f.getMessage());
		}
	}

	private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] read(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int off = 0, k; off < n; off += k) {
			if ((k = in.read(b, off, n - off)) < 0) {
				throw new IOException("connection closed");
			}
		}
		return b;
	}
}
