/*
 * Replacement backend server for the app (the real one cannot be had here): a small HTTP server on
 * 127.0.0.1:8765 answering the app's REST calls under /api/v1.0/ (the paths, form bodies and
 * {"meta":…,"data":…} answers that the app's ServiceData expects), serving solid placeholder PNGs
 * for the asset and avatar URLs its data names, and resetting its state on POST /test/reset. State
 * and answers live in Store; the catalog in /backend/catalog.json. Run alone with:
 * java -cp <classes>:<gson jar> backend.BackendServer
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BackendServer {

	static final String HOST = "127.0.0.1";
	static final int PORT = 8765;
	static final String BASE = "http://" + HOST + ":" + PORT;
	private static final String API = "/api/v1.0/";

	private static BackendServer instance;

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private BackendServer(HttpServer server, ExecutorService executor, Store store) {
		this.server = server;
		this.executor = executor;
		this.store = store;
	}

	/**
	 * Starts the server once per class loader with fresh state and returns it. When the port is
	 * taken (a server started from another class loader, e.g. another Robolectric sandbox), that
	 * one is assumed to be running and a handle without a server of its own is returned.
	 */
	public static synchronized BackendServer start() {
		if (instance != null) {
			return instance;
		}
		Store store = new Store();
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		} catch (BindException e) {
			instance = new BackendServer(null, null, null);
			return instance;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-http");
				t.setDaemon(true);
				return t;
			}
		});
		final BackendServer created = new BackendServer(server, executor, store);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				created.handle(exchange);
			}
		});
		server.setExecutor(executor);
		// the dispatcher thread takes its daemon flag from the thread that starts it
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				created.server.start();
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		instance = created;
		return instance;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
		}
		synchronized (BackendServer.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** Clears all state back to the catalog through POST /test/reset, whichever loader runs the server. */
	public static void reset() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/test/reset").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.getOutputStream().close();
			int code = c.getResponseCode();
			c.getInputStream().close();
			c.disconnect();
			if (code != 200) {
				throw new IllegalStateException("reset answered " + code);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer s = start();
		if (s.server == null) {
			System.err.println("Port " + PORT + " is already in use.");
			return;
		}
		System.out.println("Backend listening on " + BASE);
		Thread.currentThread().join();
	}

	// ---- requests

	/** One request: its form fields, raw body, the headers the app sends and the id from the path. */
	static final class Call {
		final Map<String, String> form = new HashMap<String, String>();
		final String body;
		final String session;
		final String device;
		final String store;
		String param;

		Call(HttpExchange exchange) throws IOException {
			body = decode(readAll(exchange.getRequestBody()));
			// form-style, URL-encoded: split on & and the first =, then URL-decode each value
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				if (!key.isEmpty() && !form.containsKey(key)) {
					form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			session = header(exchange, "Session");
			device = header(exchange, "device");
			store = header(exchange, "store");
		}

		/** The field's text, "" when absent. */
		String text(String key) {
			String v = form.get(key);
			return v == null ? "" : v;
		}

		/** The field's text, null when absent, empty or "null". */
		String opt(String key) {
			String v = form.get(key);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		/** The review comment, URL-decoded like every field (an & in it arrives encoded). */
		String comment() {
			return text("comment");
		}

		private static String header(HttpExchange exchange, String name) {
			String v = exchange.getRequestHeaders().getFirst(name);
			return v == null || v.isEmpty() ? null : v;
		}

		/** UTF-8 when the bytes are valid UTF-8, else ISO-8859-1 (what a plain StringEntity sends). */
		private static String decode(byte[] bytes) {
			try {
				return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
			} catch (CharacterCodingException e) {
				return new String(bytes, Charset.forName("ISO-8859-1"));
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getRawPath();
			Call call = new Call(exchange);
			if (path.startsWith(API)) {
				api(exchange, call, method, path.substring(API.length()));
			} else if (method.equals("GET") && (path.startsWith("/assets/") || path.startsWith("/avatars/"))) {
				image(exchange, path);
			} else if (method.equals("POST") && path.equals("/test/reset")) {
				store.reset();
				json(exchange, 200, Store.envelope(true, "", 200, null));
			} else {
				json(exchange, 404, Store.envelope(false, "Not found.", 404, null));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			json(exchange, 500, Store.envelope(false, String.valueOf(e), 500, null));
		} finally {
			exchange.close();
		}
	}

	private void api(HttpExchange exchange, Call call, String method, String path) throws IOException {
		Object answer = null;
		int plain = 0;
		if (method.equals("GET")) {
			String category = "category/get-category-applications/category/";
			String reviews = "application/get-application-reviews/id/";
			String detail = "application/get-application/id/";
			if (path.equals("category/get-application-categories")) {
				answer = store.categories();
			} else if (path.startsWith(category)) {
				call.param = path.substring(category.length());
				answer = store.gameList("category", call);
			} else if (path.matches("category/get-(new|popular|video|sales|suggested|featured)-applications")) {
				String kind = path.substring("category/get-".length(), path.length() - "-applications".length());
				answer = store.gameList(kind.equals("sales") ? "sale" : kind, call);
			} else if (path.startsWith(reviews)) {
				call.param = path.substring(reviews.length());
				answer = store.reviews(call);
			} else if (path.startsWith(detail)) {
				call.param = path.substring(detail.length());
				answer = store.detail(call);
			} else if (path.startsWith("application/get-user-checkins/user/")) {
				answer = store.userCheckins(call);
			} else if (path.equals("user/get-activities")) {
				answer = store.activities();
			}
		} else if (method.equals("POST")) {
			if (path.equals("user/login")) {
				answer = store.login(call);
			} else if (path.equals("user/facebook-login")) {
				answer = store.facebookLogin(call);
			} else if (path.equals("user/register")) {
				answer = store.register(call);
			} else if (path.equals("user/forgot-password")) {
				plain = store.forgotPassword(call);
			} else if (path.equals("application/review")) {
				answer = store.review(call);
			} else if (path.equals("application/check-in")) {
				answer = store.checkIn(call);
			} else if (path.equals("application/download")) {
				plain = store.download(call);
			} else if (path.equals("settings/update-notification-settings")) {
				plain = store.setPush(call);
			} else if (path.equals("settings/get-notification-settings")) {
				answer = store.getPush(call);
			} else if (path.equals("search/index")) {
				answer = store.search(call);
			}
		}
		if (answer != null) {
			json(exchange, 200, answer);
		} else if (plain != 0) {
			json(exchange, plain, Store.envelope(plain == 200, plain == 200 ? "" : "Request refused.", plain, null));
		} else {
			json(exchange, 404, Store.envelope(false, "Not found.", 404, null));
		}
	}

	/** Serves path, path without its extension, or path without its _code suffix when the data names it. */
	private void image(HttpExchange exchange, String path) throws IOException {
		String url = BASE + path;
		int dot = url.lastIndexOf('.');
		String base = dot > url.lastIndexOf('/') ? url.substring(0, dot) : url;
		String plain = base.replaceFirst("_\\d+$", "");
		String found = store.isImage(base) ? base : store.isImage(plain) ? plain : null;
		if (found == null) {
			json(exchange, 404, Store.envelope(false, "Not found.", 404, null));
			return;
		}
		String name = found.substring(found.lastIndexOf('/') + 1);
		int w = 64;
		int h = 64;
		if (name.startsWith("featured_big")) {
			w = 320;
			h = 120;
		} else if (name.startsWith("featured_small")) {
			w = 160;
			h = 90;
		} else if (name.startsWith("shot")) {
			w = 90;
			h = 160;
		} else if (found.contains("/avatars/")) {
			w = 48;
			h = 48;
		}
		int hash = found.hashCode();
		int rgb = ((64 + (hash & 0x7f)) << 16) | ((64 + ((hash >> 7) & 0x7f)) << 8) | (64 + ((hash >> 14) & 0x7f));
		send(exchange, 200, "image/png", Png.solid(w, h, rgb));
	}

	private void json(HttpExchange exchange, int status, Object answer) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
