/*
 * Part of the platform stand-in server (see PlatformServer): the payment and wallet APIs that the coin
 * payment screens (com.rentano) call: token validation, price plans, coin deduction and its result, and
 * the local-payment transaction id and result.
 */
package standin;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.PlatformServer.Account;
import standin.PlatformServer.App;
import standin.PlatformServer.Request;
import standin.PlatformServer.Transaction;

class PaymentEndpoints {

	private static final String SDKV2 = "/payment_gateway/sdkv2/";

	static void register(final PlatformServer server) {
		server.endpoint("/platform/DataCenter.svc/Validate_TOKEN", r -> {
			App app = server.apps.get(String.valueOf(r.param("app_id")));
			Account account = server.accountByToken(r.param("token"));
			JSONObject response = new JSONObject().put("result", app == null ? "false" : "true")
					.put("remark", app == null ? "Invalid app_id" : account == null ? "Invalid token" : "");
			return new JSONObject().put("response", response)
					.put("data", new JSONObject().put("isvalid", account != null ? "true" : "false")).toString();
		});

		server.endpoint(SDKV2 + "getpriceplan.ashx", r -> {
			String refused = check(server, r, "app_id", "payment_code", "unixtimestamp");
			if (refused != null) {
				return refused;
			}
			List<JSONObject> plans = server.pricePlans.getOrDefault(r.param("app_id"), new ArrayList<JSONObject>());
			return ok("").put("data", new JSONArray(plans)).toString();
		});

		server.endpoint(SDKV2 + "deductcoin/deductcoinapi.ashx", r -> {
			String refused = check(server, r, "token", "app_id", "reference_id", "charge_amount", "game_money_amount",
					"game_currency", "other", "unixtimestamp", "ipaddress");
			if (refused != null) {
				return refused;
			}
			Account account = server.accountByToken(r.param("token"));
			if (account == null) {
				return fail("Invalid token");
			}
			double charge = Double.parseDouble(r.param("charge_amount").replace(",", ""));
			if (charge > account.coins) {
				return fail("Coin balance is not enough");
			}
			account.coins -= (long) charge;
			Transaction t = new Transaction(server.newId());
			t.appId = r.param("app_id");
			t.referenceId = r.param("reference_id");
			t.other = r.param("other");
			t.amount = charge;
			t.gameAmount = Double.parseDouble(r.param("game_money_amount").replace(",", ""));
			t.gameCurrency = r.param("game_currency");
			t.balance = account.coins;
			t.paid = true;
			server.transactions.put(t.id, t);
			return deduction(server, t);
		});

		server.endpoint(SDKV2 + "deductcoin/getdeductresultAPI.ashx", r -> {
			String refused = check(server, r, "app_id", "transaction_id", "unixtimestamp");
			if (refused != null) {
				return refused;
			}
			Transaction t = server.transactions.get(String.valueOf(r.param("transaction_id")));
			return t == null ? fail("Transaction not found") : deduction(server, t);
		});

		server.endpoint(SDKV2 + "PaymentService/RequestDLPtransactionID.ashx", r -> {
			String refused = check(server, r, "app_id", "reference_id", "other", "unixtimestamp", "ipaddress");
			if (refused != null) {
				return refused;
			}
			Transaction t = new Transaction(server.newId());
			t.appId = r.param("app_id");
			t.referenceId = r.param("reference_id");
			t.other = r.param("other");
			server.transactions.put(t.id, t);
			return ok("").put("data", new JSONObject().put("transaction_id", t.id)).toString();
		});

		server.endpoint(SDKV2 + "PaymentService/RequestDLPResult.ashx", r -> {
			String refused = check(server, r, "app_id", "transaction_id", "unixtimestamp");
			if (refused != null) {
				return refused;
			}
			Transaction t = server.transactions.get(String.valueOf(r.param("transaction_id")));
			if (t == null || !t.paid) {
				return fail("Payment is not completed");
			}
			String secret = server.apps.get(t.appId).secret;
			String time = PlatformServer.now();
			String price = PlatformServer.amount(t.amount), coins = PlatformServer.amount(t.coins),
					game = PlatformServer.amount(t.gameAmount);
			JSONObject data = new JSONObject().put("transaction_id", t.id).put("reference_id", t.referenceId)
					.put("payment_code", t.paymentCode).put("price", price).put("currency", t.currency)
					.put("ggcoin_amount", coins).put("game_money_amount", game).put("game_currency", t.gameCurrency)
					.put("other", t.other).put("unixtimestamp", time)
					.put("hash_value", server.sign("true", "success", t.id, t.referenceId, t.paymentCode, hashed(price),
							t.currency, hashed(coins), hashed(game), t.gameCurrency, t.other, time, secret));
			return ok("success").put("data", new JSONArray().put(data)).toString();
		});
	}

	private static String deduction(PlatformServer server, Transaction t) throws Exception {
		String secret = server.apps.get(t.appId).secret;
		String time = PlatformServer.now();
		String charged = PlatformServer.amount(t.amount), balance = PlatformServer.amount(t.balance),
				game = PlatformServer.amount(t.gameAmount);
		JSONObject data = new JSONObject().put("transaction_id", t.id).put("reference_id", t.referenceId)
				.put("charged_amount", charged).put("coin_balance", balance).put("game_money_amount", game)
				.put("game_currency", t.gameCurrency).put("other", t.other).put("unixtimestamp", time)
				.put("hash_value", server.sign(t.id, t.referenceId, hashed(charged), hashed(balance), hashed(game),
						t.gameCurrency, t.other, time, "true", "success", secret));
		return ok("success").put("data", new JSONArray().put(data)).toString();
	}

	/** An amount as the screens hash it: one that holds a "." is read as a float and printed with four decimals. */
	private static String hashed(String amount) {
		return amount.contains(".")
				? new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(Float.parseFloat(amount))
				: amount;
	}

	/** Checks hash_value against the named parameters and the app's secret; null when it holds. */
	private static String check(PlatformServer server, Request r, String... names) throws Exception {
		if (server.apps.get(String.valueOf(r.param("app_id"))) == null) {
			return fail("Invalid app_id");
		}
		return server.signedBy(r, "app_id", "hash_value", names) ? null : fail("Invalid hash_value");
	}

	private static JSONObject ok(String remark) throws Exception {
		return new JSONObject().put("result", "true").put("remark", remark);
	}

	private static String fail(String remark) throws Exception {
		return new JSONObject().put("result", "false").put("remark", remark).toString();
	}
}
