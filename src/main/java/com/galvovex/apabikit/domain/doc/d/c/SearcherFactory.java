/*
 * Chooses a Searcher for a type code. Codes 0 and 1 search for "\n" and "\r", code 2 searches for
 * a full-width comma, and any other code gives a SeparatorSearcher.
 */
package com.galvovex.apabikit.domain.doc.d.c;

public final class SearcherFactory {
	static boolean isNewlineType(int type) {
		return (type == 0 || type == 1);
	}
	
	/**
	 * Any newlineType other than 0 searches for "\r".
	 */
	public static Searcher createLineSearcher(int newlineType, int pageWidth) {
		PatternSearcher searcher = new PatternSearcher();
		searcher.setPageWidth(pageWidth);
		searcher.setPattern(newlineType == 0? "\n" : "\r");
		return searcher;
	}
	
	public static Searcher create(int type, int pageWidth) {
		Searcher searcher = null;
		if (isNewlineType(type)) {
			searcher = createLineSearcher(type, pageWidth);
		} else if (type == 2) {
			PatternSearcher patternSearcher = new PatternSearcher();
			searcher = patternSearcher;
			patternSearcher.setPageWidth(pageWidth);
			patternSearcher.setPattern("，");
		} else {
			searcher = new SeparatorSearcher();
			searcher.setPageWidth(pageWidth);
		}
		return searcher;
	}
}
