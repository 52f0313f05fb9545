/*
 * A serializable reading position whose index and offset fields start at -1, progress at 0 and
 * dirty at false.
 */
package com.galvovex.apabikit.domain.doc;

import java.io.Serializable;

public class ReadPosition implements Serializable {

    public int chapterIndex = -1;

    public int pageIndex = -1;

    public int charOffset = -1;

    public float progress = 0.0f;

    public boolean dirty = false;

}
