/*
 * Holds version and subset as plain ints; CEBX_A to CEBX_FULL are distinct single bits (0x1 to
 * 0x10), so they can be OR-ed together.
 */
package com.galvovex.cebxkit;

public class CxFileVersion {

    public static final int CEBX_A = 0x1;
    public static final int CEBX_P = 0x2;
    public static final int CEBX_I = 0x4;
    public static final int CEBX_M = 0x8;
    public static final int CEBX_FULL = 0x10;
    public static final int CEBX_VER_1_0 = 0x100;
    public static final int CEBX_VER_1_1 = 0x101;

    public CxFileVersion() {
    }

    public int version;
    public int subset;
}
