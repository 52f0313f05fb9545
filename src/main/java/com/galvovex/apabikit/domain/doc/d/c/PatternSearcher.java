/*
 * Finds a fixed byte pattern in the searcher's data by plain byte comparison. The pattern is
 * encoded with the charset that CharsetRegistry maps to the pageWidth value.
 */
package com.galvovex.apabikit.domain.doc.d.c;

import com.galvovex.apabikit.domain.doc.d.b.CharsetRegistry;

import java.io.UnsupportedEncodingException;

public class PatternSearcher extends Searcher {
	private byte[] pattern = null;
	public PatternSearcher() {
	}
	
	public boolean setPattern(String pattern) {
		try {
			this.pattern = pattern.getBytes(CharsetRegistry.getInstance().getCharsetName(pageWidth));
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public int findNext(int start) {
		int i, j;
		boolean matched;
		// Match positions stop at end minus the pattern length, so the match never reads past end.
		int segmentCount = pattern.length;
		int end = this.end - segmentCount + 1;
		for (i = start; i < end; i++) {
			matched = true;
			for (j = 0; j < segmentCount; j++) {
				if (data[i+j] != pattern[j]) {
					matched = false;
					break;
				}
			}
			if (matched) {
				// Returns the index of the pattern's last byte, not its first.
				return i+segmentCount-1;
			}
		}
		return -1;
	}
}
