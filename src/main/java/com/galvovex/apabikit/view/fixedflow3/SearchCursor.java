package com.galvovex.apabikit.view.fixedflow3;

import com.galvovex.apabikit.util.AppLog;

/**
 * Walks pages from start up to end, then wraps to page 1 and stops on returning to start, so each
 * page is visited once. E.g. start 3, end 5 gives 3,4,5,1,2 and is done at 3.
 */
class SearchCursor {
	final FixedflowSearcher owner ;
	private int current = 0 ;
	private int start = 0 ;
	private boolean done = false ;
	private int end = 0 ;
	
	/**
	 * @param owner
	 * @param start
	 *        the start page of searching, included in the searching range 
	 * @param end
	 *        the end page of searching, included in the searching range 
	 * 
	 * **NOTE**: 每次调用advance时，current从start开始逐页+1，到达end后变为1，
	 * 再逐页+1，回到start时done=true
	 */
	public SearchCursor(FixedflowSearcher owner, int start, int end)
	{
		this.owner = owner ;
		this.start = 0 ;
		this.current = 0 ;
		this.end = 0 ;
		this.done = false ;
		
		// Non-positive bounds leave start, current and end at 0.
		if ((start <= 0) || (end <= 0))  // err, one of the args is out of reasonable range
		{
			AppLog.error("FixedflowSearcher", "invalid input parameter ! the instance won't work!") ;
		}
		else
		{
			this.start = start ;
			this.current = start ;
			this.end = end ;
			this.done = false ;
		}	
	}
	
	public int getCurrent()
	{
		return current ;
	}
	
	public boolean isDone()
	{
		return done ;
	}
	
	public void advance()
	{
		if (done)
		{
			AppLog.info("FixedflowSearcher", "cann't advance!") ;
		}
		else
		{
			if ((current >= start) && (current != end))
			{
				if (current > end)
				{
					AppLog.error("FixedflowSearcher", "logic error!") ;
					return ;
				}
				current++ ;
			}
			else if (current == end)
			{
				// wrap around to the first page
				current = 1 ;
			}
			else if (current >= start)
			{
				AppLog.error("FixedflowSearcher", "logic error 2!") ;
				return ;
			}
			else
				current++ ;
			
			if (!done)
			{
				// Reaching start again means the range is covered. With start and end both 1, this
				// happens after one advance.
				if (current == start)
				{
					done = true ;
				}				
			}
			
		}
	}

}
