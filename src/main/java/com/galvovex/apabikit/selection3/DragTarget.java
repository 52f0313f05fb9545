/*
 * Lists what a drag can target; isHandle is true for the two handle constants only.
 */
package com.galvovex.apabikit.selection3;

public enum DragTarget {

    eNothing, eFrontHandle, eTailHandle, eContent;

    public boolean isHandle() {
        return this == eFrontHandle || this == eTailHandle;
    }

    public boolean isNothing() {
        return this == eNothing;
    }

}
