/*
 * Exposes an animation toggle and a current index to its callers.
 */
package com.galvovex.apabikit.view;

public interface PageFlipListener {
    void setAnimated(boolean value);
    int getCurrentIndex();
}
