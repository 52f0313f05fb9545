/*
 * Turns a tap point on line-based text into a word-like selection. The point picks the first item
 * whose box contains it, then the character whose x is nearest. From there the range grows both
 * ways until the base classifier's character class changes. Each scan stops on the first differing
 * character, so the cursors are stepped back onto the run, and a final check collapses a reversed
 * pair to the tapped character. List order is taken as reading order.
 */
package com.galvovex.apabikit.view.fixedflow;

import com.galvovex.apabikit.selection.CharCursor;
import com.galvovex.apabikit.selection.CursorPair;
import com.galvovex.apabikit.selection3.CharClassifierBase;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.cebxkit.CxTextCodeInfo;

import java.util.ArrayList;

public class TextSelector extends CharClassifierBase
{
	/**
	 * An item of size 1 uses the midpoint of its box; otherwise the value stored in charmargins
	 * for that index serves as the character's x.
	 */
	private float charCenter(CxTextCodeInfo code_info, int char_index)
	{
    	float fx = code_info.size() == 1 ? 
    			(code_info.box.left + code_info.box.right) / 2f : (float)code_info.charmargins[char_index];

	    return fx;
	}
	
	// find char which width center is nearest with the point
	// return index in string, NOT in charcols array
	private int nearestCharIndex(CxTextCodeInfo code_info, float x, float y)
	{
	    // Scans on x only, ignoring y, and returns -1 when the text length and the charmargins
	    // length differ. Equal distances move to the later character. Example: centres 10, 20, 30
	    // with x = 25 give distances 15, 5, 5, so index 2 is returned.
	    int nCharIndex = 0;
	    
	    int nCharCount = code_info.text.length();
	    if (nCharCount != code_info.charmargins.length)
	        return -1;

	    float curdist = Math.abs(x - charCenter(code_info, 0));
	    for (int i = 1; i < nCharCount; i++)
	    {
	        float neoend = charCenter(code_info, i);
	        float neodist = Math.abs(x - neoend);	        
	        if (curdist < neodist)
	            continue;
	        
	        curdist = neodist;
	        nCharIndex = i;
	    }

	    return nCharIndex;
	}
	
	/**
	 * Cursors are ordered by their items' list positions, then by character index. A start lying
	 * after the end makes both cursors the tapped character.
	 */
	private void expandRangeAround(ArrayList<CxTextCodeInfo> array, CursorPair range, int listitem_index, int item_char_index)
	{
		/* Generally, if we found the range, even there's only one char, the start cursor should be previous
		 * of end cursor, but the case can not be ignored when the end cursor is at the first of array. In this
		 * case, start cursor is at the end of array
		 */
        int nStartIndex = array.indexOf(range.startCursor.textInfo);
        int nEndIndex = array.indexOf(range.endCursor.textInfo);
        CxTextCodeInfo code_info = array.get(listitem_index);
        if (nStartIndex > nEndIndex)
        {
            range.startCursor.textInfo = code_info;
            range.startCursor.index = item_char_index;
            range.endCursor.textInfo = code_info;
            range.endCursor.index = item_char_index;
                    
        }
        else if (nStartIndex == nEndIndex)
        {
            if (range.startCursor.index > range.endCursor.index)
            {
                range.startCursor.textInfo = code_info;
                range.startCursor.index = item_char_index;
                range.endCursor.textInfo = code_info;
                range.endCursor.index = item_char_index;
            }
        }
	}
	
	/**
	 * Puts endCursor on the first later character, across items and skipping those with null text,
	 * whose class differs from the tapped one. The result is endCursor.isValid(), so when nothing
	 * differs it reflects the untouched cursor.
	 */
	private boolean extendRangeForward(ArrayList<CxTextCodeInfo> array, int listitem_index, int item_char_index, CursorPair range)
	{
        CxTextCodeInfo item0 = array.get(listitem_index);
        int charclass = super.charClass(item0.text.charAt(item_char_index));
        
        int nArrSize = array.size();
        int nCurIndex = -1;
        for (int i = listitem_index; i < nArrSize; i++)
        {
            CxTextCodeInfo item = array.get(i);
            if (item.text == null)
            {
                continue;
            }
            
            String wTextBuf = item.text;
            int nTextLen = wTextBuf.length();
            int istart = listitem_index != i ? 0 : item_char_index;
            for (int j = istart ; j < nTextLen; j++)
            {
            	char ch = wTextBuf.charAt(j);
            	int nCurCharClass = super.charClass(ch);
            	if (nCurCharClass != charclass) 
            	{
            		nCurIndex = j;
            		break;
            	}
            }
            if (nCurIndex == -1)
            	continue;
            
            range.endCursor.textInfo = array.get(i);
            range.endCursor.index = nCurIndex;
            break;
        }
	    
        return range.endCursor.isValid();
	}
	
	/**
	 * Moves a cursor on a boundary character to the next character only if their classes differ:
	 * index + 1 within an item, or index 0 of the next item. The cursor stays when the next item
	 * starts with the same class. Returns false when the item is not in the list or is the last
	 * one, or when the next item is empty.
	 */
	private boolean moveCursorForward(ArrayList<CxTextCodeInfo> array, CharCursor nextcur)
	{
		int nCodeInfoIndex = array.indexOf(nextcur.textInfo);
	    if (-1 == nCodeInfoIndex)
	        return false;
	    
		int charclass = charClass(nextcur.currentChar());

	     // step 1. iterate in one text code
	    if (nextcur.textInfo.size() - 1 > nextcur.index)
	    {
	    	if (charClass(nextcur.nextChar()) != charclass)
	    		++nextcur.index;
	    	
	    	return true;
	    }
	    
	    // step 2. iterate to another textcode
	    ++nCodeInfoIndex;
	    if (nCodeInfoIndex >= array.size())
	        return false;
	    
	    CxTextCodeInfo info2 = array.get(nCodeInfoIndex);
	    if (!(info2.size() > 0))
	    {
	        AppLog.error("CEBXContentBroker", "text code 0 length!");
	        return false;
	    }
	    
	    int hintedch = charCodeAt(array, nCodeInfoIndex, 0);
	    if (-1 == hintedch)
	    {
	        AppLog.error("CEBXContentBroker", "program error in moveBackOneStepIfCan");
	        return false;
	    }
	    
	    int nextcharclass = charClass((char)hintedch);
	    if (nextcharclass == charclass)
	    	return true;
	    
    	nextcur.textInfo = array.get(nCodeInfoIndex);
    	nextcur.index = 0;
    	
	    return true;
	}
	
	/**
	 * Returns -1 only for a null item; a char code is never -1.
	 */
	private int charCodeAt(ArrayList<CxTextCodeInfo> array, int index, int char_index)
	{
	    CxTextCodeInfo code_info = array.get(index);
	    if (code_info == null)
	        return -1;
	    
	    String wTextBuf = code_info.text;
	    return wTextBuf.charAt(char_index);
	}
	
	/**
	 * Mirrors extendRangeForward: it scans back from the tapped character, then from each earlier
	 * item's last character, and sets startCursor.
	 */
	private boolean extendRangeBackward(ArrayList<CxTextCodeInfo> array, int listitem_index, int item_char_index, CursorPair range)
	{
        CxTextCodeInfo item0 = array.get(listitem_index);
        
        int charclass = super.charClass(item0.text.charAt(item_char_index));

        int nCurIndex = -1;
        for (int i = listitem_index; i >= 0; --i)
        {
            CxTextCodeInfo item = array.get(i);
            if (item.text == null)
            {
                continue;
            }
            
            String wTextBuf = item.text;
            int nTextLen = wTextBuf.length();
            int istart = listitem_index != i ? nTextLen - 1 : item_char_index;

            for (int j = istart; j >= 0; --j)
            {
            	char ch = wTextBuf.charAt(j);
            	int nCurCharClass = super.charClass(ch);
            	if (nCurCharClass != charclass) 
            	{
            		nCurIndex = j;
            		break;
            	}
            }
            if (nCurIndex == -1)
            	continue;
            
            range.startCursor.textInfo = array.get(i);
            range.startCursor.index = nCurIndex;
            break;
        }
	    
        return range.startCursor.isValid();
	}
	
	/**
	 * Mirrors moveCursorForward: it moves to index - 1, or to the previous item's last character
	 * from index 0, only when that character's class differs.
	 */
	private boolean moveCursorBackward(ArrayList<CxTextCodeInfo> array, CharCursor precur)
	{
	    int nCodeInfoIndex = array.indexOf(precur.textInfo);
	    if (-1 == nCodeInfoIndex)
	        return false;
	    
		int charclass = charClass(precur.currentChar());

	     // step 1. iterate in one text code
	    if (precur.index >= 1)
	    {
	    	if (charClass(precur.prevChar()) != charclass)
	    		--precur.index;
	    	
	    	return true;
	    }
	    
	    // step 2. iterate to another textcode
	    --nCodeInfoIndex;
	    if (nCodeInfoIndex < 0)
	    {
	        return false;
	    }
	    
	    CxTextCodeInfo info2 = array.get(nCodeInfoIndex);
	    int hintedch = charCodeAt(array, nCodeInfoIndex, info2.size() - 1);
	    if (-1 == hintedch)
	    {
	        return false;
	    }
	    
	    int nextcharclass = charClass((char)hintedch);
	    if (nextcharclass == charclass)
	    	return true;
	    
	    precur.textInfo = array.get(nCodeInfoIndex);
	    precur.index = precur.textInfo.size() - 1;
	     
	    return true;
	}
	
	/**
	 * Returns an unset CursorPair rather than null when no item contains the point or its
	 * characters cannot be matched.
	 */
	public CursorPair rangeAtPoint(ArrayList<CxTextCodeInfo> array, float x, float y)
	{
		CursorPair cur_pair = null;
		
	    int nIndex = indexAtPoint(array, x, y);
	    if (-1 == nIndex)
	    {
	    	cur_pair = new CursorPair();
	        return cur_pair;
	    }

	    int nCharIndex = nearestCharIndex(array.get(nIndex), x, y);
	    if (-1 == nCharIndex)
	    {
	        cur_pair = new CursorPair();
	        return cur_pair;
	    }

		return selectRange(array, nIndex, nCharIndex);
	}
	
	/**
	 * Example, assuming letters and spaces differ in class: take items "hello world" and " again"
	 * and a tap at index 7. The start stops on the space at 5 and steps to 6. The end stops on the
	 * second item's index 0 and steps back to the first item's index 10, selecting "world".
	 */
	public CursorPair selectRange(ArrayList<CxTextCodeInfo> array, int line_index, int char_index)
	{
		CursorPair cur_pair = new CursorPair();

        CxTextCodeInfo item0 = array.get(line_index);
        char charat = item0.text.charAt(char_index);
        int charclass = super.charClass(charat);
        // A class 2 character is selected on its own, without scanning.
        if (charclass == 2)
        {
        	cur_pair.startCursor.textInfo = item0;
            cur_pair.startCursor.index = char_index;        		
            cur_pair.endCursor.textInfo = item0;
            cur_pair.endCursor.index = char_index;        		
            return cur_pair;
        }
        
        // With no boundary behind, the range starts at the list's first character.
        if (!extendRangeBackward(array, line_index, char_index, cur_pair))
        {
            cur_pair.startCursor.textInfo = array.get(0);
            cur_pair.startCursor.index = 0;
        }
        else
        	moveCursorForward(array, cur_pair.startCursor);

        // With no boundary ahead, the range ends on the last item's last character, and the index
        // is left as it was if that item has no text.
        if (!extendRangeForward(array, line_index, char_index, cur_pair))
        {
            cur_pair.endCursor.textInfo = array.get(array.size() - 1);
            CxTextCodeInfo tmp_code_info = cur_pair.endCursor.textInfo;
            if (null != tmp_code_info.text)
            {
            	cur_pair.endCursor.index = tmp_code_info.text.length() - 1;
            }
        }
        else
        	moveCursorBackward(array, cur_pair.endCursor);
        
        expandRangeAround(array, cur_pair, line_index, char_index);

		return cur_pair;
	}
	
	/**
	 * Returns the first item, in list order, whose box contains the point, or -1.
	 */
	public int indexAtPoint(ArrayList<CxTextCodeInfo> array, float x, float y)
	{
	    int arr_size = array.size();

	    for (int i = 0; i < arr_size; i++)
	    {
	        CxTextCodeInfo code_info = array.get(i);
	        if (code_info.box.contains(x, y))
	            return i;
	    }
	    
	    return -1;
	}
}
