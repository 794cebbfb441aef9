/*
 * Part of the platform stand-in server (see PlatformServer): wallet, banners, ads, registration and guest promotion.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.PlatformServer.Account;
import standin.PlatformServer.Otp;
import standin.PlatformServer.Request;
import standin.PlatformServer.Token;
import standin.PlatformServer.Transaction;

class AccountEndpoints {

	private static final String WALLET = "/GG_wallet/GG_WalletService.svc/GG_Wallet/";
	private static final String ACCOUNT = "/PlatformAccount_beta/";
	private static final String PROMOTE = "/PromoteID/";

	private static final Random random = new Random();

	static void register(final PlatformServer server) {
		// ---- wallet (ApiGGWallet) ----

		server.endpoint(WALLET + "GetCoinBalanceAPI", r -> {
			if (!server.signedBy(r, "app_id", "hash_value", "token", "app_id")) {
				return walletFail("1", "Invalid hash_value");
			}
			Account account = owner(server, r.param("token"), r.param("app_id"));
			return account == null ? walletFail("2", "Invalid token")
					: walletOk().put("coin_balance", Long.toString(account.coins)).toString();
		});

		server.endpoint(WALLET + "DeductCoinByAppAPI", r -> {
			if (!server.signedBy(r, "app_id", "hash_value", "token", "app_id", "item_id", "product_cnt", "product_name",
					"charge_amt", "unixtimestamp", "reference_id", "ipaddress")) {
				return walletFail("1", "Invalid hash_value");
			}
			Account account = owner(server, r.param("token"), r.param("app_id"));
			if (account == null) {
				return walletFail("2", "Invalid token");
			}
			double charge;
			try {
				charge = Double.parseDouble(r.param("charge_amt").replace(",", ""));
			} catch (NumberFormatException e) {
				return walletFail("3", "Invalid charge_amt");
			}
			synchronized (account) {
				if (charge <= 0 || charge != Math.rint(charge)) {
					return walletFail("3", "Invalid charge_amt");
				}
				if (charge > account.coins) {
					return walletFail("4", "Coin balance is not enough");
				}
				account.coins -= (long) charge;
				Transaction t = new Transaction(server.newId());
				t.appId = r.param("app_id");
				t.referenceId = r.param("reference_id");
				t.amount = charge;
				t.balance = account.coins;
				t.paid = true;
				server.transactions.put(t.id, t);
				return deduction(server, t);
			}
		});

		server.endpoint(WALLET + "GetDeductCoinResult", r -> {
			if (!server.signedBy(r, "app_id", "hash_value", "token", "transactionID", "app_id", "unixtimestamp",
					"reference_id", "ipaddress")) {
				return walletFail("1", "Invalid hash_value");
			}
			if (owner(server, r.param("token"), r.param("app_id")) == null) {
				return walletFail("2", "Invalid token");
			}
			Transaction t = server.transactions.get(String.valueOf(r.param("transactionID")));
			return t == null || !t.appId.equals(r.param("app_id")) || !String.valueOf(t.referenceId).equals(r.param("reference_id"))
					? walletFail("5", "Transaction not found") : deduction(server, t);
		});

		// ---- banners (ApiBanner) and full-screen ads (ApiAds) ----

		server.endpoint("/platform/datacenter.svc/bannernewsbyzoneid", r -> {
			List<JSONObject> banners = server.banners.getOrDefault(r.param("ZoneID"), new ArrayList<JSONObject>());
			return new JSONObject().put("result", "true").put("remark", "")
					.put("data", new JSONObject().put("Item", new JSONArray(banners))).toString();
		});

		server.endpoint("/PlatformAppToolsAPI/API_FullScreenAds/API_FullScreenAds.svc/API_ads_Get_FullScreenAds", r -> {
			if (!server.signedBy(r, "app_id", "hash", "input_uid", "device_id", "user_id", "device_platform", "app_id",
					"ipaddress", "country_code", "unixtime")) {
				return fail("Invalid hash");
			}
			JSONArray data = new JSONArray();
			List<String> ads = server.fullScreenAds.getOrDefault(r.param("app_id"), new ArrayList<String>());
			if (!ads.isEmpty()) {
				JSONObject ad = new JSONObject();
				for (int i = 0; i < ads.size(); i++) {
					ad.put("next_url_" + (i + 1), ads.get(i));
				}
				data.put(ad);
			}
			return ok(ads.isEmpty() ? "No ads" : "", data);
		});

		// ---- registration and password recovery (ApiRegisterAuthen) ----

		server.endpoint(ACCOUNT + "CheckUsername", r -> {
			String name = bare(r.param("Username"));
			return available(name.isEmpty() ? "Username is required"
					: server.accountByName(name) != null ? "Username is already in use" : null, "Username is available");
		});

		server.endpoint(ACCOUNT + "CheckMobileNo", r -> {
			String mobile = String.valueOf(r.param("MobileNo")).trim();
			return available(mobile.isEmpty() ? "Mobile number is required"
					: byMobile(server, mobile) != null ? "Mobile number is already in use" : null,
					"Mobile number is available");
		});

		server.endpoint(ACCOUNT + "NativeRegister", r -> {
			if (!server.signedBy(r, "strAppID", "strHashValue", "strUsername", "strPasswordMD5", "strEmail", "strMobileNo",
					"strChannel", "strCreateIP", "strAppID", "strUnixTime")) {
				return fail("Invalid hash value");
			}
			String refused = refuseNewAccount(server, r);
			if (refused != null) {
				return fail(refused);
			}
			Account account = newAccount(server, r);
			return ok("Registration succeeded", new JSONArray().put(
					new JSONObject().put("uid", account.uid).put("username", account.username)));
		});

		server.endpoint(ACCOUNT + "MobileActiveRequest", r -> {
			if (!server.signedBy(r, "strAppID", "strHashValue", "strUID", "strMobileNo", "strCreateIP", "strAppID",
					"strUnixTime")) {
				return fail("Invalid hash value");
			}
			Account account = server.accounts.get(String.valueOf(r.param("strUID")));
			String mobile = String.valueOf(r.param("strMobileNo")).trim();
			Account holder = byMobile(server, mobile);
			if (account == null || account.guest) {
				return fail("Account not found");
			}
			if (mobile.isEmpty() || holder != null && holder != account) {
				return fail(mobile.isEmpty() ? "Mobile number is required" : "Mobile number is already in use");
			}
			Otp otp = sendOtp(server, "activate", account, mobile);
			return ok("OTP sent", new JSONArray().put(
					new JSONObject().put("uid", account.uid).put("refcode", otp.refCode).put("otp", "")));
		});

		server.endpoint(ACCOUNT + "MobileActiveOTP", r -> {
			if (!server.signedBy(r, "strAppID", "strHashValue", "strUID", "strRefCode", "strOTP", "strUpdateIP",
					"strAppID", "strUnixTime")) {
				return fail("Invalid hash value");
			}
			Otp otp = useOtp(server, "activate", null, r.param("strUID"), null, r.param("strRefCode"), r.param("strOTP"));
			if (otp == null) {
				return fail("Invalid OTP");
			}
			server.accounts.get(otp.uid).mobile = otp.mobile;
			return ok("Mobile number activated", new JSONArray().put(new JSONObject().put("uid", otp.uid)));
		});

		server.endpoint(ACCOUNT + "MobileForgotPassRequest", r -> {
			if (!server.signedBy(r, "strAppID", "strHashValue", "strUsername", "strMobileNo", "strCreateIP", "strAppID",
					"strUnixTime")) {
				return fail("Invalid hash value");
			}
			Account account = passport(server, r.param("strUsername"), r.param("strMobileNo"));
			return account == null ? fail("Username and mobile number do not match")
					: resetRequest(sendOtp(server, "reset", account, account.mobile), account);
		});

		server.endpoint(ACCOUNT + "MobileForgotPassCheck", r -> {
			if (!server.signedBy(r, "strAppID", "strHashValue", "strUsername", "strMobileNo", "strAppID", "strUnixTime")) {
				return fail("Invalid hash value");
			}
			Account account = passport(server, r.param("strUsername"), r.param("strMobileNo"));
			if (account == null) {
				return fail("Username and mobile number do not match");
			}
			Otp pending = null;
			synchronized (server.otps) {
				for (Otp otp : server.otps) {
					pending = !otp.used && otp.purpose.equals("reset") && otp.uid.equals(account.uid) ? otp : pending;
				}
			}
			if (pending == null) {
				return ok("Username and mobile number match", new JSONArray().put(new JSONObject().put("idx", "")
						.put("uid", account.uid).put("username", account.username).put("refcode", "").put("otp", "")
						.put("mobileno", account.mobile)));
			}
			return resetRequest(pending, account);
		});

		server.endpoint(ACCOUNT + "MobileForgotPassReset", r -> {
			if (!server.signedBy(r, "strAppID", "strHashValue", "strIDX", "strUID", "strMobileNo", "strRefCode", "strOTP",
					"strCreateIP", "strAppID", "strUnixTime")) {
				return fail("Invalid hash value");
			}
			Otp otp = useOtp(server, "reset", r.param("strIDX"), r.param("strUID"), r.param("strMobileNo"),
					r.param("strRefCode"), r.param("strOTP"));
			if (otp == null) {
				return fail("Invalid OTP");
			}
			String password = Long.toString(100000000L + random.nextInt(900000000), 36);
			server.accounts.get(otp.uid).password = PlatformServer.md5(password);
			server.sendSms(otp.mobile, "Your new password is " + password);
			return ok("The new password has been sent to your mobile number", new JSONArray());
		});

		// ---- guest promotion (Authen, PromoteID_Login, PromoteID_Merge, RegisterNative) ----

		server.endpoint(PROMOTE + "doGetCheckButton", r -> {
			if (!server.apps.containsKey(String.valueOf(r.param("AppID")))) {
				return fail("Invalid AppID");
			}
			Account guest = server.accounts.get(String.valueOf(r.param("GuestUID")));
			return ok("", new JSONObject().put("isShow", String.valueOf(guest != null && guest.guest)));
		});

		server.endpoint(PROMOTE + "doPostCheckValidBeforeBinding", r -> {
			if (!server.signedBy(r, "strAppID", "strHashValue", "strGuest_uid", "strUsername", "strPasswordMD5", "strEmail",
					"strCreateIP", "strAppID", "strUnixTime")) {
				return fail("Invalid hash value");
			}
			Account guest = server.accounts.get(String.valueOf(r.param("strGuest_uid")));
			Account target = server.accountByName(bare(r.param("strUsername")));
			if (guest == null || !guest.guest) {
				return fail("Guest account not found");
			}
			if (target == null || !target.checkPassword(r.param("strPasswordMD5"))) {
				return fail("Invalid username or password");
			}
			return ok("", new JSONObject().put("isValid", String.valueOf(!target.guest)).put("uid", target.uid));
		});

		server.endpoint(PROMOTE + "doPostBindingID", r -> {
			if (!server.signedBy(r, "strAppID", "strHashValue", "strMerger_uid", "strMerger_username", "strGuest_uid",
					"strGuest_username", "strPasswordMD5", "strCreateIP", "strAppID", "strUnixTime")) {
				return fail("Invalid hash value");
			}
			Account guest = guest(server, r);
			Account target = server.accounts.get(String.valueOf(r.param("strMerger_uid")));
			if (guest == null) {
				return fail("Guest account not found");
			}
			if (target == null || target.guest || !target.username.equalsIgnoreCase(bare(r.param("strMerger_username")))
					|| !target.checkPassword(r.param("strPasswordMD5"))) {
				return fail("Invalid username or password");
			}
			return promoted(server, guest, target, r.param("strAppID"));
		});

		server.endpoint(PROMOTE + "doPostRegisterPromoteID", r -> {
			if (!server.signedBy(r, "strAppID", "strHashValue", "strGuest_uid", "strGuest_username", "strUsername",
					"strPasswordMD5", "strEmail", "strMobileNo", "strChannel", "strCountryCode", "strCreateIP", "strAppID",
					"strUnixTime")) {
				return fail("Invalid hash value");
			}
			Account guest = guest(server, r);
			String refused = guest == null ? "Guest account not found" : refuseNewAccount(server, r);
			return refused != null ? fail(refused) : promoted(server, guest, newAccount(server, r), r.param("strAppID"));
		});
	}

	// ---- wallet answers ----

	private static JSONObject walletOk() throws Exception {
		return new JSONObject().put("resp_code", "0").put("resp_msg", "success");
	}

	private static String walletFail(String code, String message) throws Exception {
		return new JSONObject().put("resp_code", code).put("resp_msg", message).toString();
	}

	private static String deduction(PlatformServer server, Transaction t) throws Exception {
		String time = PlatformServer.now(), charged = PlatformServer.amount(t.amount),
				balance = PlatformServer.amount(t.balance);
		return walletOk().put("transactionID", t.id).put("charged_amt", charged).put("coin_balance", balance)
				.put("unixtimestamp", time).put("reference_id", t.referenceId)
				.put("hash_value", server.sign(t.id, charged, balance, time, t.referenceId, "0", "success",
						server.apps.get(t.appId).secret))
				.toString();
	}

	/** The account a live token belongs to, when the token is good for the app. */
	private static Account owner(PlatformServer server, String token, String appId) {
		Token t = token == null ? null : server.tokens.get(token);
		return t == null || t.appId != null && !t.appId.equals(appId) ? null : server.accountByToken(token);
	}

	// ---- account answers: { response: { result, remark: [ { en, vn } ] }, data } ----

	private static String ok(String remark, Object data) throws Exception {
		return answer("true", remark).put("data", data).toString();
	}

	private static String fail(String remark) throws Exception {
		return answer("false", remark).toString();
	}

	private static JSONObject answer(String result, String remark) throws Exception {
		JSONObject text = new JSONObject().put("en", remark).put("vn", remark);
		return new JSONObject().put("response", new JSONObject().put("result", result).put("remark", new JSONArray().put(text)));
	}

	/** A check answer: isvalid with its message; refusal is null when the name or number is free. */
	private static String available(String refusal, String message) throws Exception {
		JSONObject data = new JSONObject().put("isvalid", String.valueOf(refusal == null))
				.put("message", new JSONArray().put(new JSONObject().put("en", refusal == null ? message : refusal)));
		return ok("", data);
	}

	// ---- accounts ----

	/** A user name without the account-type suffixes the client adds ("@sso" passport, "@gt" guest). */
	private static String bare(String username) {
		return String.valueOf(username).trim().replaceFirst("(?i)(@(sso|gt))+$", "");
	}

	private static Account byMobile(PlatformServer server, String mobile) {
		for (Account account : server.accounts.values()) {
			if (!mobile.isEmpty() && mobile.equals(account.mobile)) {
				return account;
			}
		}
		return null;
	}

	/** The passport account with the name, when the mobile number is its own. */
	private static Account passport(PlatformServer server, String username, String mobile) {
		Account account = server.accountByName(bare(username));
		return account == null || account.guest || account.mobile.isEmpty() || !account.mobile.equals(mobile) ? null
				: account;
	}

	/** Why a new account can't have the name and mobile number asked for; null when it can. */
	private static String refuseNewAccount(PlatformServer server, Request r) throws Exception {
		String name = bare(r.param("strUsername")), mobile = String.valueOf(r.param("strMobileNo")).trim();
		String password = String.valueOf(r.param("strPasswordMD5"));
		return name.isEmpty() ? "Username is required"
				: server.accountByName(name) != null ? "Username is already in use"
						: !password.matches("[0-9a-fA-F]{32}") ? "Invalid password"
								: byMobile(server, mobile) != null ? "Mobile number is already in use" : null;
	}

	/** A passport account as the client asks for it; its password is the MD5 the client sends. */
	private static Account newAccount(PlatformServer server, Request r) throws Exception {
		Account account = server.addAccount(bare(r.param("strUsername")), r.param("strPasswordMD5").toLowerCase());
		account.email = String.valueOf(r.param("strEmail"));
		account.mobile = String.valueOf(r.param("strMobileNo")).trim();
		return account;
	}

	/** The guest account a promotion names, by uid and user name. */
	private static Account guest(PlatformServer server, Request r) throws Exception {
		Account guest = server.accounts.get(String.valueOf(r.param("strGuest_uid")));
		return guest == null || !guest.guest || !bare(guest.username).equalsIgnoreCase(bare(r.param("strGuest_username")))
				? null : guest;
	}

	/** Merges the guest into the passport account (coins, points; the guest and its tokens end) and signs it in. */
	private static String promoted(PlatformServer server, Account guest, Account target, String appId) throws Exception {
		synchronized (server.accounts) {
			if (server.accounts.remove(guest.uid) == null) {
				return fail("Guest account not found");
			}
			target.coins += guest.coins;
			target.points += guest.points;
		}
		server.tokens.values().removeIf(t -> t.uid.equals(guest.uid));
		return ok("Promotion succeeded", new JSONObject().put("code", server.issueCode(target, appId))
				.put("uid", target.uid).put("username", target.username));
	}

	// ---- OTPs ----

	private static Otp sendOtp(PlatformServer server, String purpose, Account account, String mobile) {
		String refCode = Integer.toString(36 * 36 * 36 + random.nextInt(35 * 36 * 36 * 36), 36).toUpperCase();
		Otp otp = new Otp(server.newId(), purpose, account.uid, mobile, refCode, String.format("%06d", random.nextInt(1000000)));
		server.otps.add(otp);
		server.sendSms(mobile, "OTP " + otp.code + " (ref " + refCode + ")");
		return otp;
	}

	/** The unused OTP that matches, now used; null when none does (the given fields that are null are not compared). */
	private static Otp useOtp(PlatformServer server, String purpose, String idx, String uid, String mobile, String refCode,
			String code) {
		synchronized (server.otps) {
			for (Otp otp : server.otps) {
				if (!otp.used && otp.purpose.equals(purpose) && otp.uid.equals(uid) && otp.refCode.equalsIgnoreCase(refCode)
						&& (idx == null || otp.idx.equals(idx)) && (mobile == null || otp.mobile.equals(mobile))) {
					otp.used = otp.code.equals(code);
					return otp.used ? otp : null;
				}
			}
		}
		return null;
	}

	private static String resetRequest(Otp otp, Account account) throws Exception {
		return ok("OTP sent", new JSONArray().put(new JSONObject().put("idx", otp.idx).put("uid", account.uid)
				.put("username", account.username).put("refcode", otp.refCode).put("otp", "").put("mobileno", otp.mobile)));
	}
}
