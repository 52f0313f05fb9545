/*
 * Looks for a break point by trying a fixed list of separators, from line breaks and punctuation
 * down to vowels and digits.
 */
package com.galvovex.apabikit.domain.doc.d.c;

public class SeparatorSearcher extends Searcher {
	private PatternSearcher charSearcher = null;
	private String[] separators = {"\r", "\n", "，", "。", "！", "？", "；", "：",
	                                       ",", " ", "\t", "a", "e", "i", "o", "u",
	                                       "A", "E", "I", "O", "U", 
	                                       "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
	                                       };
	private int separatorIndex = -1;
	
	public SeparatorSearcher() {
		super();
		charSearcher = new PatternSearcher();
	}
	
	@Override
	public void setPageWidth(int pageWidth) {
		super.setPageWidth(pageWidth);
		charSearcher.setPageWidth(pageWidth);
	}

	// Tries each separator in order and returns the first match
	@Override
	public int findNext(int start) {
		// The inner searcher is bound to this data, with the range limited to 0..end. If that
		// range holds no data, the search returns -1.
		if (charSearcher.setData(this.data, false)) {
			charSearcher.setRange(0, end);
			
			int offset;
			separatorIndex = 0;
			// If a pattern cannot be encoded, the loop ends and -1 is returned.
			while (charSearcher.setPattern(separators[separatorIndex])) {
				offset = charSearcher.findNext(start);
				if (offset != -1) {
					return offset;
				}
				if (separatorIndex == separators.length - 1) {
					return -1;
				}
				separatorIndex++;
			}
		}
		return -1;
	}
}
