/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding under a fixed key and returns the
 * ciphertext as single-line Base64.
 */
package com.welmerex.kcool.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字符串AES加密（AES/ECB/PKCS5Padding，结果Base64）
 */
public class AesSecret {

	private static final String KEY = "YOUR_AES_KEY_16B";

	public String encrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
			return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including a null content, yields null instead of an exception, so
			// callers must check for null.
			return null;
		}
	}
}
