/*
 * Callback that receives a raw List of divided pages.
 */
package com.galvovex.apabikit.view;

import java.util.List;

public interface DividePageListener{
    void onPagesDivided(List pages);
}
