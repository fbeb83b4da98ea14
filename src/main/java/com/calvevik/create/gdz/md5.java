/*
 * Digests the string's UTF-8 bytes, so the same text always gives the same 32 hex digits; either
 * checked exception is rethrown unchecked.
 */
package com.calvevik.create.gdz;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <code>md5</code> возвращает MD5 строки в виде шестнадцатеричного текста (строчные буквы).
 */
public class md5 {

	public static String encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a signed byte such as -1 into 255, which prints as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
