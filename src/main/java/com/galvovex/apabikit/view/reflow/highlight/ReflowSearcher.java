/*
 * Walks a flow document paragraph by paragraph from a start position looking for a pattern. At the
 * document end it wraps to the first paragraph and stops once it passes the start paragraph again.
 * Each searchStep asks FindText for matches from the next position; the code treats the returned
 * list as all matches so far, replaces its own list with it and counts growth as a match. A cursor
 * index then moves over that list through next and previous, and hasNext, next and isExhausted may
 * run further steps synchronously. start must be called before searching, and status records how
 * the last step ended.
 */
package com.galvovex.apabikit.view.reflow.highlight;

import android.util.Log;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowSearchResult;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;

import java.util.ArrayList;

public class ReflowSearcher
{
  /**
   * Matches as CxFlowSearchResult objects; replaced by each list FindText returns, never appended
   * to here.
   */
  private ArrayList results = null;
  /**
   * Index of the match last handed out; it stays 0 until the second next() call.
   */
  private int currentIndex = 0;
  private CEBXStructureDocWrapper doc = null;
  private boolean searchOver = false;
  private CxFlowPosition startPosition = null;
  private CommonSearchOption option = null;
  private boolean started = false;
  /**
   * True until nextPosition has handed out the start position once.
   */
  private boolean atStart = true;
  /**
   * Set once the document end is reached; from then on the walk ends after the start paragraph.
   */
  private boolean wrapped = false;
  /**
   * Separate object from the start position; start copies the start position's fields into it.
   */
  private CxFlowPosition cursor = new CxFlowPosition();
  private boolean verbose = false;
  private ReflowSearchStatus status = ReflowSearchStatus.NOTREADYFORSEARCH;

  public ReflowSearcher(CEBXStructureDocWrapper docInstance)
  {
    this.doc = docInstance;
  }

  private void warnIfNull(Object value)
  {
    if (value == null)
      Log.e("BookContentReflowSearcherError", "null pointer!warningIfNull");
  }

  private void warnIfEmpty(ArrayList list)
  {
    if ((list == null) || (list.isEmpty()))
      Log.e("BookContentReflowSearcherError", "program error!warningIfNullOrEmpty");
  }

  /**
   * Compares the new size with the count before the step: smaller is UNEXPECTEDVALUE, equal is
   * NORESULT, larger is FOUND. Example: 4 matches before and 6 returned gives FOUND; after a wrap,
   * repeats in the start paragraph are trimmed first, so 6 cut back to 4 gives NORESULT. A null or
   * empty list sets INCONSISTANTDATASTATUS.
   */
  private boolean acceptResults(CxFlowPosition position, int previousCount, ArrayList found)
  {
    boolean accepted = false;
    if ((found != null) && (!found.isEmpty()))
    {
      Log.i("count of reflow search result", Integer.toString(found.size()));
      this.results = found;
      if ((this.wrapped) && (position.paraIndex == this.startPosition.paraIndex))
        removeRepeated();
      Log.i("count of reflow search result after repeate removed", Integer.toString(found.size()));
      if (this.results.isEmpty())
        Log.e("BookContentReflowSearcherError", "program error in removeRepeatedResults!");
      int size = this.results.size();
      if (size < previousCount)
      {
        this.status = ReflowSearchStatus.UNEXPECTEDVALUE;
        Log.e("BookContentReflowSearcherError", "logical error or kernel data error!");
      }
      else if (size == previousCount)
      {
        this.status = ReflowSearchStatus.NORESULT;
      }
      else
      {
        this.status = ReflowSearchStatus.FOUND;
        accepted = true;
      }
    }
    else
    {
      warnIfEmpty(found);
      this.status = ReflowSearchStatus.INCONSISTANTDATASTATUS;
    }
    return accepted;
  }

  private void warnIfNotEmpty(ArrayList list)
  {
    if ((list != null) && (!list.isEmpty()))
      Log.e("BookContentReflowSearcherError", "program error!warningIfNotNullOrEmpty");
  }

  // true when the second half of the list repeats the first half
  private boolean isDuplicated(ArrayList list)
  {
    // Odd sizes never count. For size 4, entries 0 and 2, then 1 and 3, must agree on start
    // paragraph, start element and end element.
    if (list.size() % 2 == 0)
    {
      int half = list.size() / 2;
      for (int index = 0; index < half; index++)
      {
        CxFlowSearchResult first = (CxFlowSearchResult)list.get(index);
        CxFlowSearchResult second = (CxFlowSearchResult)list.get(index + half);
        if ((first.posstart.paraIndex != second.posstart.paraIndex) || (first.posstart.elemIndex != second.posstart.elemIndex) || (first.posend.elemIndex != second.posend.elemIndex))
          return false;
      }
      return true;
    }
    return false;
  }

  private boolean isFinished()
  {
    return this.searchOver;
  }

  /**
   * Goes through isExhausted, so with nothing buffered it may run a full synchronous search first.
   */
  private CxFlowSearchResult firstResult()
  {
    return isExhausted() ? null : (CxFlowSearchResult)this.results.get(0);
  }

  /**
   * The first call returns the start position itself, element included; later calls move the
   * cursor to element 0 of the next paragraph. Example: a start at paragraph 5 element 7 gives
   * 5/7, then 6/0, then 7/0; after a wrap sets the paragraph to -1, the next call gives 0/0.
   */
  private CxFlowPosition nextPosition()
  {
    CxFlowPosition position;
    if (this.atStart)
    {
      this.atStart = false;
      position = this.startPosition;
    }
    else
    {
      if (this.cursor.elemIndex != 0)
        this.cursor.elemIndex = 0;
      this.cursor.paraIndex++;
      position = this.cursor;
    }
    return position;
  }

  /**
   * Acts only when the last match lies in the start paragraph. If the second half repeats the
   * first, only the first half is kept. Otherwise it walks back from the end over matches in the
   * start paragraph at or after the start element and cuts them: start 5/2 with matches 5/3, 9/1,
   * 5/3 leaves 5/3, 9/1. If the walk reaches index 0, the whole list is cleared.
   */
  private void removeRepeated()
  {
    if ((this.results != null) && (!this.results.isEmpty()) && (((CxFlowSearchResult)this.results.get(this.results.size() - 1)).posstart.paraIndex == this.startPosition.paraIndex))
    {
      if (isDuplicated(this.results))
      {
        int half = this.results.size() / 2;
        while (this.results.size() > half)
          this.results.remove(this.results.size() - 1);
      }
      else
      {
        int index = this.results.size() - 1;
        CxFlowSearchResult result = (CxFlowSearchResult)this.results.get(index);
        boolean trimmed = false;
        while ((index > 0) && (result.posstart.paraIndex == this.startPosition.paraIndex) && (result.posstart.elemIndex >= this.startPosition.elemIndex))
        {
          index--;
          result = (CxFlowSearchResult)this.results.get(index);
          trimmed = true;
        }
        if (trimmed)
        {
          if (index <= 0)
            this.results.clear();
          while (this.results.size() > index + 1)
            this.results.remove(this.results.size() - 1);
        }
      }
    }
  }

  /**
   * Index 0 on an empty or missing list counts as valid, so callers can test before any match
   * exists.
   */
  private boolean isIndexValid()
  {
    return ((this.currentIndex == 0) && (isEmpty())) || ((this.currentIndex >= 0) && (this.currentIndex < this.results.size()));
  }

  /**
   * Clears the match list and the document's search results and rectangles, but leaves the index,
   * flags and start position; start resets those.
   */
  public void reset()
  {
    if (this.results != null)
      this.results.clear();
    if (this.doc != null)
    {
      this.doc.ClearSearchResult();
      this.doc.ClearElemRect();
      warnIfNotEmpty(this.results);
    }
  }

  /**
   * Copies the position into the cursor by value and resets the walk flags and index. Returns
   * false only when there is no document; the match list itself is not cleared here.
   */
  public boolean start(CxFlowPosition position, CommonSearchOption searchOption)
  {
    boolean ready = true;
    this.startPosition = position;
    this.cursor.elemIndex = this.startPosition.elemIndex;
    this.cursor.paraIndex = this.startPosition.paraIndex;
    this.option = searchOption;
    this.searchOver = false;
    this.started = false;
    this.currentIndex = 0;
    this.atStart = true;
    this.wrapped = false;
    if (this.doc != null)
    {
      this.doc.ClearSearchResult();
      this.doc.ClearElemRect();
      warnIfNotEmpty(this.results);
    }
    else
    {
      warnIfNotEmpty(this.results);
      ready = false;
    }
    return ready;
  }

  public boolean isReady()
  {
    return (this.startPosition != null) && (this.option != null) && (this.doc != null);
  }

  /**
   * Repeats searchStep until one finds a new match or the walk ends, returning true only for a
   * match; it blocks the calling thread for as many paragraphs as that takes.
   */
  public boolean searchOnce()
  {
    boolean found = false;
    if (!isReady())
    {
      Log.e("BookContentReflowSearcherError", "not ready to search!");
    }
    else if (!isFinished())
    {
      do
      {
        if (isFinished())
          return found;
      }
      while (!searchStep());
      found = true;
    }
    return found;
  }

  /**
   * Searches from exactly one position and returns true only when the list grew. After a wrap, a
   * position past the start paragraph ends the walk without searching. Example: starting in
   * paragraph 5, after the wrap paragraphs 0 to 5 are searched and paragraph 6 ends it.
   */
  public boolean searchStep()
  {
    boolean found = false;
    if (!isReady())
    {
      Log.e("BookContentReflowSearcherError", "not ready to search!");
      this.status = ReflowSearchStatus.NOTREADYFORSEARCH;
    }
    else if (!isFinished())
    {
      CxFlowPosition position = nextPosition();
      if ((this.wrapped) && (position.paraIndex > this.startPosition.paraIndex))
      {
        this.searchOver = true;
        this.status = ReflowSearchStatus.SEARCHOVER;
      }
      else
      {
        int previousCount = this.results != null ? this.results.size() : 0;
        ArrayList found_results = this.doc.FindText(position, this.option);
        switch (this.doc.GetLastFindRetcode())
        {
        case CEBXStructureDocWrapper.XEK_FLOWSEARCH_SUCCESS:
          found = acceptResults(position, previousCount, found_results);
          break;
        case CEBXStructureDocWrapper.XEK_FLOWSEARCH_NOMATCH:
          this.status = ReflowSearchStatus.NORESULT;
          break;
        case CEBXStructureDocWrapper.XEK_FLOWSEARCH_END:
          // end of the document reached: continue from the beginning
          this.wrapped = true;
          // Set to -1 so that nextPosition's increment lands on paragraph 0.
          this.cursor.paraIndex = -1;
          this.status = ReflowSearchStatus.NORESULT;
          break;
        case CEBXStructureDocWrapper.XEK_FLOWSEARCH_ERROR:
          Log.e("BookContentReflowSearcherError", "Search Error in Kernel.");
          this.status = ReflowSearchStatus.OTHERS;
          break;
        default:
          Log.e("BookContentReflowSearcherError", "expected value returned by kernel search API!");
          this.status = ReflowSearchStatus.UNEXPECTEDVALUE;
          break;
        }
      }
    }
    return found;
  }

  /**
   * True when the walk has finished with no matches and false with any match buffered; otherwise
   * it runs searchOnce synchronously and reports whether the list is still empty.
   */
  public boolean isExhausted()
  {
    boolean exhausted;
    if ((isFinished()) && (isEmpty()))
    {
      exhausted = true;
    }
    else if (!isEmpty())
    {
      exhausted = false;
    }
    else
    {
      if (searchOnce() == isEmpty())
        Log.e("BookContentReflowSearcherError", "logical error 5!");
      exhausted = isEmpty();
    }
    return exhausted;
  }

  public boolean isEmpty()
  {
    return (this.results == null) || (this.results.isEmpty());
  }

  /**
   * Looks only at buffered matches and never searches. Before the first next(), any match counts;
   * after it, only a match beyond the current index. Example: with 3 matches, index 1 gives true
   * and index 2 gives false.
   */
  public boolean hasNextSoFar()
  {
    boolean hasNext = false;
    if (!isEmpty())
    {
      if (!isIndexValid())
      {
        Log.e("BookContentReflowSearcherError", "invalid index, in haveNextSofar");
      }
      else if (!this.started)
      {
        if (!this.results.isEmpty())
          hasNext = true;
      }
      else if ((this.currentIndex >= 0) && (this.currentIndex < this.results.size() - 1))
      {
        hasNext = true;
      }
    }
    return hasNext;
  }

  /**
   * Unlike hasNextSoFar, it keeps running searchOnce until a match exists beyond the current index
   * or the walk ends, so it can block; an invalid index logs and returns false.
   */
  public boolean hasNext()
  {
    boolean hasNext = false;
    while (isIndexValid())
    {
      if ((!isEmpty()) && (this.currentIndex < this.results.size() - 1))
        return true;
      if ((!isFinished()) && (isReady()))
      {
        searchOnce();
        continue;
      }
      if ((!isEmpty()) && (this.currentIndex < this.results.size() - 1))
        hasNext = true;
      return hasNext;
    }
    Log.e("BookContentReflowSearcherError", "invalid index , error in haveNext!");
    return hasNext;
  }

  /**
   * True only when the index is past 0 in a list of at least two matches.
   */
  public boolean hasPrevious()
  {
    return (!isEmpty()) && (this.currentIndex != 0) && (this.results.size() > 1);
  }

  /**
   * The first call returns match 0 without moving the index, searching first if nothing is
   * buffered; later calls advance by one and search through hasNext when needed. Example: with 3
   * matches, calls return matches 0, 1 and 2, then search for a fourth or return null.
   */
  public CxFlowSearchResult next()
  {
    CxFlowSearchResult result = null;
    if (!this.started)
    {
      if (isEmpty())
        searchOnce();
      this.started = true;
      result = firstResult();
    }
    else if ((hasNext()) && (this.currentIndex >= 0) && (this.currentIndex < this.results.size() - 1))
    {
      this.currentIndex++;
      result = (CxFlowSearchResult)this.results.get(this.currentIndex);
    }
    return result;
  }

  public CxFlowSearchResult previous()
  {
    CxFlowSearchResult result;
    if (!hasPrevious())
    {
      result = null;
    }
    else
    {
      this.currentIndex--;
      result = (CxFlowSearchResult)this.results.get(this.currentIndex);
    }
    return result;
  }

  public CxFlowSearchResult current()
  {
    CxFlowSearchResult result = null;
    if ((!isEmpty()) && (isIndexValid()))
      result = (CxFlowSearchResult)this.results.get(this.currentIndex);
    return result;
  }

  /**
   * Fetches layout rectangles between the current match's start and end positions. Because count
   * is the list size, the offset works out to 0 and every rectangle is copied in order. Returns
   * null when there is no document, no current match or no rectangle.
   */
  public ArrayList currentRects()
  {
    ArrayList rects = null;
    if (this.doc == null)
    {
      warnIfNull(this.doc);
    }
    else
    {
      CxFlowSearchResult result = current();
      if (result == null)
      {
        Log.e("BookContentReflowSearcherError", "probably my fault! getCurrent");
      }
      else
      {
        ArrayList elemRects = this.doc.GetElemRects(result.posstart, result.posend, -1);
        int count;
        if (elemRects == null)
          count = 0;
        else
          count = elemRects.size();
        if (count <= 0)
        {
          Log.e("BookContentReflowSearcherError", "no rects !");
        }
        else if (elemRects == null)
        {
          warnIfNull(elemRects);
        }
        else
        {
          int offset = elemRects.size() - count;
          if (offset >= 0)
          {
            rects = new ArrayList();
            for (int index = 0; index < count; index++)
            {
              CommonRect rect = (CommonRect)elemRects.get(index + offset);
              warnIfNull(rect);
              rects.add(rect);
              if ((this.verbose) && (count == 2))
                Log.i("CxRect", String.format("left %f , top %f ", Float.valueOf(rect.left), Float.valueOf(rect.top)));
            }
            warnIfEmpty(rects);
            return rects;
          }
          Log.e("BookContentReflowSearcherError", "rect num not right! do I clear the rects ? ");
        }
      }
    }
    return rects;
  }

  public boolean isDone()
  {
    return isFinished();
  }

  /**
   * Converts the walk cursor, not the current match, to a fixed page number. Throws when there is
   * no document or the conversion fails; SearchTask uses it for progress.
   */
  public long currentPageNumber()
    throws Exception
  {
    if (this.doc == null)
      throw new Exception("Doc not ready");
    if (this.cursor == null)
      throw new Exception("run time error");
    CxFixedPosition fixedPosition = new CxFixedPosition();
    if (!this.doc.GetFixedPosition(this.cursor, fixedPosition))
    {
      Log.w("Warning", "conversion failed, from reflow info to fixed info!");
      throw new Exception("conversion from flow pos to fixed pos failed!");
    }
    return fixedPosition.pagenum;
  }
}
