/*
 * Both methods run AES/ECB/PKCS5Padding through one helper. Any failure, such as a key length AES
 * does not accept or bad padding on decrypt, prints the stack trace and returns null, so callers
 * must check the result for null.
 */
package com.welmerex.kcool.push;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * TCP推送报文AES加解密（AES/ECB/PKCS5Padding），出错返回null
 */
public class KAesUtil {

	public static byte[] encrypt(byte[] key, byte[] data) {
		return doFinal(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) {
		return doFinal(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] doFinal(int mode, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
