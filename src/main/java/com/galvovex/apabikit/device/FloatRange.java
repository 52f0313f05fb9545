package com.galvovex.apabikit.device;

/**
 * If min is not below max, contains always returns false.
 */
public class FloatRange {
    public float min;    // lower and upper bounds of the range
    public float max;

    // return true if position is in range (exclusive)
    public boolean contains(float pos) {
        return (pos > min) && (pos < max);
    }
}
