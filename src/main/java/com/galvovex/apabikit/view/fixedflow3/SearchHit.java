package com.galvovex.apabikit.view.fixedflow3;

import com.galvovex.commondef.CommonSearchResult;

/**
 * Pairs one search result with the page it was found on.
 */
public class SearchHit {

	public CommonSearchResult result = null ;  // the search result
	public int page = 0 ;   // page number to be viewed with this result 
	
	SearchHit()
	{
		result = null ;
		page = 0 ;
	}
	
	SearchHit(CommonSearchResult searchResult, int pageNo)
	{
		result = searchResult ;
		page = pageNo ;
	}
}
