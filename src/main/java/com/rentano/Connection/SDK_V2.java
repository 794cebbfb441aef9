/*
 * Builds signed request URLs for the endpoints in APIList but makes no network call itself; the
 * caller fetches the returned string. Each request method joins its values with "|", appends
 * APP_SECRET last, and hashes the result with MD5 to get hash_value. It then formats the same
 * values into the matching template. The app id, secret and optional token are fixed per instance
 * and shared by every request.
 */
package com.rentano.Connection;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SDK_V2 {
	final String TOKEN;
	final String APP_ID;
	final String APP_SECRET;
	
	public SDK_V2(String APP_ID, String APP_SECRET, String TOKEN){
		this.TOKEN = TOKEN;
		this.APP_ID = APP_ID;
		this.APP_SECRET = APP_SECRET;
	}
	
	/**
	 * TOKEN stays null here, and RequestDeductCoin concatenates and formats TOKEN, which then
	 * becomes the text "null" in both the hash input and the URL.
	 */
	public SDK_V2(String APP_ID, String APP_SECRET){
		TOKEN = null;
		this.APP_ID = APP_ID;
		this.APP_SECRET = APP_SECRET;
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of s, or an empty string if
	 * the MD5 algorithm is unavailable.
	 */
	public final static String MD5(String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance(MD5);
	        digest.update(s.getBytes(StandardCharsets.UTF_8));
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            // Masking with 0xFF maps a negative byte to 0-255, so byte -1 gives "ff" rather
	            // than "ffffffff". The loop below left-pads single digits, so 0x0A becomes "0a"
	            // and every byte adds exactly two characters.
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }

	        return hexString.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	public final static String UNIX_TIMESTAMP(){
		// Integer division drops the milliseconds, so 1700000000999 ms gives "1700000000".
		return Long.toString(System.currentTimeMillis()/1000);
	}
	
	public String RequestPricePlan() {
		final String PAYMENT_CODE = "GGCOIN";
        final String UNIX_TIMESTAMP = UNIX_TIMESTAMP();
        // The timestamp is read once and reused in both the hash input and the URL, so the two
        // always carry the same value.
        final String HASH = MD5(APP_ID+"|"+PAYMENT_CODE+"|"+UNIX_TIMESTAMP+"|"+APP_SECRET);
        String url = String.format(APIList.SDK_V2_GET_PRICE_PLAN, APP_ID, PAYMENT_CODE, UNIX_TIMESTAMP, HASH);
        return url;
    }
	
	public String RequestDeductCoin(String IP_ADDRESS, String COIN_AMOUNT_EXTERN, String GAME_AMOUNT_EXTERN, String GAME_CURRENCY_EXTERN, String OTHER_EXTERN, String REF_EXTERN) {
		final String IPADDR = IP_ADDRESS;
		final String UNIX_TIMESTAMP = UNIX_TIMESTAMP();
        // A null reference gets a fresh random UUID, so each such call has a distinct reference.
        // An empty reference is kept as is, whereas OTHER turns both null and empty into "".
        final String REF_ID = (REF_EXTERN!=null)?REF_EXTERN:UUID.randomUUID().toString();
        final String COIN_AMOUNT = COIN_AMOUNT_EXTERN;
        final String GAME_AMOUNT = GAME_AMOUNT_EXTERN;
        final String GAME_CURRENCY = GAME_CURRENCY_EXTERN;
        final String OTHER = (OTHER_EXTERN!=null&&!OTHER_EXTERN.isEmpty())?OTHER_EXTERN:"";
        // The hash is computed over the raw REF_ID and OTHER, while the URL below percent-encodes
        // just those two with Uri.encode. The amounts, currency and IP address go into the URL
        // unencoded.
        final String HASH = MD5(TOKEN+"|"+APP_ID+"|"+REF_ID+"|"+COIN_AMOUNT+"|"+GAME_AMOUNT+"|"+GAME_CURRENCY+"|"+OTHER+"|"+UNIX_TIMESTAMP+"|"+IPADDR+"|"+APP_SECRET);
        String url = String.format(APIList.SDK_V2_DEDUCT_COIN, TOKEN, APP_ID, Uri.encode(REF_ID), COIN_AMOUNT, GAME_AMOUNT, GAME_CURRENCY, Uri.encode(OTHER), UNIX_TIMESTAMP, IPADDR, HASH);
        return url;
    }
	
	/**
	 * Unlike the other builders, this method takes the timestamp from the caller instead of
	 * reading the clock.
	 */
	public String RequestConfirmDeductCoinResult(String TRANSACTION_ID, String UNIX_TIMESTAMP) {
        final String HASH = MD5(APP_ID+"|"+TRANSACTION_ID+"|"+UNIX_TIMESTAMP+"|"+APP_SECRET);
        String url = String.format(APIList.SDK_V2_GET_DEDUCT_COIN_RESULT, APP_ID, TRANSACTION_ID, UNIX_TIMESTAMP, HASH);
        return url;
    }

	public String RequestTransactionID(String REF_EXTERN, String OTHER_EXTERN, String IP_ADDRESS) {
	    final String UNIX_TIMESTAMP = UNIX_TIMESTAMP();
	    // Same reference and OTHER defaulting as in RequestDeductCoin. A caller that needs to
	    // match this request later must pass its own reference, because a generated UUID is not
	    // returned.
	    final String REF_ID = (REF_EXTERN!=null)?REF_EXTERN:UUID.randomUUID().toString();
	    final String OTHER = (OTHER_EXTERN!=null&&!OTHER_EXTERN.isEmpty())?OTHER_EXTERN:"";
	    final String HASH = MD5(APP_ID+"|"+REF_ID+"|"+OTHER+"|"+UNIX_TIMESTAMP+"|"+IP_ADDRESS+"|"+APP_SECRET);
        String url = String.format(APIList.SDK_V2_REQUEST_TRANSACTION_ID, APP_ID, Uri.encode(REF_ID), Uri.encode(OTHER), UNIX_TIMESTAMP, IP_ADDRESS, HASH);
        return url;
    }
	
	public String RequestDLP(String TRANS_ID) {
        final String UNIX_TIMESTAMP = UNIX_TIMESTAMP();
        final String HASH = MD5(APP_ID+"|"+TRANS_ID+"|"+UNIX_TIMESTAMP+"|"+APP_SECRET);
        String url = String.format(APIList.SDK_V2_REQUEST_DLP, APP_ID, TRANS_ID, UNIX_TIMESTAMP, HASH);
        return url;
	}
	
	public String RequestPaymentResult(String TRANS_ID) {
        final String UNIX_TIMESTAMP = UNIX_TIMESTAMP();
        // The hash input is identical to RequestDLP's; only the template differs.
        final String HASH = MD5(APP_ID+"|"+TRANS_ID+"|"+UNIX_TIMESTAMP+"|"+APP_SECRET);
        String url = String.format(APIList.SDK_V2_REQUEST_PAYMENT_RESULT, APP_ID, TRANS_ID, UNIX_TIMESTAMP, HASH);
        return url;
	}
}
