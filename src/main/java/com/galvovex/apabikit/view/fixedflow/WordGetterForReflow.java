/*
 * Finds word boundaries within one row of reflowed elements by grouping neighbours of the same
 * character class. getWordRange picks the element and returns a half-open range. expandWordRange
 * scans outward until it meets a non-text element or a class change, and records in ExpandFlags
 * which side stopped on such a boundary so that the boundary element can be trimmed off.
 */
package com.galvovex.apabikit.view.fixedflow;

import com.galvovex.apabikit.selection3.CharClassifierBase;
import com.galvovex.apabikit.device.IndexRange;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.cebxkit.CxFlowElemInfo;

import java.util.ArrayList;

public class WordGetterForReflow extends CharClassifierBase {

	/**
	 * When a scan reaches the row's edge, start stays 0 or end stays at the row size. Otherwise
	 * the range includes the boundary element: index 3 with class changes at 1 and 6 gives [1, 7),
	 * which getWordRange trims to [2, 6). Null entries are skipped.
	 */
	private IndexRange expandWordRange(ArrayList textOnRow, int index, ExpandFlags expandFlags) {
		IndexRange wordRange = new IndexRange();
		wordRange.start = 0;

		int charType = charClass(((CxFlowElemInfo)textOnRow.get(index)).getText());
		
		expandFlags.startExpanded = false;
		for (int i = index - 1; i >= 0; i--) {
			CxFlowElemInfo info = (CxFlowElemInfo) textOnRow.get(i);
			if (info == null) {
				//logic error
				continue;
			}
			
			if (!info.isTypeOfText()) {
				expandFlags.startExpanded = true;
				wordRange.start = i;
				break;
			}
			
			if (charClass(info.getText()) != charType) {
				expandFlags.startExpanded = true;
				wordRange.start = i;
				break;
			}
		}
		
		wordRange.end = textOnRow.size();		
		expandFlags.endExpanded = false;
		for (int i = index + 1, n = textOnRow.size(); i < n; i++) {
			CxFlowElemInfo info = (CxFlowElemInfo) textOnRow.get(i);
			if (info == null) {
				continue;
			}
			
			if (!info.isTypeOfText()) {
				expandFlags.endExpanded = true;
				wordRange.end = i + 1;
				break;
			}
			
			if (charClass(info.getText()) != charType) {
				expandFlags.endExpanded = true;
				wordRange.end = i + 1;
				break;
			}
		}

		return wordRange;
	}

	/**
	 * Returns false for a null row, an out-of-range index or a non-text element; otherwise it
	 * returns true with r filled.
	 */
	public boolean getWordRange(IndexRange r, ArrayList textOnRow, int elemIndex) {
		if (textOnRow == null || elemIndex < 0 || elemIndex  >= textOnRow.size()) {
			return false;
		}
		
		CxFlowElemInfo info = (CxFlowElemInfo) textOnRow.get(elemIndex);
		if (!info.isTypeOfText()) {
			return false;
		}
		
		// characters of this class form a word on their own
		if (charClass(info.getText()) == 2) {
			r.start = elemIndex;
			r.end = elemIndex + 1;
			return true;
		}
		
		ExpandFlags expandFlags = new ExpandFlags();
		IndexRange wordRange = expandWordRange(textOnRow, elemIndex, expandFlags);
		if (wordRange.isInvalid()) {
			AppLog.warn("WordGetterForReflow", "logic error");
			return false;
		}
		// An adjacent range falls back to the single element at elemIndex.
		if (wordRange.isAdjacent()) {
			r.start = elemIndex;
			r.end = elemIndex + 1;
			return true;
		}
		
		// Drops the boundary element that the scan included on each side where it stopped early.
		if (expandFlags.startExpanded) {
			wordRange.start++;
		}
		if (expandFlags.endExpanded) {
			wordRange.end--;
		}
		// If trimming leaves an invalid range, the single element at elemIndex is used.
		if (wordRange.isInvalid()) {
			AppLog.warn("WordGetterForReflow", "logic error");
			r.start = elemIndex;
			r.end = elemIndex + 1;
			return true;
		}
		
		wordRange.copyTo(r);
		return true;
	}

}
