/*
 * Encrypts and decrypts text with Triple DES in ECB mode and PKCS5 padding, building a fresh
 * cipher for every call so that no cipher state is shared between threads. Encryption turns UTF-8
 * text into cipher bytes and then into Base64, and decryption reverses those steps. A wrong key or
 * corrupted text makes doFinal or the Base64 decode throw, and the exception passes to the caller.
 */
package com.drabevex.utility;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES with a 24-character key. The cipher text is single-line Base64, so it survives the
 * text round trip of GetCacheDir.
 */
public class Encrytor {

	private static Cipher cipher(String key, int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// DESedeKeySpec needs at least 24 bytes of the key's UTF-8 form and uses only the first
		// 24. A shorter key throws InvalidKeyException.
		cipher.init(mode, factory.generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}

	public static String encrypt(String key, String plainText) throws Exception {
		byte[] data = cipher(key, Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String cipherText) throws Exception {
		// Trimming first lets text carrying a trailing newline, as from a file, still decode.
		byte[] data = cipher(key, Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText.trim(), Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}
}
