/*
 * Static helpers for the payment code: error logging, device ID lookup, a timestamp, fixed
 * four-decimal number formatting and lowercase-hex MD5 digests. getHashFromArrayList and
 * LocalPayment's result check both rely on MD5 and decimalFormat producing exactly the same text
 * every time.
 */
package com.rentano;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class Utilities {
    public static Boolean isDeveloper = false;

    // Log as error
    static void Log(String tag, String msg) {
        Log.e(tag, msg);
    }

    // Get Android device ID
    static String getDeviceID(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    // Get Timestamp
    static String getTimestamp() {
        // Whole seconds since the epoch, minus 60. For example, 125999 ms becomes 125 s, which
        // becomes 65.
        return Long.toString((System.currentTimeMillis() / 1000L) - 60);
    }

    // Get Hash from arraylist
    static String getHashFromArrayList(List<String> t) {
        // Joins the entries with "|" before hashing, e.g. ["a","b"] hashes "a|b".
        return MD5(TextUtils.join("|", t));
    }

    // Decimal Format
    static String decimalFormat(Float d) {
        final char decimalSeperator = '.';
        final char groupingSeperator = ',';

        // The separators are forced, so the output always uses '.' whatever the default locale
        // would give.
        DecimalFormatSymbols fixSymbols = new DecimalFormatSymbols(Locale.getDefault());
        fixSymbols.setDecimalSeparator(decimalSeperator);
        fixSymbols.setGroupingSeparator(groupingSeperator);

        DecimalFormat decimalFormat;
        // Grouping is switched off below, so the pattern only fixes four fraction digits: 1234.5f
        // formats as "1234.5000".
        decimalFormat = new DecimalFormat("#,###,##0.0000", fixSymbols);
        decimalFormat.setGroupingUsed(false);

        return decimalFormat.format(d);
    }

    // MD5 MessageDigest
    static String MD5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            digest.update(s.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Each byte becomes two hex digits, high nibble first. Byte 0xAB gives 'a' then
                // 'b', so the 16-byte digest yields 32 lowercase characters.
                sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(a[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers receive null.
        return null;
    }
}
