package stubserver;

import com.google.gson.Gson;
import com.peldaro.tuan.utils.XXTEA;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had: a small working replacement that keeps its
 * state in memory (empty at start) and answers the app's form posts as the real one would.
 * Listens on 127.0.0.1:80 and, with TLS, on 127.0.0.1:443; the hosts file (stubs/hosts) points
 * every host the app names here. Routes on the query's m and a and ignores the host. Knows the
 * caller from _secdata (XXTEA with the app's key), else from an explicit memberid param.
 */
public class StubServer {

	/** A route's work: answers the request with an object that is sent back as JSON. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** One request: query and form params merged, uploaded files, and the caller. */
	public static class Req {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public int memberId;

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private static StubServer instance;
	private static final Gson GSON = new Gson();

	public final Db db = new Db();
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private int fileCount;

	/** Starts the stand-in once per JVM and returns it. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer();
				instance.listen();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in backend did not start", e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in backend on 127.0.0.1:80 and :443");
	}

	private StubServer() {
		Fansorg.register(this);
		Social.register(this);
		Home.register(this);
		Account.register(this);
		Profile.register(this);
		Search.register(this);
		GroupPage.register(this);
		Album.register(this);
		Topics.register(this);
		Events.register(this);
		EventDetail.register(this);
		Mine.register(this);
	}

	public void route(String m, String a, Handler handler) {
		routes.put(m + "/" + a, handler);
	}

	/** A route for a page other than index.php, by its path (e.g. "/buy_ticket.php"). */
	public void routePath(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** The bytes of a file stored by store(), by its URL, or null. */
	public byte[] file(String url) {
		return files.get(url.substring(url.lastIndexOf('/') + 1));
	}

	/** Keeps an uploaded or served file and gives the URL it is served back at by GET. */
	public synchronized String store(byte[] data, String ext) {
		String name = "f" + (++fileCount) + "." + ext;
		files.put(name, data);
		return "http://v2.api.fanstuan.example/files/" + name;
	}

	private void listen() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		String store = System.getProperty("javax.net.ssl.trustStore");
		if (store != null) {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			// Sets up the JDK's TLS classes now, before Robolectric puts Conscrypt first among the
			// security providers: set up under Conscrypt they fail, and for the whole JVM.
			ssl.createSSLEngine();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", this::serve);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		}
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				byte[] data = files.get(path.substring(7));
				if (data == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					String type = path.endsWith(".apk") ? "application/octet-stream"
							: path.endsWith(".html") ? "text/html; charset=utf-8" : "image/jpeg";
					send(ex, 200, type, data);
				}
				return;
			}
			Req req = new Req();
			parseQuery(ex.getRequestURI().getRawQuery(), req.params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				Multipart.parse(body, type, req);
			} else {
				parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
			}
			req.memberId = caller(req);
			String route = path.equals("/index.php") ? req.get("m") + "/" + req.get("a") : path;
			Handler handler = routes.get(route);
			Object answer;
			if (handler == null) {
				answer = Res.fail(-1, "unknown api " + req.get("m") + "/" + req.get("a"));
			} else {
				synchronized (db) {
					db.schemes.put(route, ex instanceof HttpsExchange ? "https" : "http");
					answer = handler.handle(req);
				}
			}
			byte[] out = (answer instanceof String ? (String) answer : GSON.toJson(answer))
					.getBytes(StandardCharsets.UTF_8);
			send(ex, 200, answer instanceof String && ((String) answer).startsWith("<")
					? "text/html; charset=utf-8" : "application/json; charset=utf-8", out);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 200, "application/json; charset=utf-8",
						GSON.toJson(Res.fail(-1, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	/** The caller: _memberid inside _secdata, else an explicit memberid param, else 0. */
	private int caller(Req req) {
		String sec = req.params.get("_secdata");
		if (sec != null && !sec.isEmpty()) {
			String plain = org.xxtea.XXTEA.decryptBase64StringToString(sec, XXTEA.KEY);
			if (plain != null) {
				for (String pair : plain.split("&")) {
					if (pair.startsWith("_memberid=")) {
						try {
							int id = Integer.parseInt(pair.substring(10));
							if (id > 0) {
								return id;
							}
						} catch (NumberFormatException ignored) {
						}
					}
				}
			}
		}
		return req.getInt("memberid", 0);
	}

	static void parseQuery(String query, Map<String, String> into) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** A number from a param or field, 0 when empty or not a number. */
	static long number(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
		ex.close();
	}
}
