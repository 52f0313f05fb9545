package com.galvovex.apabikit.domain.doc.d.b;

/**
 * 字符集名称与编号的对照，未知名称或编号按 GBK（0）处理
 */
public class CharsetRegistry {
	private static final String[] NAMES = {"GBK", "UTF-8", "UTF-16LE", "UTF-16BE", "BIG5"};
	private static CharsetRegistry instance = null;

	public static synchronized CharsetRegistry getInstance() {
		if (instance == null) {
			instance = new CharsetRegistry();
		}
		return instance;
	}

	public int getCharsetId(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return 0;
	}

	public String getCharsetName(int id) {
		return (id >= 0 && id < NAMES.length) ? NAMES[id] : NAMES[0];
	}
}
