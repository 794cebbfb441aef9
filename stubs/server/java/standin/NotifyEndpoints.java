/*
 * Part of the platform stand-in server (see PlatformServer): the game's purchase notify server, which
 * WYDGGPurchase posts Google Play purchases to (form fields purchaseData, [missOrder=1,] signData) and
 * failed payments to (failCode, playerId, serverId). A purchase signed the way the billing stand-in
 * signs it (BillingServiceStandIn.sign) is accepted with {"code":"200"} and recorded; any other is
 * refused. The host can take the server down for a number of posts, which then fail.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import com.android.vending.billing.BillingServiceStandIn;

public class NotifyEndpoints {

	public static final String PATH = "/gp/notify";

	/** The purchase data of the purchases accepted, oldest first. */
	public static final List<String> purchases = Collections.synchronizedList(new ArrayList<String>());

	/** How many of the next posts fail, the server being down for them. */
	public static final AtomicInteger downFor = new AtomicInteger();

	static void register(PlatformServer server) {
		purchases.clear();
		downFor.set(0);
		server.endpoint(PATH, r -> {
			if (downFor.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				throw new IllegalStateException("notify server is down");
			}
			if (r.param("failCode") != null) {
				return code("200");
			}
			String data = r.param("purchaseData"), sign = r.param("signData");
			if (data == null || sign == null || !BillingServiceStandIn.sign(data).equals(sign)) {
				return code("403");
			}
			purchases.add(data);
			return code("200");
		});
	}

	private static String code(String code) throws Exception {
		return new JSONObject().put("code", code).toString();
	}
}
