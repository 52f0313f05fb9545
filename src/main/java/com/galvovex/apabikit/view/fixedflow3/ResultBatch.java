package com.galvovex.apabikit.view.fixedflow3;

import java.util.ArrayList;

/**
 * Holds all hits found on one searched page, in the order the document returned them.
 */
class ResultBatch {
	final FixedflowSearcher owner ;
	public int pageNo = 0 ;              // the page number on which thes result lie
	public ArrayList results = null ;    // ensemble of results from this resultset
	
	ResultBatch(FixedflowSearcher owner, int pageNo, ArrayList results)
	{
		this.owner = owner ;
		this.pageNo = 0 ;
		this.results = null ;
		this.pageNo = pageNo ;
		this.results = results ;
	}
	
}
