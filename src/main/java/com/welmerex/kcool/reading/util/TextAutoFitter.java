package com.welmerex.kcool.reading.util;

import android.graphics.Paint;
import android.util.Log;

public class TextAutoFitter {
	
    private static final String TAG = "TextAutoFitter";

    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String mSuffix;
    private float mTextSize;
    private int mMaxWidth;
    private int mIgnorableLen;      //when cut off string, assure string length won't be shorter than this number
    private int mSuffixLength;
    private boolean mSuffixLengthGot;
    
    public TextAutoFitter () {
    	mSuffix = "...";
    	mTextSize = 0;
    	mMaxWidth = 0;
    	mIgnorableLen = 0;
    	mSuffixLength = 0;
    	mSuffixLengthGot = false;
    }
    
    public boolean isInitialized () {
    	// Needs a text size above 1 and a positive width. The constructor leaves both at 0.
    	return (mTextSize > 1) && (mMaxWidth > 0);
    }
    
    /***
     *
     * @param maxWidth              Output text's max length.
     * @param textSize             The text size of to be fit string.
     * @param suffix                If the string was longer than "maxWidth", mSuffix would be appended to the end of the output string( after cut off part of it ).
     * @return false if maxWidth is invalid
     */
    boolean init (int maxWidth, float textSize, String suffix) {
        // An invalid width changes nothing. Otherwise the ignorable length resets to 0, so call
        // setDefaultIgnorableTextLength after init. The cached suffix width is dropped so it is
        // measured again with the new size and suffix.
        if ( maxWidth <= 0 ) {
            Log.e ( TAG, "input width is invalid! cannot fit to 0 length." );
            return false;
        }
        
        mMaxWidth = maxWidth;
        mTextSize = textSize;
        mIgnorableLen = 0;
        mSuffix = suffix;
        mSuffixLengthGot = false;
        
        mTextPaint.setTextSize ( mTextSize );
        
        return true;
    }
    
    public boolean init ( int maxWidth, float textSize ) {
    	// Keeps the current suffix, which is "..." unless a three-argument init changed it.
    	return init ( maxWidth ,textSize, mSuffix );
    }
    
    /**
     * 
     * @param defaultIgnorableLength See comment on member variable "mIgnorableLen"
     */
    public void setDefaultIgnorableTextLength (int defaultIgnorableLength ) {
    	mIgnorableLen = defaultIgnorableLength;
    }
    
    public boolean canBeHeldByTextView ( String str ) {
        float strDisplayedLength = mTextPaint.measureText ( str );
        return strDisplayedLength <= mMaxWidth;
    }
    
    public int getMaxCharCanBeHeld ( String title ) {
        if ( title == null )
            return 0;
        // The count includes the suffix when the title had to be cut. It is measured against the
        // full width, not width minus suffix.
        return getTitleWithinLength ( title, mMaxWidth ).length();
    }
    
    public String getFitStr ( String title ) {
    	// The suffix width is measured once after each init and then reused.
    	if ( !mSuffixLengthGot ) {
    		if ( mSuffix == null || mSuffix.length() == 0 ) {
    			mSuffixLength = 0;
    		} else {
    			mSuffixLength = getLengthOfStr ( mSuffix );
    		}
    		mSuffixLengthGot = true;
    	}
    	
        if ( canBeHeldByTextView ( title ) ) {
            return title;
        }
        // Reserving the suffix width keeps the appended suffix within mMaxWidth, unless trimming
        // stops at mIgnorableLen.
        return getTitleWithinLength ( title, mMaxWidth - mSuffixLength );
    }

    private int getLengthOfStr ( String string ) {
        // Rounds half up: 12.5 pixels gives 13.
        return ( int ) ( mTextPaint.measureText ( string ) + 0.5 );
    }

    /**
     * Drops one character per pass and measures again each time. Stops once the text is no longer
     * than mIgnorableLen, even if it is still too wide. The suffix is appended whenever any
     * character was removed.
     */
    private String getTitleWithinLength ( String input, float maxLength ) {
    	String displayText = input;
        
        while ( mTextPaint.measureText ( displayText ) > maxLength ) {
        	if ( displayText.length() <= mIgnorableLen ) {
        		break;
        	}
            displayText = displayText.substring ( 0, displayText.length() - 1 );
        }
        
        //if string is cut off, append "mSuffix" to the end of output string.
        if ( !input.equals( displayText ) ) {
        	displayText = displayText + mSuffix;
        }
        
        return displayText;
    }
}
