/*
 * Extracts the first non-blank line of a page's text, strips spaces and tabs, and caps it at cutAt
 * characters. getTextAfterCut drives the work: extractRequiredText walks the lines with getOneLine
 * and trims each with trim. While doing so it records whether text was dropped, whether the cut
 * point falls on a line break, and whether trailing blanks were removed. The query methods report
 * those flags for the most recent call, so they must be read after getTextAfterCut, and each new
 * call overwrites them.
 */
package com.welmerex.kcool.reading.util;

public class TextCutter {
	/**
	 * Returned by getOneLine when the start index is at or past the end of the string.
	 */
	private static final int GETLINECODE_INVALID_INPUT  = -1;
	/**
	 * Returned by getOneLine when no \r or \n follows the start index.
	 */
	private static final int GETLINECODE_NO_DELIMETER   = -2;
	
	private boolean mIsTailBlankTouched;
	private boolean mIsTailCut;
	private boolean mIsDelimeterAtTailCutPoint;
	
	/**
	 * Scratch results of the last trim call: whether a line break directly followed the removed
	 * trailing blanks, and whether any trailing blanks were removed at all.
	 */
	private boolean mTempTailDelimiterTrimmed;
	private boolean mTempTailBlankTouched;
	
	public TextCutter () {
		mIsTailBlankTouched = false;
		mIsTailCut = false;
		mIsDelimeterAtTailCutPoint = false;
		mTempTailDelimiterTrimmed = false;
		mTempTailBlankTouched = false;
	}
	
	
	/**
	 * For example, with the input "  \n  Hello world  \nNext" and cutAt 5, the blank first line is
	 * skipped, "Hello world" is trimmed from the second line, and "Hello" is returned with isCut
	 * true; a null input gives "" with all flags cleared.
	 */
	public String getTextAfterCut (String input, int cutAt) {
		clearResults();
		String rc;
		if ( input == null ) {
			rc = "";
		} else {
			rc = extractRequiredText ( input, cutAt );
			// A final cap that sets the same flags as the line-level cuts if the extracted text is
			// still longer than cutAt.
			if ( rc.length() > cutAt ) {
				//tail cut
				mIsTailCut = true;
				mIsDelimeterAtTailCutPoint = isDelimiter ( rc.charAt( cutAt ) );
				rc = rc.substring ( 0, cutAt );
			}
		}
		return rc;
	}
	
	/**
	 * Only the three reported flags are reset; the scratch flags are reset by each trim call.
	 */
	private void clearResults () {
		mIsTailBlankTouched = false;
		mIsTailCut          = false;
		mIsDelimeterAtTailCutPoint = false;
	}
	
	public boolean isTailBlankDeleted() {
		return mIsTailBlankTouched;
	}
	
	public boolean isCut () {
		return mIsTailCut;
	}
	
	public boolean isDelimeterAtTailCutPoint () {
		return mIsDelimeterAtTailCutPoint; 
	}
	
	private String extractRequiredText ( String wholePageText, int cutAt ) {
		int from = 0;
		String rc = "";
		while ( from < wholePageText.length() ) {
			int ret = getOneLine (wholePageText, from);
			if ( ret == GETLINECODE_INVALID_INPUT ) {
				rc = "";
				break;
			} else if ( ret == GETLINECODE_NO_DELIMETER ) {
				// Last line without a terminator: the rest of the text is trimmed and capped at
				// cutAt.
				String rawReturn = wholePageText.substring ( from );
				rawReturn = trim( rawReturn );
				if ( rawReturn.length() > cutAt ) {
					//tail cut
					mIsTailCut = true;
					mIsDelimeterAtTailCutPoint = isDelimiter ( rawReturn.charAt( cutAt ) );
					rawReturn = rawReturn.substring ( 0, cutAt );
				} else {
					// When the text fits but something was already dropped, the scratch results of
					// trim become the reported flags.
					if ( mIsTailCut ) {
						mIsDelimeterAtTailCutPoint = mTempTailDelimiterTrimmed;
						mIsTailBlankTouched = mTempTailBlankTouched;
					}
				}
				rc = rawReturn;
				break;
			} else {
				// A line break at the start position is stepped over one character at a time, so
				// "\r\n" pairs and empty lines are skipped.
				if ( from == ret ) {
					from += 1;
				} else {
					if ( from < 0 || ret < 0 ) {
						System.out.print ( from );
					}
					String oneLine = wholePageText.substring ( from, ret );
					// Text follows this line, so the page is already marked as cut even if the
					// line itself fits.
					mIsTailCut = true;
					rc = trim ( oneLine );
					mTempTailDelimiterTrimmed = mTempTailBlankTouched && isDelimiter ( wholePageText.charAt( ret ) );
					// A line of only spaces and tabs is skipped by moving past its terminating
					// line break.
					if ( rc.length() == 0 ) {
						//blank line, skip to the next one
						from = ret + 1;
						continue ;
					} else if ( rc.length() > cutAt ) {
						//tail cut
						mIsTailCut = true;
						mIsDelimeterAtTailCutPoint = isDelimiter ( rc.charAt( cutAt ) );
						rc = rc.substring ( 0, cutAt );
						break;
					} else {
						// The kept line ended at a line break, so the cut point is reported as a
						// delimiter.
						if ( !mTempTailBlankTouched ) {
							mIsDelimeterAtTailCutPoint = true;
						} else if ( mTempTailDelimiterTrimmed ) {
							mIsDelimeterAtTailCutPoint = true;
						}
						break;
					}
				}
			}
		}
		return rc;
	}
	
	/**
	 * Scans from the start index for the first \r or \n and returns its index, or one of the two
	 * negative codes.
	 */
	private static int getOneLine ( String input , int from ) {
		int maxIndex = input.length();
		if ( from < maxIndex ) {
			int codeFound = GETLINECODE_NO_DELIMETER;
			for ( int i = from ; i < maxIndex ; i ++ ) {			
				char ch = input.charAt( i );
				if ( isDelimiter ( ch ) ) {
					codeFound = i;
					break;
				}
			}
			return codeFound;
		} else {
			//invalid input
			return GETLINECODE_INVALID_INPUT;
		}
	}
	
	private static boolean isDelimiter ( char ch ) {
		if ( ch == '\r' || ch == '\n' ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removes only spaces and tabs, not line breaks, from both ends, and records in the scratch
	 * flags whether trailing blanks were dropped and whether a line break came right after them.
	 */
	private String trim ( String input ) {
		mTempTailDelimiterTrimmed = false;
		mTempTailBlankTouched = false;
		int len = input.length();
		if ( len <= 0 ) {
			return "";
		}
		
		//find first of section from input
		int fr = -1;
		for ( int i = 0 ; i < len; i ++ ) {
			int j = input.charAt( i );
			if ( isBlank ( j ) ) {
				continue;
			}
			fr = i;
			break;
		}
		if ( fr == -1 ) {
			//blank string
			return "";
		}
		
		//find last of section from input...
		int to = -1;
		for ( int i = len -1; i >= fr ; i -- ) {
			int j = input.charAt( i );
			if ( isBlank ( j ) ) {
				continue;
			}
			to = i;
			break;
		}
		if ( to != -1 ) {
			if ( to != len - 1 ) {
				mTempTailBlankTouched = true;
			}
		}
		
		// Dropping trailing blanks counts as a tail cut, and the character just past the kept text
		// decides the scratch delimiter flag.
		if ( to != -1 && to != len -1 && to >= fr ) {
			//tail cut...
			mIsTailCut = true;
			mTempTailDelimiterTrimmed = isDelimiter ( input.charAt( to + 1 ) );
		}
		
		if ( to < fr ) {
			return "";
		}
		return input.substring ( fr, to + 1 );
	}
	
	private static boolean isBlank ( int ch ) {
		if ( ch == ' ' || ch == '\t' ) {
			return true;
		} else {
			return false;
		}
	}
}
