package com.galvovex.apabikit.domain.doc.d.b;

/**
 * 按内容判断字符集：合法的 UTF-8 序列为 UTF-8，否则为 GBK
 */
public class CharsetMatcher {

	public int match(byte[] data) {
		CharsetRegistry registry = CharsetRegistry.getInstance();
		return registry.getCharsetId(isUtf8(data) ? "UTF-8" : "GBK");
	}

	public String toCharsetName(int id) {
		return CharsetRegistry.getInstance().getCharsetName(id);
	}

	// 开头和末尾被截断的多字节字符不算错误（检测从 BOM 探测后的位置读起）
	private boolean isUtf8(byte[] data) {
		int i = 0;
		while (i < data.length && i < 3 && (data[i] & 0xc0) == 0x80) {
			i++;
		}
		while (i < data.length) {
			int b = data[i] & 0xff;
			int follow = b < 0x80 ? 0 : (b >= 0xc2 && b <= 0xdf) ? 1 : (b >= 0xe0 && b <= 0xef) ? 2
					: (b >= 0xf0 && b <= 0xf4) ? 3 : -1;
			if (follow < 0) {
				return false;
			}
			for (int j = 1; j <= follow && i + j < data.length; j++) {
				if ((data[i + j] & 0xc0) != 0x80) {
					return false;
				}
			}
			i += follow + 1;
		}
		return true;
	}
}
