/*
 * Integer codes for what a touch on the page landed on: nothing, one of three annotation styles,
 * or a note. isAnnotationHit is true only for the three style codes, never for NOTE or
 * NULL_OBJECT.
 */
package com.welmerex.kcool.reading.view;

public class ReadingDataType {
    public static final int NULL_OBJECT = 0x0;
    public static final int ANNOTATION_HIGHLIHGT = 0x01;
    public static final int ANNOTATION_UNDERLINE = 0x02;
    public static final int ANNOTATION_DELETELINE = 0x03;
    public static final int NOTE = 0x04;
    
    public static boolean isAnnotationHit(int hitType) {
        if (ANNOTATION_HIGHLIHGT == hitType || ANNOTATION_UNDERLINE == hitType
                || ANNOTATION_DELETELINE == hitType) {
            return true;
        }
        return false;
    }
}
