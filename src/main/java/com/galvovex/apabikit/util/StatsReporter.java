package com.galvovex.apabikit.util;

/**
 * 记录阅读数据保存的耗时
 */
public class StatsReporter {
	private static StatsReporter instance;
	private long saveStart;

	public static synchronized StatsReporter getInstance() {
		if (instance == null)
			instance = new StatsReporter();
		return instance;
	}

	public void reportSaveStart() {
		saveStart = System.currentTimeMillis();
	}

	public void reportSave(String what) {
		AppLog.info("Stats", what, (System.currentTimeMillis() - saveStart) + "ms");
	}
}
