/*
 * Runs EPUBAPIWrapper.Destroy under one static lock, so destroy calls made through this class
 * never overlap.
 */
package com.galvovex.apabikit.domain.doc.epub;

import com.galvovex.epubkit.EPUBAPIWrapper;

public final class EpubSafeDestroyer {
    private static Object lock = new Object();

    public static boolean destroyWrapper(EPUBAPIWrapper apiWrapper) {
        synchronized (lock) {
            return apiWrapper.Destroy();
        }
    }
}
