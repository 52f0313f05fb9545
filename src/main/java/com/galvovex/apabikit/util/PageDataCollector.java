package com.galvovex.apabikit.util;

import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按页码汇总当前文档的阅读数据（笔记、高亮、下划线、删除线，可选书签）
 */
public class PageDataCollector {

	public HashMap<Integer, ArrayList<BaseData>> collectDataMap(boolean withBookmarks) {
		HashMap<Integer, ArrayList<BaseData>> map = new HashMap<Integer, ArrayList<BaseData>>();
		ReadingDataAccessor accessor = ReadingDataAccessor.getInstance();
		addAll(map, accessor.getNotes());
		addAll(map, accessor.getHighlights());
		addAll(map, accessor.getUnderLines());
		addAll(map, accessor.getDeleteLines());
		if (withBookmarks)
			addAll(map, accessor.getBookmarks());
		return map;
	}

	private void addAll(HashMap<Integer, ArrayList<BaseData>> map, ArrayList list) {
		for (Object obj : list) {
			BaseData data = (BaseData) obj;
			Integer page = Integer.valueOf(data.getPageNo());
			ArrayList<BaseData> items = map.get(page);
			if (items == null) {
				items = new ArrayList<BaseData>();
				map.put(page, items);
			}
			items.add(data);
		}
	}
}
