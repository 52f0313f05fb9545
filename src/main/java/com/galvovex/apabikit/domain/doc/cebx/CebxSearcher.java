/*
 * Searches text one page at a time in a CEBXDocWrapper, holding PageView.LOCK during each search
 * so that it does not overlap with page box lookups. close clears the search results kept by the
 * wrapper.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import com.galvovex.apabikit.domain.doc.DocSearcher;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonSearchOption;

import java.util.ArrayList;

public class CebxSearcher implements DocSearcher {
	private CEBXDocWrapper docWrapper;

	public CebxSearcher(CEBXDocWrapper doc) {
		this.docWrapper = null;
		this.docWrapper = doc;
	}

	@Override
	public ArrayList search(int pageIndex,
			CommonSearchOption searchOption) {
		synchronized (PageView.LOCK) {
			return this.docWrapper.FindTextInPage(pageIndex, searchOption);
		}
	}

	@Override
	public void close() {
		// Unlike search, this call does not take PageView.LOCK.
		this.docWrapper.ClearSearchResult();
	}

	@Override
	public int getResultCount() {
		return this.docWrapper.GetPageCount();
	}
}
