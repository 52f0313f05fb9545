package com.galvovex.apabikit.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 把任意字符串（如字体文件路径）编码为固定的字体名：UTF-8 的 MD5 十六进制串；失败时返回 ""
 */
public class StringEncoder {

	public String encode(String text) {
		if (text == null || text.length() == 0)
			return "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return HexUtil.toHex(md.digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
