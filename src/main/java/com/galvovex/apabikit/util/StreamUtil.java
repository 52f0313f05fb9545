package com.galvovex.apabikit.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public class StreamUtil {

	// 读完整个流，不关闭流
	public static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int r;
		while ((r = input.read(buf)) > 0) {
			out.write(buf, 0, r);
		}
		return out.toByteArray();
	}
}
