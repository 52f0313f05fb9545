/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters; if hashing throws, the
 * input string is returned unchanged.
 */
package com.welmerex.kcool.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 32位小写MD5
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and using %02x turns each byte into exactly two digits, e.g.
				// 0x0a becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return str;
		}
	}
}
