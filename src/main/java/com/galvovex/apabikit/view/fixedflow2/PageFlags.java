/*
 * Holds two boolean flags, both false when created, with no behaviour of their own.
 */
package com.galvovex.apabikit.view.fixedflow2;

class PageFlags {
    boolean isFirstLoad = false;
    boolean isLastLoad = false;
}
