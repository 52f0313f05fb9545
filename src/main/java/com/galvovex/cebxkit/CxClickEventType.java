package com.galvovex.cebxkit;

/**
 * Holds one click-event code in the public clickevent field; six int constants, numbered 1 to 6,
 * name event codes, and CxClickInfo.SetClickEvent writes into this field.
 */
public class CxClickEventType {

    public static final transient int DK_CLICK_EVENT_ME = 1;
    public static final transient int DK_CLICK_EVENT_MX = 2;
    public static final transient int DK_CLICK_EVENT_LMD = 3;
    public static final transient int DK_CLICK_EVENT_LMU = 4;
    public static final transient int DK_CLICK_EVENT_RMD = 5;
    public static final transient int DK_CLICK_EVENT_RMU = 6;

    public CxClickEventType() {
    }

    public int clickevent;
}
