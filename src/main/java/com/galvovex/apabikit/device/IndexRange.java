/*
 * Integer range that resets to start 0 and end -1, which isInvalid rejects. A range is valid only
 * when 0 <= start < end, and adjacent when end equals start + 1.
 */
package com.galvovex.apabikit.device;

public class IndexRange {
    public int start;
    public int end;

    public IndexRange() {
        reset();
    }

    public void reset() {
        start = 0;
        end = -1;
    }

    public void copyTo(IndexRange range) {
        range.start = start;
        range.end = end;
    }

    public boolean isInvalid() {
        return (start >= end) || (start < 0 || end < 0);
    }

    public boolean isAdjacent() {
        return (end - start == 1);
    }
}
