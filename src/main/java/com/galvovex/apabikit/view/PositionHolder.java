/*
 * Mutable holder pairing a PositionData with a title string through plain getters and setters;
 * both start as null, and the setters accept any value.
 */
package com.galvovex.apabikit.view;

import com.galvovex.apabikit.def.PositionData;

public class PositionHolder {

    private PositionData position;
    private String title;
    public String getTitle() {
        return title;
    }

    public void setPosition(PositionData position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PositionData getPosition() {
        return position;
    }
}
