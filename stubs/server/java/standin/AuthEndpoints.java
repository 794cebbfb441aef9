/*
 * Part of the platform stand-in server (see PlatformServer): the platform tools (time, IP, country, operator),
 * root control, sign-in (password and guest) with code, token, lite and public profile, token validation,
 * renewal and forced expiry, points, device tokens, display list, app detail, Facebook token decoding and
 * profile, password change, the payment transaction id and result, and mobile charging.
 *
 * Accounts: the sign-in URL sends the md5 of the password (passwordMD5); Account.checkPassword takes it against
 * the plain password the host set up or the md5 an account made through the API keeps (a changed password is
 * kept as the md5 sent). Names are kept without the "@sso" the passport forms add, and sign in with or without
 * it. A guest signs in as "<device id>@gt" with md5("<device id>|<app secret>"); its account (that name,
 * guest = true) is made on its first sign-in. Sign-in gives a one-time code (PlatformServer.issueCode), the
 * code a token (PlatformServer.issueToken); a token's ExpireMinute is its lifetime (expiresAt - issuedAt).
 * Facebook's part is played by the platform's own tokens: an FBATcode is the URL-safe Base64 of an access
 * token, and the Graph's "/me" answers for the account a live access token belongs to.
 * App detail, which the game asks for at a URL of its own, is served at
 * /WCF_Platform_Tool/WCF_Platform_Tool.svc/get_AppDetail_by_AppID?AppID=<app id>.
 */
package standin;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.PlatformServer.Account;
import standin.PlatformServer.App;
import standin.PlatformServer.Request;
import standin.PlatformServer.Token;
import standin.PlatformServer.Transaction;

class AuthEndpoints {

	static final String TOOL = "/WCF_Platform_Tool/WCF_Platform_Tool.svc/";
	static final String APP_DETAIL = TOOL + "get_AppDetail_by_AppID";

	static void register(final PlatformServer server) {
		// the code each token came from (renewal hands it on)
		final Map<String, String> tokenCodes = new ConcurrentHashMap<>();

		// ---- platform tools ----

		server.endpoint(TOOL + "getUNIXTimeNow", r -> new JSONObject().put("UNIXTime", PlatformServer.now()).toString());

		server.endpoint(TOOL + "getUserIP", r -> new JSONObject().put("IP", clientIp()).toString());

		server.endpoint(TOOL + "getUserCountry", r -> {
			Locale country = new Locale("", server.country);
			String iso3;
			try {
				iso3 = country.getISO3Country();
			} catch (java.util.MissingResourceException e) {
				iso3 = "";
			}
			return new JSONObject().put("IP", clientIp()).put("ISO_2_Letter", server.country).put("ISO_3_Letter", iso3)
					.put("CountryName", country.getDisplayCountry(Locale.US)).toString();
		});

		server.endpoint(TOOL + "get_TelCoMap_by_Header", r -> {
			String header = String.valueOf(r.param("Header")).trim();
			String telco = header.toUpperCase(Locale.US).replaceAll("[^A-Z0-9]", "");
			return new JSONObject().put("Response", capitalized("true", ""))
					.put("Data", new JSONObject().put("isValid", telco.isEmpty() ? "false" : "true").put("TelCoMap", telco))
					.toString();
		});

		server.endpoint("/WCF_Platform_V2_ISAC/WCF_Platform_V2_ISAC.svc/ISAC",
				r -> new JSONObject().put("response", response("true", "")).put("data", new JSONObject().put("ISAC", "true"))
						.toString());

		server.endpoint("/WCF_ACDC/Display_Show_List", r -> {
			App app = server.apps.get(String.valueOf(r.param("AppID")));
			if (app == null) {
				return new JSONObject().put("Response", capitalized("false", "Invalid AppID")).toString();
			}
			JSONObject coin = new JSONObject().put("AppID", app.id).put("UserIP", r.param("UserIP"))
					.put("ISO_2_Letter", server.country).put("Display", "GGCoin")
					.put("isShow", "SA".equalsIgnoreCase(server.country) ? "false" : "true");
			return new JSONObject().put("Response", capitalized("true", "")).put("Data", new JSONArray().put(coin)).toString();
		});

		server.endpoint(APP_DETAIL, r -> {
			App app = server.apps.get(String.valueOf(r.param("AppID")));
			if (app == null) {
				return new JSONObject().put("result", "false").put("remark", "Invalid AppID").put("data", new JSONArray())
						.toString();
			}
			JSONObject item = new JSONObject().put("app_id", app.id);
			JSONObject list = new JSONObject().put("List", new JSONObject().put("Item", new JSONArray().put(item)));
			return new JSONObject().put("result", "true").put("remark", "").put("data", new JSONArray().put(list)).toString();
		});

		// ---- root control ----

		server.endpoint("/JailBreakControl/doGetCheckJailbreakControlStatus", r -> {
			App app = server.apps.get(String.valueOf(r.param("AppID")));
			if (app == null) {
				return multilang(false, "Invalid AppID").toString();
			}
			boolean[] control = server.rootControl.getOrDefault(app.id, new boolean[2]);
			return multilang(true, null)
					.put("data", new JSONObject().put("is_blocked", control[0] ? "1" : "0").put("is_logged", control[1] ? "1" : "0"))
					.toString();
		});

		server.endpoint("/JailBreakControl/doPostINsertJailBreakLog", r -> {
			String refused = unsigned(server, r, "strAppID", "strHashValue", "strUID", "strDeviceID", "strDeviceType",
					"strDeviceModel", "strOSVersion", "strIsBlocked", "strAppID", "strUnixTime");
			if (refused == null && !server.rootControl.getOrDefault(r.param("strAppID"), new boolean[2])[1]) {
				refused = "Rooted devices are not logged for this app";
			}
			if (refused != null) {
				return multilang(false, refused).toString();
			}
			return multilang(true, null).put("data", new JSONObject().put("is_insert_success", "true")).toString();
		});

		// ---- sign-in: code, token, profiles ----

		server.endpoint("/WCF_GG_Platform_V2_Authentication/WCF_GG_Platform_V2_Authentication.svc/json", r -> {
			App app = server.apps.get(String.valueOf(r.param("toappID")));
			Account account = app == null ? null : signIn(server, app, String.valueOf(r.param("username")),
					String.valueOf(r.param("passwordMD5")));
			String error = app == null ? "Invalid AppID" : account == null ? "Invalid username or password" : null;
			return new JSONObject()
					.put("result", new JSONObject().put("result", error == null ? "True" : "False").put("errormsg", error == null ? "" : error))
					.put("code", new JSONObject().put("code", error == null ? server.issueCode(account, app.id) : "")).toString();
		});

		server.endpoint("/platform/v2/get_token/client", r -> {
			String refused = unsigned(server, r, "appid", "hashvalue", "code", "appid", "deviceid", "unixtime");
			Token code = refused == null ? server.codes.remove(String.valueOf(r.param("code"))) : null;
			if (refused == null && (code == null || code.expiresAt < System.currentTimeMillis() || !forApp(code, r.param("appid")))) {
				refused = "Invalid code";
			}
			if (refused != null) {
				return fail(refused);
			}
			App app = server.apps.get(r.param("appid"));
			Token token = server.issueToken(server.accounts.get(code.uid), app.id);
			tokenCodes.put(token.value, code.value);
			return tokenAnswer(server, app, code.value, token.value);
		});

		server.endpoint("/platform/v2/get_profile/lite/client", r -> {
			String refused = unsigned(server, r, "appid", "hashvalue", "token", "appid", "unixtime");
			Account account = refused == null ? liveAccount(server, r.param("token"), r.param("appid")) : null;
			if (account == null) {
				return fail(refused != null ? refused : "Invalid token");
			}
			App app = server.apps.get(r.param("appid"));
			String time = PlatformServer.now();
			JSONObject data = new JSONObject().put("UID", account.uid).put("RefID", account.uid).put("AppID", app.id)
					.put("RefName", account.username);
			return new JSONObject().put("result", "true").put("remark", "").put("data", new JSONArray().put(data))
					.put("validate", validate(time, server.sign(account.uid, account.uid, app.id, account.username, time, app.secret)))
					.toString();
		});

		PlatformServer.Endpoint publicProfile = r -> {
			Account account = server.accounts.get(String.valueOf(r.param("UID")).trim());
			if (account == null) {
				return new JSONObject().put("Response", capitalized("false", "UID not found")).put("Data", new JSONObject())
						.toString();
			}
			int at = account.username.indexOf('@');
			String name = at < 0 ? account.username : account.username.substring(0, at);
			JSONObject data = new JSONObject().put("UID", account.uid).put("Username", account.username)
					.put("CodeName", account.guest ? "Guest_" + account.uid : name)
					.put("AccountType", account.guest ? "@gt" : "@sso")
					.put("AvatarURL", "http://api.host.example/avatar/" + account.uid + ".png")
					.put("ProfileURL", "http://auth.host.example/profile/" + account.uid)
					.put("UserInfo", new JSONObject().put("email", account.email).put("mobile", account.mobile));
			return new JSONObject().put("Response", capitalized("true", "")).put("Data", data).toString();
		};
		server.endpoint("/WCF_Platform_V2_PublicProfile/WCF_Platform_V2_PublicProfile.svc/get_PublicProfile_by_UID", publicProfile);
		server.endpoint("/WCF_Platform_V2_PublicProfile2/WCF_Platform_V2_PublicProfile.svc/get_PublicProfile_by_UID", publicProfile);

		// ---- token validation, renewal, forced expiry ----

		server.endpoint("/platform/v2/validate_token/client", r -> {
			String refused = unsigned(server, r, "appid", "hashvalue", "token", "appid", "unixtime");
			if (refused != null) {
				return new JSONObject().put("response", response("false", refused)).toString();
			}
			App app = server.apps.get(r.param("appid"));
			Token token = server.tokens.get(String.valueOf(r.param("token")));
			if (liveAccount(server, r.param("token"), app.id) == null) {
				return new JSONObject().put("response", response("true", "Invalid token"))
						.put("data", new JSONObject().put("isvalid", "False")).toString();
			}
			String time = PlatformServer.now();
			String expireDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(token.expiresAt));
			String expireMinute = Long.toString((token.expiresAt - token.issuedAt) / 60000);
			String remainMinute = Long.toString(token.minutesLeft());
			JSONObject data = new JSONObject().put("isvalid", "True").put("ExpireDate", expireDate)
					.put("ExpireMinute", expireMinute).put("RemainMinute", remainMinute);
			return new JSONObject().put("response", response("true", "")).put("data", data)
					.put("validate", validate(time, server.sign("True", expireDate, expireMinute, remainMinute, time, app.secret)))
					.toString();
		});

		server.endpoint("/platform/v2/renew_platform_token/client", r -> {
			String refused = unsigned(server, r, "appid", "hashvalue", "token", "appid", "userip", "renewby", "unixtime");
			Account account = refused == null ? liveAccount(server, r.param("token"), r.param("appid")) : null;
			if (account == null) {
				return fail(refused != null ? refused : "Invalid token");
			}
			App app = server.apps.get(r.param("appid"));
			server.tokens.get(r.param("token")).expiresAt = System.currentTimeMillis() - 1;
			Token token = server.issueToken(account, app.id);
			String code = tokenCodes.getOrDefault(r.param("token"), "");
			tokenCodes.put(token.value, code);
			return tokenAnswer(server, app, code, token.value);
		});

		server.endpoint("/platform/v2/force_expire_platform_token/client", r -> {
			String refused = unsigned(server, r, "appid", "hashvalue", "token", "appid", "userip", "expireby", "unixtime");
			if (refused != null) {
				return new JSONObject().put("response", response("false", refused))
						.put("data", new JSONObject().put("expire_result", "false")).toString();
			}
			App app = server.apps.get(r.param("appid"));
			boolean live = liveAccount(server, r.param("token"), app.id) != null;
			if (live) {
				server.tokens.get(r.param("token")).expiresAt = System.currentTimeMillis() - 1;
			}
			String result = live ? "true" : "false", time = PlatformServer.now();
			return new JSONObject().put("response", response("true", live ? "" : "Invalid token"))
					.put("data", new JSONObject().put("expire_result", result))
					.put("validate", validate(time, server.sign(result, time, app.secret))).toString();
		});

		// ---- points, device token, password ----

		server.endpoint("/PointWalletAPI/PointServiceAPI.svc/PointWallet_UserGetBalance", r -> {
			String refused = unsigned(server, r, "AppID", "HashValue", "TOKEN", "AppID");
			Account account = refused == null ? liveAccount(server, r.param("TOKEN"), r.param("AppID")) : null;
			if (account == null) {
				return new JSONObject().put("resp_code", "false").put("resp_msg", refused != null ? refused : "Invalid token")
						.toString();
			}
			return new JSONObject().put("resp_code", "true").put("resp_msg", "success")
					.put("data", new JSONObject().put("uid", account.uid).put("point_balance", Long.toString(account.points)))
					.toString();
		});

		PlatformServer.Endpoint deviceToken = r -> {
			App app = server.apps.get(String.valueOf(r.param("AppID")));
			String uid = r.param("UID"), token = r.param("DeviceToken"), os = r.param("AppOS");
			if (app == null || !PlatformServer.md5(app.id + uid + token + os + app.secret).equalsIgnoreCase(r.param("HashValue"))) {
				return new JSONObject().put("Response", capitalized("false", app == null ? "Invalid AppID" : "Invalid HashValue"))
						.toString();
			}
			return new JSONObject().put("Response", capitalized("true", "success")).put("Data", new JSONObject().put("UID", uid)
					.put("DeviceID", r.param("DeviceID")).put("DeviceToken", token).put("AppOS", os)).toString();
		};
		server.endpoint("//platform/DataCenter.svc/DevicetokenV2A/PostAdd", deviceToken);
		server.endpoint("//platform/DataCenter.svc/DevicetokenV2/PostAdd", deviceToken);
		server.endpoint("/platform/datacenter.svc/DevicetokenV2/PostAdd", deviceToken);

		server.endpoint("/PlatformAccount_beta/MobileChangePass", r -> {
			String refused = unsigned(server, r, "strAppID", "strHashValue", "strUID", "strOldPasswordMD5", "strNewPasswordMD5",
					"strCreateIP", "strAppID", "strUnixTime");
			Account account = refused == null ? server.accounts.get(String.valueOf(r.param("strUID"))) : null;
			if (refused == null) {
				refused = account == null ? "Account not found"
						: account.guest ? "A guest account has no password to change"
								: !account.checkPassword(r.param("strOldPasswordMD5")) ? "Old password is incorrect" : null;
			}
			if (refused != null) {
				return new JSONObject().put("response", response("false", refused)).toString();
			}
			account.password = r.param("strNewPasswordMD5");
			JSONObject data = new JSONObject().put("uid", account.uid).put("username", account.username)
					.put("email", account.email).put("newpasswordmd5", account.password).put("message", "Password changed");
			return new JSONObject().put("response", response("true", "success")).put("data", new JSONArray().put(data))
					.toString();
		});

		// ---- Facebook ----

		server.endpoint("/platform/v2/decode_facebook_token/client", r -> {
			String refused = unsigned(server, r, "appid", "hashvalue", "fbatcode", "appid", "deviceid", "unixtime");
			String accessToken = null;
			if (refused == null) {
				try {
					accessToken = new String(Base64.getUrlDecoder().decode(r.param("fbatcode").trim()), StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
					refused = "Invalid fbatcode";
				}
			}
			if (refused != null) {
				return fail(refused);
			}
			App app = server.apps.get(r.param("appid"));
			String time = PlatformServer.now();
			return new JSONObject().put("result", "true").put("remark", "")
					.put("data", new JSONObject().put("access_token", accessToken))
					.put("validate", validate(time, server.sign(accessToken, time, app.secret))).toString();
		});

		server.endpoint("/me", r -> {
			Account account = server.accountByToken(r.param("access_token"));
			if (account == null) {
				return new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token.")
						.put("type", "OAuthException").put("code", 190)).toString();
			}
			int at = account.username.indexOf('@');
			String name = at < 0 ? account.username : account.username.substring(0, at);
			return new JSONObject().put("id", account.uid).put("name", name).put("first_name", name).put("last_name", "")
					.put("gender", "").put("locale", "en_" + server.country).put("username", account.username).toString();
		});

		// ---- payment transaction id and result; mobile charging ----

		server.endpoint("/payment_gateway/paymentservice/RequestPaymentTransID.ashx", r -> {
			String refused = unsigned(server, r, "app_id", "hash_value", "app_id", "price", "currency", "payment_code", "timestamp");
			if (refused != null) {
				return fail(refused);
			}
			Transaction t = new Transaction(server.newId());
			t.appId = r.param("app_id");
			t.referenceId = r.param("reference_id");
			t.other = r.param("other");
			t.paymentCode = r.param("payment_code");
			t.currency = r.param("currency");
			t.amount = Double.parseDouble(r.param("price"));
			server.transactions.put(t.id, t);
			return new JSONObject().put("result", "true").put("remark", "")
					.put("data", new JSONObject().put("transaction_id", t.id)).toString();
		});

		server.endpoint("/payment_gateway/paymentservice/RequestPaymentResult.ashx", r -> {
			String refused = unsigned(server, r, "app_id", "hash_value", "app_id", "transaction_id", "timestamp");
			Transaction t = server.transactions.get(String.valueOf(r.param("transaction_id")));
			if (refused == null) {
				refused = t == null || !t.appId.equals(r.param("app_id")) ? "Transaction not found"
						: !t.paid ? "Payment is not completed" : null;
			}
			if (refused != null) {
				return fail(refused);
			}
			JSONObject data = new JSONObject().put("transaction_id", t.id).put("reference_id", t.referenceId)
					.put("payment_code", t.paymentCode).put("price", PlatformServer.amount(t.amount)).put("currency", t.currency)
					.put("ggcoin_amount", PlatformServer.amount(t.coins)).put("other", t.other);
			return new JSONObject().put("result", "true").put("remark", "success").put("data", new JSONArray().put(data))
					.toString();
		});

		server.endpoint("/MobileChargingService.svc/MobileCharging/SetMobileChargingByGame", r -> {
			String refused = mobileUnsigned(server, r, "GUserID", "gameCode", "price", "currency", "deviceID", "ReferenceID");
			if (refused != null) {
				return new JSONObject().put("Result", "false").put("Remark", refused).put("Data", new JSONArray()).toString();
			}
			Transaction t = new Transaction(server.newId());
			t.appId = r.param("AppID");
			t.referenceId = r.param("ReferenceID");
			t.paymentCode = r.param("gameCode");
			t.other = r.param("itemName");
			t.currency = r.param("currency");
			t.amount = Double.parseDouble(r.param("price"));
			server.transactions.put(t.id, t);
			return new JSONObject().put("Result", "true").put("Remark", "")
					.put("Data", new JSONArray().put(new JSONObject().put("transactionID", t.id))).toString();
		});

		// getMobilewebView re-spaces the answer before it parses it, so its values hold no ',' ':' '{' '}'
		server.endpoint("/MobileChargingService.svc/MobileCharging/CheckMobileChargingResultByGame", r -> {
			String refused = mobileUnsigned(server, r, "transactionID", "ReferenceID");
			Transaction t = server.transactions.get(String.valueOf(r.param("transactionID")));
			if (refused == null) {
				refused = t == null || !t.appId.equals(r.param("AppID")) || !String.valueOf(t.referenceId).equals(r.param("ReferenceID"))
						? "Transaction not found" : !t.paid ? "Mobile charging is not completed" : null;
			}
			if (refused != null) {
				return new JSONObject().put("Result", "false").put("Remark", refused).toString();
			}
			return new JSONObject().put("Result", "true").put("Remark", "success").put("transactionID", t.id)
					.put("ReferenceID", t.referenceId).put("price", PlatformServer.amount(t.amount)).put("currency", t.currency)
					.toString();
		});
	}

	/** The account signing in: a registered one whose password md5 matches, or a guest (made on first sign-in). */
	private static Account signIn(PlatformServer server, App app, String username, String passwordMD5) {
		if (username.toLowerCase(Locale.US).endsWith("@gt")) {
			String deviceId = username.substring(0, username.length() - 3);
			if (!PlatformServer.hash(deviceId, app.secret).equalsIgnoreCase(passwordMD5)) {
				return null;
			}
			Account guest = server.accountByName(username);
			if (guest == null) {
				guest = server.addAccount(username, passwordMD5);
				guest.guest = true;
			}
			return guest;
		}
		Account account = server.accountByName(username);
		if (account == null) {
			account = server.accountByName(username.replaceFirst("(?i)@sso$", ""));
		}
		return account != null && !account.guest && account.checkPassword(passwordMD5) ? account : null;
	}

	/** The account of a live token issued for this app (or for any app); null otherwise. */
	private static Account liveAccount(PlatformServer server, String token, String appId) {
		Token t = token == null ? null : server.tokens.get(token);
		return t == null || !forApp(t, appId) ? null : server.accountByToken(token);
	}

	private static boolean forApp(Token t, String appId) {
		return t.appId == null || t.appId.equals(appId);
	}

	/** Why the request fails its hash (md5 of the named parameters then the app's secret, joined with "|"); null when it holds. */
	private static String unsigned(PlatformServer server, Request r, String appParam, String hashParam, String... names)
			throws Exception {
		if (server.apps.get(String.valueOf(r.param(appParam))) == null) {
			return "Invalid AppID";
		}
		return server.signedBy(r, appParam, hashParam, names) ? null : "Invalid hash value";
	}

	/** Mobile charging's check: encryptMsg = md5(AppID|AppSecret|fields...), and AppSecret must be the app's. */
	private static String mobileUnsigned(PlatformServer server, Request r, String... names) throws Exception {
		App app = server.apps.get(String.valueOf(r.param("AppID")));
		if (app == null || !app.secret.equals(r.param("AppSecret"))) {
			return "Invalid AppID or AppSecret";
		}
		Object[] parts = new Object[names.length + 2];
		parts[0] = app.id;
		parts[1] = app.secret;
		for (int i = 0; i < names.length; i++) {
			parts[i + 2] = r.param(names[i]);
		}
		return PlatformServer.hash(parts).equalsIgnoreCase(r.param("encryptMsg")) ? null : "Invalid encryptMsg";
	}

	/** get_token's and renewal's answer: the token, signed md5(app_id|app_secret|app_code|token|unixtime|secret). */
	private static String tokenAnswer(PlatformServer server, App app, String code, String token) throws Exception {
		String time = PlatformServer.now();
		JSONObject data = new JSONObject().put("token", token).put("app_code", code).put("app_id", app.id)
				.put("app_secret", app.secret);
		return new JSONObject().put("result", "true").put("remark", "").put("data", data)
				.put("validate", validate(time, server.sign(app.id, app.secret, code, token, time, app.secret))).toString();
	}

	private static JSONObject validate(String time, String checksum) throws Exception {
		return new JSONObject().put("unixtime", time).put("checksum", checksum);
	}

	private static JSONObject response(String result, String remark) throws Exception {
		return new JSONObject().put("result", result).put("remark", remark);
	}

	/** The same, as the WCF services spell it. */
	private static JSONObject capitalized(String result, String remark) throws Exception {
		return new JSONObject().put("Result", result).put("Remark", remark);
	}

	/** The JailBreakControl style: remark is a list of messages by language. */
	private static JSONObject multilang(boolean result, String remark) throws Exception {
		JSONArray remarks = new JSONArray();
		if (remark != null) {
			remarks.put(new JSONObject().put("en", remark));
		}
		return new JSONObject().put("response", new JSONObject().put("result", result ? "true" : "false").put("remark", remarks));
	}

	private static String fail(String remark) throws Exception {
		return new JSONObject().put("result", "false").put("remark", remark).toString();
	}

	/** The server listens on the loopback address only, so that is where every client is. */
	private static String clientIp() {
		return InetAddress.getLoopbackAddress().getHostAddress();
	}
}
