package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server: a small in-memory replacement of its HTTP API on this machine's
 * loopback. /api/<method> is the forum API (POST, form fields, answers {"info":{"code","msg","result"}}),
 * /city/<method> the city API (GET for get_*, POST otherwise; errors as HTTP status plus {"msg"}),
 * /static/<name> the images and pages it holds, /u<user_id>/files/photo_<s|m|l>.pic a user's avatar (the
 * address form the app builds itself). State lives in {@link Store}; the routes in {@link CityApi}
 * and {@link ForumApi}.
 */
public class StubServer {

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	/** One route: answers a request with an object that is written as JSON. */
	interface Route {
		Object handle(Req r) throws Exception;
	}

	/** An error answer: HTTP status (city) or info.code (forum) with a readable message. */
	static class Fail extends RuntimeException {
		final int status;
		/** what a forum refusal answers as its result beside the message (null: none) */
		Object result;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	final Store store;
	private final Map<String, Route> city = new HashMap<>();
	private final Map<String, Route> forum = new HashMap<>();

	private StubServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
		new CityApi(store).register(city);
		new ForumApi(store).register(forum);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("server listening on http://127.0.0.1:" + s.port());
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free one. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.store.printSeed();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on port " + port, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last verification code issued for this phone, or null. */
	public String lastCode(String phone) {
		return store.lastCode(phone);
	}

	/** The text of the last captcha image issued. */
	public String lastCaptcha() {
		return store.lastCaptcha;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			java.util.regex.Matcher avatar = java.util.regex.Pattern.compile("/u(\\d+)/files/photo_\\w\\.pic").matcher(path);
			if (path.startsWith("/static/") || avatar.matches()) {
				Store.Blob b;
				synchronized (store) {
					b = store.blob(avatar.matches() ? "avatar/" + avatar.group(1) + ".png" : path.substring(8));
				}
				if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, b.type, b.bytes);
				return;
			}
			boolean isCity = path.startsWith("/city/");
			Map<String, Route> routes = isCity ? city : path.startsWith("/api/") ? forum : null;
			Route route = routes == null ? null : routes.get(path.substring(path.indexOf('/', 1) + 1));
			Object result;
			try {
				if (route == null) throw new Fail(404, "接口不存在");
				Req r = new Req(ex, store);
				synchronized (store) {
					if (isCity && !path.equals("/city/get_token") && !store.cityTokens.contains(r.header("X-City-Token"))) {
						throw new Fail(417, "令牌无效，请重试");
					}
					result = route.handle(r);
				}
			} catch (Exception e) {
				Fail f = e instanceof Fail ? (Fail) e : new Fail(500, "服务器错误");
				if (f.status == 500) e.printStackTrace();
				if (isCity || routes == null) json(ex, f.status, Map.of("msg", f.getMessage()));
				else json(ex, 200, Map.of("info", Store.m("code", f.status, "msg", f.getMessage(), "result", f.result)));
				return;
			}
			if (isCity) json(ex, 200, result);
			else json(ex, 200, Map.of("info", Store.m("code", 0, "msg", "", "result", result)));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static void json(HttpExchange ex, int status, Object body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** A parsed request: query, url-encoded or multipart fields, uploaded files, caller's user. */
	static class Req {
		final Map<String, List<String>> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		private final HttpExchange ex;
		/** The logged-in user (X-User-Token), or null. */
		final Store.User me;

		Req(HttpExchange ex, Store store) throws IOException {
			this.ex = ex;
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
			synchronized (store) {
				me = store.userByToken(header("X-User-Token"));
			}
		}

		String header(String name) {
			String v = ex.getRequestHeaders().getFirst(name);
			return v == null ? "" : v;
		}

		/** The first value of a field, "" when absent. */
		String p(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() ? "" : v.get(0);
		}

		int i(String name, int def) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** All values of an array field, sent as name, name[] or name[i] (or comma-separated). */
		List<String> list(String name) {
			List<String> out = new ArrayList<>();
			for (Map.Entry<String, List<String>> e : params.entrySet()) {
				String k = e.getKey();
				if (k.equals(name) || k.equals(name + "[]") || k.matches(java.util.regex.Pattern.quote(name) + "\\[\\d+\\]")) {
					for (String v : e.getValue()) {
						for (String s : v.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
					}
				}
			}
			return out;
		}

		/** The logged-in user, or 403. */
		Store.User user() {
			if (me == null) throw new Fail(403, "请先登录");
			return me;
		}

		private void add(String k, String v) {
			params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}

		private void parseForm(String s) {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length + 2; // skip the line end after the boundary
				int next = indexOf(body, delim, start);
				if (next < 0 || start >= body.length) break;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd < 0 || headEnd > next) break;
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int from = headEnd + 4, to = next - 2; // the part ends with CRLF before the boundary
				byte[] data = java.util.Arrays.copyOfRange(body, from, Math.max(from, to));
				String name = attr(head, "name");
				if (name != null) {
					if (attr(head, "filename") != null) files.put(name, data);
					else add(name, new String(data, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static String attr(String head, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] hay, byte[] needle, int from) {
			outer:
			for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
				for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
				return i;
			}
			return -1;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
