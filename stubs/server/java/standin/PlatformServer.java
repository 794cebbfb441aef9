/*
 * Stand-in for the platform's servers (sign-in, wallet and payment APIs) that the SDK calls, and for the
 * game's purchase notify server (NotifyEndpoints). It can't be
 * had here, so tests and the example start this one in-process on a free 127.0.0.1 port. The JVM's proxy
 * settings point the SDK at it: it takes absolute-form requests and answers by path, whatever host the URL
 * names. Apps, accounts, tokens, coin balances, price plans and transactions live in memory; every hash the
 * client sends is checked with the app's secret and every answer the client verifies is signed the way the
 * client checks it. Coin balances start at 0; only the host's own setup calls credit coins.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class PlatformServer implements Closeable {

	/** One request, as the client sent it. */
	public static class Request {
		public String method;
		public String path;
		public final Map<String, String> query = new LinkedHashMap<>();
		public String body = "";

		/** A parameter from the query string, else from a form or JSON body. */
		public String param(String name) throws org.json.JSONException {
			if (query.containsKey(name)) {
				return query.get(name);
			}
			if (body.startsWith("{")) {
				JSONObject json = new JSONObject(body);
				return json.has(name) ? json.get(name).toString() : null;
			}
			return parseForm(body).get(name);
		}
	}

	public interface Endpoint {
		String handle(Request request) throws Exception;
	}

	public static class App {
		public final String id;
		public final String secret;

		App(String id, String secret) {
			this.id = id;
			this.secret = secret;
		}
	}

	public static class Account {
		public final String uid;
		public final String username;
		public String password;
		public String email = "";
		public String mobile = "";
		public boolean guest;
		public long coins;
		public long points;

		Account(String uid, String username, String password) {
			this.uid = uid;
			this.username = username;
			this.password = password;
		}

		/**
		 * Whether a password MD5 the client sends is this account's: the host's setup gives plain passwords,
		 * accounts made through the API keep the MD5 the client sent (the plain one never reaches the server).
		 */
		public boolean checkPassword(String passwordMd5) {
			return passwordMd5 != null && (passwordMd5.equalsIgnoreCase(password) || passwordMd5.equalsIgnoreCase(md5(password)));
		}
	}

	/** A sign-in token: whose it is, for which app, until when. */
	public static class Token {
		public final String value;
		public final String uid;
		public final String appId;
		public long expiresAt;
		public long issuedAt = System.currentTimeMillis();

		Token(String value, String uid, String appId, long expiresAt) {
			this.value = value;
			this.uid = uid;
			this.appId = appId;
			this.expiresAt = expiresAt;
		}

		public long minutesLeft() {
			return Math.max(0, (expiresAt - System.currentTimeMillis()) / 60000);
		}
	}

	/** A coin deduction or a local payment. */
	public static class Transaction {
		public final String id;
		public String appId, referenceId, other = "", paymentCode = "", currency = "", gameCurrency = "";
		public double amount, coins, gameAmount, balance;
		public boolean paid;

		Transaction(String id) {
			this.id = id;
		}
	}

	/** A one-time password sent by SMS to confirm a mobile number ("activate") or a password reset ("reset"). */
	public static class Otp {
		public final String idx, purpose, uid, mobile, refCode, code;
		public boolean used;

		Otp(String idx, String purpose, String uid, String mobile, String refCode, String code) {
			this.idx = idx;
			this.purpose = purpose;
			this.uid = uid;
			this.mobile = mobile;
			this.refCode = refCode;
			this.code = code;
		}
	}

	public final Map<String, App> apps = new ConcurrentHashMap<>();
	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	public final Map<String, Token> tokens = new ConcurrentHashMap<>();
	public final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
	public final Map<String, List<JSONObject>> pricePlans = new ConcurrentHashMap<>();
	/** One-time sign-in codes, each a Token whose value is the code; get_token exchanges one for a token. */
	public final Map<String, Token> codes = new ConcurrentHashMap<>();
	/** Root control per app id: { rooted devices blocked, rooted devices logged }; both off for an app not set. */
	public final Map<String, boolean[]> rootControl = new ConcurrentHashMap<>();
	/** The country (ISO 3166 two-letter code) the platform places the client's IP in. */
	public volatile String country = "VN";
	/** Banners by zone id, as the banner API lists them. */
	public final Map<String, List<JSONObject>> banners = new ConcurrentHashMap<>();
	/** Full-screen ad pages by app id. */
	public final Map<String, List<String>> fullScreenAds = new ConcurrentHashMap<>();
	/** OTPs the platform sent, oldest first. */
	public final List<Otp> otps = Collections.synchronizedList(new ArrayList<Otp>());
	/** Texts sent by SMS, by mobile number, oldest first: on a real system they reach the phone. */
	public final Map<String, List<String>> sms = new ConcurrentHashMap<>();
	/** Images by path (banner pictures and the like), as the host puts them up. */
	public final Map<String, byte[]> images = new ConcurrentHashMap<>();
	public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final AtomicLong ids = new AtomicLong(100000);
	private final ServerSocket serverSocket;
	private volatile boolean tamper;

	private PlatformServer() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		PaymentEndpoints.register(this);
		AuthEndpoints.register(this);
		AccountEndpoints.register(this);
		NotifyEndpoints.register(this);
	}

	/** Starts the server and points the JVM's HTTP proxy settings at it. */
	public static PlatformServer start() throws IOException {
		final PlatformServer server = new PlatformServer();
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				server.acceptLoop();
			}
		}, "PlatformServer");
		acceptor.setDaemon(true);
		acceptor.start();
		String port = Integer.toString(server.serverSocket.getLocalPort());
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		System.setProperty("http.nonProxyHosts", "");
		Tls.trust();
		return server;
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
		for (String key : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" }) {
			System.clearProperty(key);
		}
	}

	// ---- the host's setup calls ----

	public App addApp(String appId, String secret) {
		App app = new App(appId, secret);
		apps.put(appId, app);
		return app;
	}

	public Account addAccount(String username, String password) {
		Account account = new Account(Long.toString(ids.incrementAndGet()), username, password);
		accounts.put(account.uid, account);
		return account;
	}

	/** A token for the account, valid for an hour (for any app unless appId is given). */
	public String issueToken(Account account) {
		return issueToken(account, null).value;
	}

	public Token issueToken(Account account, String appId) {
		Token token = new Token(UUID.randomUUID().toString().replace("-", ""), account.uid, appId,
				System.currentTimeMillis() + 3600000L);
		tokens.put(token.value, token);
		return token;
	}

	public void credit(Account account, long coins) {
		account.coins += coins;
	}

	public void addPricePlan(String appId, long coins, long gameAmount, String gameCurrency) throws org.json.JSONException {
		JSONObject plan = new JSONObject().put("amount", Long.toString(coins)).put("currency", "coin")
				.put("game_money_amount", Long.toString(gameAmount)).put("game_currency", gameCurrency);
		pricePlans.computeIfAbsent(appId, k -> Collections.synchronizedList(new ArrayList<JSONObject>())).add(plan);
	}

	/** The payment page's part: the player pays a local-payment transaction. */
	public void payLocalPayment(String transactionId, String paymentCode, double price, String currency, double coins,
			double gameAmount, String gameCurrency) {
		Transaction t = transactions.get(transactionId);
		t.paymentCode = paymentCode;
		t.amount = price;
		t.currency = currency;
		t.coins = coins;
		t.gameAmount = gameAmount;
		t.gameCurrency = gameCurrency;
		t.paid = true;
	}

	/** A sign-in code for the account and app, good for one exchange within five minutes. */
	public String issueCode(Account account, String appId) {
		Token code = new Token(UUID.randomUUID().toString().replace("-", ""), account.uid, appId,
				System.currentTimeMillis() + 300000L);
		codes.put(code.value, code);
		return code.value;
	}

	/** Whether the app blocks rooted devices and whether it logs them. */
	public void rootControl(String appId, boolean blocked, boolean logged) {
		rootControl.put(appId, new boolean[] { blocked, logged });
	}

	/** A banner in a zone, as the banner API lists it; returns its id. */
	public String addBanner(int zoneId, String appId, String type, String imageUrl, String link, String remark)
			throws org.json.JSONException {
		String id = newId();
		JSONObject banner = new JSONObject().put("BannerID", id).put("AppID", appId).put("BannerType", type)
				.put("Image", imageUrl).put("Link", link).put("ZoneID", Integer.toString(zoneId)).put("Remark", remark);
		banners.computeIfAbsent(Integer.toString(zoneId), k -> Collections.synchronizedList(new ArrayList<JSONObject>()))
				.add(banner);
		return id;
	}

	/** A full-screen ad page the app's players are shown. */
	public void addFullScreenAd(String appId, String url) {
		fullScreenAds.computeIfAbsent(appId, k -> Collections.synchronizedList(new ArrayList<String>())).add(url);
	}

	/** The code of the last OTP sent to the mobile number or for the account with the uid; null if none. */
	public String lastOtp(String mobileOrUid) {
		synchronized (otps) {
			for (int i = otps.size() - 1; i >= 0; i--) {
				if (otps.get(i).mobile.equals(mobileOrUid) || otps.get(i).uid.equals(mobileOrUid)) {
					return otps.get(i).code;
				}
			}
		}
		return null;
	}

	/** The last text sent by SMS to the mobile number; null if none. */
	public String lastSms(String mobile) {
		List<String> texts = sms.getOrDefault(mobile, Collections.<String>emptyList());
		return texts.isEmpty() ? null : texts.get(texts.size() - 1);
	}

	void sendSms(String mobile, String text) {
		sms.computeIfAbsent(mobile, k -> Collections.synchronizedList(new ArrayList<String>())).add(text);
	}

	/** From now on every signature in an answer is wrong (a tampered answer). */
	public void tamperSignatures(boolean on) {
		tamper = on;
	}

	// ---- helpers for the endpoints ----

	public void endpoint(String path, Endpoint endpoint) {
		endpoints.put(path.toLowerCase(Locale.US), endpoint);
	}

	public String newId() {
		return Long.toString(ids.incrementAndGet());
	}

	/** The account a live token belongs to; null for an unknown or expired token. */
	public Account accountByToken(String token) {
		Token t = token == null ? null : tokens.get(token);
		return t == null || t.expiresAt < System.currentTimeMillis() ? null : accounts.get(t.uid);
	}

	public Account accountByName(String username) {
		for (Account account : accounts.values()) {
			if (account.username.equalsIgnoreCase(username)) {
				return account;
			}
		}
		return null;
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** md5 of the parts joined with "|". */
	public static String hash(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			sb.append(i == 0 ? "" : "|").append(parts[i]);
		}
		return md5(sb.toString());
	}

	/** Whether hashParam is the md5 of the named parameters and the app's secret, joined with "|". */
	public boolean signedBy(Request r, String appParam, String hashParam, String... names) throws org.json.JSONException {
		App app = apps.get(String.valueOf(r.param(appParam)));
		if (app == null) {
			return false;
		}
		Object[] parts = new Object[names.length + 1];
		for (int i = 0; i < names.length; i++) {
			parts[i] = r.param(names[i]);
		}
		parts[names.length] = app.secret;
		return hash(parts).equalsIgnoreCase(r.param(hashParam));
	}

	/** A signature for an answer: the hash of the parts, or a wrong one while tampering is on. */
	public String sign(Object... parts) {
		String hash = hash(parts);
		return tamper ? md5(hash) : hash;
	}

	/** An amount as the payment screens print it: whole numbers plain, others with four decimals. */
	public static String amount(double value) {
		return value == Math.rint(value) ? Long.toString((long) value) : String.format(Locale.US, "%.4f", value);
	}

	public static String now() {
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	static Map<String, String> parseForm(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
		return map;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	// ---- HTTP ----

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread worker = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, "PlatformServer-request");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			Map<String, String> headers = new HashMap<>();
			String requestLine = readHead(in, headers);
			if (requestLine == null) {
				return;
			}
			String[] parts = requestLine.split(" ");
			if (parts[0].equalsIgnoreCase("CONNECT")) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
				out.flush();
				Tls.serve(this, s, parts[1]);
				return;
			}
			handle(parts[0], parts[1], headers, in, out);
		} catch (Exception e) {
			// the client went away
		}
	}

	void handle(String method, String target, Map<String, String> headers, InputStream in, OutputStream out)
			throws IOException {
		Request request = new Request();
		request.method = method;
		int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length").trim()) : 0;
		byte[] body = new byte[length];
		for (int read = 0; read < length;) {
			int n = in.read(body, read, length - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		request.body = new String(body, "UTF-8");
		String pathAndQuery = target.replaceFirst("^[a-zA-Z]+://[^/]*", "");
		int q = pathAndQuery.indexOf('?');
		request.path = decode(q < 0 ? pathAndQuery : pathAndQuery.substring(0, q)).trim();
		if (q >= 0) {
			request.query.putAll(parseForm(pathAndQuery.substring(q + 1)));
		}
		received.add(request);
		Endpoint endpoint = endpoints.get(request.path.toLowerCase(Locale.US));
		int status = 200;
		String answer;
		if (endpoint == null) {
			status = 404;
			answer = "{\"error\":\"no such path\"}";
		} else {
			try {
				answer = endpoint.handle(request);
			} catch (Exception e) {
				status = 500;
				answer = "{\"error\":" + JSONObject.quote(e.toString()) + "}";
			}
		}
		byte[] bytes = answer.getBytes("UTF-8");
		String type = "application/json; charset=utf-8";
		if (endpoint == null && images.containsKey(request.path)) {
			status = 200;
			bytes = images.get(request.path);
			type = "image/png";
		}
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\n"
				+ "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("UTF-8"));
		out.write(bytes);
		out.flush();
	}

	/** Reads the request line and headers (names lower-cased); null at end of stream. */
	static String readHead(InputStream in, Map<String, String> headers) throws IOException {
		String requestLine = readLine(in);
		if (requestLine == null || requestLine.isEmpty()) {
			return null;
		}
		for (String line; (line = readLine(in)) != null && !line.isEmpty();) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
			}
		}
		return requestLine;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;) {
			if (c == '\n') {
				return line.toString("UTF-8").replaceAll("\r$", "");
			}
			line.write(c);
		}
		return line.size() == 0 ? null : line.toString("UTF-8");
	}
}
