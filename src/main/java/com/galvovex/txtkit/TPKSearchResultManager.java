package com.galvovex.txtkit;

import java.util.ArrayList;

public class TPKSearchResultManager {
	
	
	/**
     * 
     * SearchResult 列表
     */
	public ArrayList resultList = new ArrayList();

	/**
     * 添加一条SearchResult 到SearchResult 列表尾次。
     *
     * @param param
     *            该SearchResult。
     * 
     */
	private void addResult(TPKSearchResult param) {
		// Appends the reference as given, with no copy and no duplicate check.
		resultList.add(param);
	}
}
