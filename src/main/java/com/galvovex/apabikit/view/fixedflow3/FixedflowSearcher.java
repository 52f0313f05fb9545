package com.galvovex.apabikit.view.fixedflow3;

import com.galvovex.apabikit.domain.doc.DocSearcher;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

/**
 * Pages through search hits over a page range, one page at a time. Each page's hits are buffered
 * as a ResultBatch, and batchIndex/resultIndex address the current hit within those batches.
 */
public class FixedflowSearcher {
	private boolean verbose = false ;
	private CommonSearchOption searchOption = null ;
	private ArrayList results = new ArrayList() ;  // batches of search results, one per searched page
	private int batchIndex = 0 ; // current batch
	private int resultIndex = 0 ;  // the single result in a batch
	private DocSearcher document = null ;
	private boolean searchEnded = false ;
	private SearchCursor cursor = null ;
	private boolean finished = false ;     // set to true when "first" is called ; reset to false when "start" is called
	
	public FixedflowSearcher(DocSearcher doc)
	{
		document = doc ;
	}
	
	/**
	 * @param oldResults  list of CommonSearchResult instance <br>
	 */
	private ArrayList copyResults(ArrayList oldResults)
	{
		// Builds a new list holding the same result objects, so the stored batch does not share
		// the list the document returned. Any element that is not a CommonSearchResult throws
		// ClassCastException here.
		ArrayList newResults = new ArrayList();
		int count = oldResults.size() ;
		for (int i = 0; i < count; i++) {
			newResults.add( (CommonSearchResult)oldResults.get(i) ) ;
		}

		return newResults ;
	}
	
	/**
	 * @return  <br>
	 *   true : new search is successful<br>
	 *   false : search cann't go on, there is no document or no more results
	 */
	private boolean runSearch(CommonSearchOption option)
	{
		boolean ret = true ;
		// There is no cursor until start is called, so searching before that returns false without
		// setting searchEnded.
		if ((document == null) || (cursor == null))
		{
			ret = false ;
		}
		else
		{
			if (verbose)
				AppLog.error("Searching", "is searching " + option.pattern) ;
			ret = searchKernel(option) ;
			if (!ret)
				searchEnded = true ;
		}
		return ret ;
	}

	private void logRects(ArrayList results)
	{
		int ret = results.size() ;
		for (int i = 0; i < ret; i++) {
			CommonSearchResult res = (CommonSearchResult) results.get(i);
			for (int j = 0; j < res.rects.size(); j++) {
				CommonRect rect = (CommonRect) res.rects.get(j);
				AppLog.info("Rect", Integer.toString((int) rect.left) + " "
						+ Integer.toString((int) rect.top) + " "
						+ Integer.toString((int) rect.right) + " "
						+ Integer.toString((int) rect.bottom));
			}
		}
	}
	
	/**
	 * logs the size of the repeated tail, only if the whole compared tail is repeated
	 */
	private void countRepeatedTail(ArrayList newbie)
	{
		if ( (this.results == null) || this.results.isEmpty() )
			return ;   // nothing to compare
		// Compares against the last stored batch, because callers run this before the new batch is
		// appended.
		ResultBatch batch = (ResultBatch)results.get(results.size() - 1) ;
		ArrayList pastResults = batch.results ;   // list of searchresult instances
		int num = pastResults.size() < newbie.size() ? pastResults.size() : newbie.size() ;
		
		int repeated = 0;
		int beginIndex_1 = pastResults.size() ;
		int beginIndex_2 = newbie.size() ;
		
		for (int i = 0; i < num; i++) {
			// Compares by object identity, walking back from the end of both lists. E.g. stored
			// [a,b,c] and new [b,c] log 2, while new [x,c] logs nothing.
			if (pastResults.get(beginIndex_1 - 1 - i) != newbie.get(beginIndex_2 - 1 - i)) {
				return ;
			}
			repeated++ ;
		}
		
		AppLog.error("FixedflowSearcher", "Repeated num : " + Integer.toString(repeated) ) ;
		return ;
	}
	
	/**
	 * perform the pure logic of page turning for search
	 */
	private boolean searchKernel(CommonSearchOption option)
	{
		// Pages whose search returns null or an empty list are skipped. The first page that returns hits becomes
		// one batch and ends the call. Returns false only once the cursor has wrapped back to its
		// start page.
		int page = cursor.getCurrent() ;
		boolean ret = true ;
			
		while (!cursor.isDone()) {
			// 利用单页文档的search函数
			ArrayList searchRets = document.search(page, option) ;

			if (searchRets == null || searchRets.isEmpty()) {
				cursor.advance() ;
				page = cursor.getCurrent() ;
				continue ;
			}
			if (verbose)
				AppLog.debug("Num of result", Integer.toString(searchRets.size()));

			if (verbose) {
				countRepeatedTail(searchRets) ;
				logRects(searchRets);
			}

			ResultBatch batch = new ResultBatch(this,
					 page,
					copyResults(searchRets)
			) ;
			
			// The document is closed only after the hits are copied. The cursor moves past this
			// page before the batch is stored, so getCurrentPage already reports the next page.
			document.close() ;
			cursor.advance() ;
			// assign the searchRet to results, at last
			results.add(batch) ;
			return ret ;
		}
		
		// search is over
		ret = false ;
		return ret ;
	}
	
	private ResultBatch currentBatch()
	{
		// Returns null when batchIndex lies outside the buffered batches.
		ResultBatch batch = null ;
		if (results != null)
		{
			if ((batchIndex >= 0) && (batchIndex < results.size()))
			{
				batch = (ResultBatch)results.get(batchIndex) ;
			}
		}
		
		return batch ;
	}
	
	private boolean isIndexValid()
	{
		boolean ret = true ;
		// With no list, only the initial 0/0 indices count as valid. Otherwise both indices must
		// address an existing hit.
		if (results == null)
		{
			if ((batchIndex != 0) || (resultIndex != 0))
			{
				ret = false ;				
			}
		}
		else  // result is not null
		{
			if ((batchIndex >= 0) && (batchIndex < results.size()))  // good for getting the batch
			{
				ResultBatch batch = (ResultBatch)results.get(batchIndex) ;
				if ((resultIndex >= 0) && (resultIndex < batch.results.size()))  // good for getting the result
				{
					; // result is good
				}
				else
					ret = false ;
			}
			else
			{
				ret = false ;
			}
		}
		
		return ret ;
	}

	private boolean isBatchIndexValid()
	{
		// Same check as isIndexValid, but resultIndex is ignored.
		boolean ret = true ;
		if (results == null)
		{
			if (batchIndex != 0)
			{
				ret = false ;				
			}
		}
		else  // result is not null
		{
			if ((batchIndex >= 0) && (batchIndex < results.size()))  // good for getting the batch
			{
				ret = true ;
			}
			else
			{
				ret = false ;
			}
		}
		
		return ret ;		
	}
	
	/**
	 * Runs the first search if no result has been loaded yet.
	 * @return false if there are still no results after searching
	 */
	private boolean ensureLoaded()
	{
		boolean ret = true ;
		
		// Only a call on an empty buffer searches; later calls just report that hits exist.
		if (results.isEmpty())  // need to init
		{
			if (searchOption == null)
			{
				AppLog.error("FixedflowSearcher", "not inited!") ;
			}
			else
			{
				if (!runSearch(searchOption))   // search failed
					searchEnded = true ;
				if (results.isEmpty())
					ret = false ;
			}
		}
		
		return ret ;
	}
	
	/** flip the index forward 
	 * @param forceUpdate if true, update the index and peek the next result<br>
	 * else, just peek what it will be like with no realy index updating.
	 */
	private SearchHit advanceNext(boolean forceUpdate)
	{
		SearchHit hit = null ;
		// canAdvance may run a search and append a batch, so even a peek with forceUpdate false
		// can grow the buffer.
		if (!canAdvance())
		{
			hit = null ;
		}
		else
		{
			ResultBatch thisBatch = (ResultBatch)results.get(batchIndex) ;
			
			if (resultIndex < thisBatch.results.size() - 1)  // can go on in this batch
			{
				int newResultIndex = resultIndex + 1 ;
				if (forceUpdate  )  // commit the new index
				{
					resultIndex = newResultIndex ;
				}
				hit = new SearchHit(
						(CommonSearchResult)thisBatch.results.get(newResultIndex),
						thisBatch.pageNo
						) ;
			}
			else  // go to the next batch
			{
				int newBatchIndex = batchIndex + 1 ;
				// The next batch is entered at its first hit, so any batch reached here needs at
				// least one hit.
				ResultBatch nextBatch = (ResultBatch)results.get(newBatchIndex) ;
				if (forceUpdate  )  // commit the new indices
				{
					batchIndex = newBatchIndex ;
					resultIndex = 0 ;
				}
				hit = new SearchHit(
						(CommonSearchResult)nextBatch.results.get(0),
						nextBatch.pageNo
						) ;
			}
		}
		
		return hit ;
	}
	
	/**
	 * get the desired {@link CommonSearchResult} and its page number as a {@link SearchHit}
	 * @param newBatchIndex
	 * @param newResultIndex
	 * @return null if either index is out of range
	 */
	private SearchHit resolveHit(int newBatchIndex, int newResultIndex)
	{
		SearchHit hit = null ;
			
		if ((newBatchIndex >= 0) && (newBatchIndex < results.size()))
		{
			ResultBatch batch = (ResultBatch)results.get(newBatchIndex) ;
			if ((newResultIndex >= 0) && (newResultIndex < batch.results.size()))
			{
				hit = new SearchHit(
						(CommonSearchResult)batch.results.get(newResultIndex),
						batch.pageNo
						) ;
			}
		}
		
		return hit ;
	}
	
	// /////////////////////////////////////////////////////////////////
	// API: public
	// availability check
	public boolean isUnavailable()
	{
		// May run the first search as a side effect.
		return !ensureLoaded() ;
	}
	
	public boolean isEmpty()
	{
		return (results == null) || results.isEmpty() ;
	}
    
	/**
	 * for determining if there is a previous result among the buffered results <br>
	 * @return
	 */
	public boolean hasPrevious()
	{
		boolean ret = true ;
		if ((results == null) || results.isEmpty())
		{
			ret = false ;
		}
		else if (!isIndexValid() )
		{
			ret = false ;
			AppLog.error("FixedflowSearcher", "index error havePrevious!") ;
		} 
		else if (batchIndex > 0)
		{
			ret = true ;
		}
		else if (resultIndex > 0)
		{
			ret = true ;
		}
		else
			ret = false ;		
		
		return ret ;
	}

	/** 
	 * 判断在buffer中是否还有下一个搜索结果 <br>
	 * 应当先进行本方法的判断，才去考虑是否需要重新进行搜索 <br>
	 * @return
	 */
	public boolean hasNext()
	{
		// Never searches, unlike canAdvance, which searches once the buffer is used up.
		boolean ret = true ;
		if ((results == null) || results.isEmpty())
		{
			ret = false ;
		}
		else if (!isBatchIndexValid())
		{
			ret = false ;
			AppLog.error("FixedflowSearcher", "index error haveNextSofar!") ;
			AppLog.error("Indexes", Integer.toString(results.size()) + " size : index " + Integer.toString(batchIndex)) ;
		}
		else if (batchIndex < results.size() - 1)
		{
			ret = true ;
		}
		else
		{
			ResultBatch batch = (ResultBatch)results.get(batchIndex) ;
			if (resultIndex < batch.results.size() - 1)   // can go on in this batch
			{
				ret = true ;
			}
			else
				ret = false ;
		}

		return ret ;
	}

	/** 
	 * 判断是否{@link #next(boolean)}能够找到下一个结果，buffer用尽时会进行一次新的搜索 <br>
	 * @return
	 */
	public boolean canAdvance()
	{
		boolean ret = true ;
		if ((results == null) || results.isEmpty())
		{
			ret = false ;
		}
		else if (!isIndexValid() )
		{
			ret = false ;
			AppLog.error("FixedflowSearcher", "index error haveNext!") ;
		}
		else if (batchIndex < results.size() - 1)
		{
			ret = true ;
		}
		else if (batchIndex == results.size() - 1)
		{
			ResultBatch batch = (ResultBatch)results.get(batchIndex) ;
			if (resultIndex < batch.results.size() - 1)   // can go on in this batch
			{
				ret = true ;
			}
			else   // need to retry search a new batch
			{
				// 判断是否存在新的结果，若存在，返回true，否则false。
				runSearch(searchOption) ;
				// A failed search leaves the buffer unchanged, so this falls through to rechecking
				// the current batch and returns false.
				if (batchIndex < results.size() - 1)  // new batch has appeared
				{
					ret = true ;  // continue to "next" handling
				}
				else if (batchIndex == results.size() - 1)  // looks like no new item
				{
					// but need to take a look at the resultIndex as well to get a more precise result
					ResultBatch checkBatch = (ResultBatch)results.get(batchIndex) ;
					if (resultIndex < checkBatch.results.size() - 1)
						ret = true ;
					else
						ret = false ;
				}
				else
				{
					ret = false ;
					AppLog.error("FixedflowSearcher", "index out of bound!") ;
				}
			}
		}
		else
		{
			ret = false ;
			AppLog.error("FixedflowSearcher", "index out of bound!") ;
		}

		return ret ;
	}
	
	public long getCurrentPage()
	{
		// Throws NullPointerException before start, because the cursor is created there.
		return cursor.getCurrent() ;
	}

	/**
	 * 开启一轮搜索，开启后，通过{@link #first()}和{@link #next(boolean)}得到搜索结果
	 * @param start
	 *        起始页
	 * @param end
	 *        终止页 
	 * @param option
	 *        搜索条件
	 */
	public void start(int start, int end, CommonSearchOption option)
	{
		// Every call discards buffered hits and indices, so hits from an earlier range never mix
		// with the new one.
		cursor = new SearchCursor(this, start, end) ;
		batchIndex = 0 ;
		resultIndex = 0 ;
		searchEnded = false ;
		searchOption = option ;
		finished = false ;
		if (document != null)
			document.close() ;
		
		clearResults() ;
	}

	/** 
	 * wipes the buffered results clean
	 */
	public void clearResults()
	{
		if (results != null)
			results.clear() ;
	}
	

	/**
	 * force to search the next page.
	 * Appends the newly found search results as a new batch after the existing ones.
	 * 
	 * @return true if a non-empty batch was added
	 */
	public boolean fetchMore()
	{
		boolean ret = false ;
		// Searches exactly one page. The cursor advances even when the page has no hits; null
		// lists are dropped silently, and empty ones are logged and dropped. Requires start to
		// have been called.
		if (cursor.isDone())
		{
			searchEnded = true ;
			ret = false ;
		}
		else
		{
			int page = cursor.getCurrent() ;
			// 利用单页文档的search函数
			ArrayList searchRets = document.search(page, searchOption) ;
			cursor.advance() ;
			if (searchRets != null)
			{
				if (searchRets.isEmpty())
					AppLog.error("FixedflowSearcher", "empty list returned by kernel!") ;
				else
				{
					if (verbose)
					{
						AppLog.debug("FixedflowSearcher", "Num of result", searchRets.size()) ;
						countRepeatedTail(searchRets) ;
						logRects(searchRets) ;
					}
					
					ResultBatch batch = new ResultBatch(this,
							 page,
							copyResults(searchRets)
					) ;
					
					document.close() ;
					results.add(batch) ;
					ret = true ;
				}
			}
		}
		
		return ret ;
	}
	
	/**
	 * 开启一轮搜索后，{@link #first()}被调用，标志首次访问已经开始，该方法返回true。直到再次调用{@link #start(int, int, CommonSearchOption)}之前，保持有效<br>
	 * @return
	 */
	public boolean isFinished()
	{
		return finished ;
	}


	/**
	 *  retrieve the first search result from the available results. <br>
	 *  If there are no results yet, a search is run first. <br>
	 *  
	 * @return <br>
	 *         non-null : the first search hit <br>
	 *         null : if no such search result available to return <br>
	 */
	public SearchHit first()
	{
		SearchHit hit = null ;
		boolean shouldGoOn ;
		shouldGoOn = !isUnavailable() ;
		
		if (shouldGoOn) 
		{
			finished = true ;
			// Always returns the first buffered hit. batchIndex and resultIndex are not reset, so
			// a following next continues from wherever they already point.
			hit = resolveHit(0, 0) ;
		}
		else 
		{
			hit = null ;
		}

		return hit ;
	}
	
	/**
	 * 已搜索完毕 <br>
	 * @return
	 */
	public boolean isSearchEnded()
	{
		return searchEnded ;
	}
	

	public SearchHit next(boolean forceUpdate)
	{
		SearchHit hit = null ;
		
		// Searches only when the buffer has no next hit and the range is not exhausted.
		// advanceNext may still search once more through canAdvance.
		if (!hasNext())
		{
			if (!searchEnded)   // will retry search
			{
				if (!runSearch(searchOption))   // search failed
					searchEnded = true ;
			}
		}
		
		if (verbose)
		{
			for (int i = 0; i < results.size(); i++) {
				System.out.println(Integer.toString(i) + "th num : "
						+ ((ResultBatch) results.get(i)).results.size());
			}

			AppLog.debug(Integer.toString(batchIndex), Integer.toString(resultIndex) + ", total") ;
		}
		
		hit = advanceNext(forceUpdate) ;

		return hit ;	
	}

	public SearchHit previous(boolean forceUpdate)
	{
		SearchHit hit = null ;

		// Never searches; with forceUpdate false this only peeks.
		if (!hasPrevious())
		{
			hit = null ;
		}
		else
		{
			int newBatchIndex = 0 ;
			int newResultIndex = 0 ;
			ResultBatch thisBatch = null;
			
			if (resultIndex > 0)  // can go on in this batch
			{
				thisBatch = currentBatch();
				newBatchIndex = batchIndex ;
				newResultIndex = resultIndex - 1 ;

				hit = new SearchHit(
						(CommonSearchResult)thisBatch.results.get(newResultIndex),
						thisBatch.pageNo
						);
				if (forceUpdate  )  // commit the new indices
				{
					batchIndex = newBatchIndex ;
					resultIndex = newResultIndex ;
				}
			}
			else  // go to the previous batch
			{
				// Steps back to the last hit of the previous batch. An empty previous batch yields
				// null and leaves the indices unchanged.
				newBatchIndex = batchIndex - 1 ;

				thisBatch = (ResultBatch) results.get(newBatchIndex);
				ArrayList batchResults = thisBatch.results;

				if (batchResults.size() == 0) {
					AppLog.error("FixedflowSearcher",
							"index not right! this will cause disaster!");
				} else {
					newResultIndex = batchResults.size() - 1;
					hit = new SearchHit(
							(CommonSearchResult) batchResults.get(newResultIndex),
							thisBatch.pageNo);
					if (forceUpdate) // commit the new indices
					{
						batchIndex = newBatchIndex;
						resultIndex = newResultIndex;
					}
				}
			}
		}
		
		return hit ;
	}
	
	public void reset()
	{
		// Keeps the cursor, search option and indices; only start resets those.
		clearResults() ;
		if (document != null)
			document.close() ;
	}

}
