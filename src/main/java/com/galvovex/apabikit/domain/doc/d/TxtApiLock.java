/*
 * Runs init, destroy and font registration on TXTAPIWrapper objects under one static lock. None of
 * these three calls can overlap another from a different thread, even when the calls go to
 * different wrapper instances.
 */
package com.galvovex.apabikit.domain.doc.d;

import com.galvovex.txtkit.TXTAPIWrapper;

public final class TxtApiLock {

    private static Object lock = new Object();

    public static boolean destroy(TXTAPIWrapper txtApiWrapper) {
        synchronized (lock) {
            return txtApiWrapper.destroy();
        }
    }

    public static boolean init(TXTAPIWrapper txtApiWrapper, String licenseKeyPath, String sysFontPath) {
        synchronized (lock) {
            return txtApiWrapper.init(licenseKeyPath, sysFontPath);
        }
    }

    public static void registerFontFaceName(TXTAPIWrapper txtApiWrapper, String fontPath, String fontName) {
        synchronized (lock) {
            txtApiWrapper.RegisterFontFaceName(fontPath, fontName);
        }
    }

}
