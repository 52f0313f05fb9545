/*
 * Mutable, serializable float x/y pair, used by Converter's point-list conversions.
 */
package com.galvovex.apabikit.def;

import java.io.Serializable;

public class FloatPoint implements Serializable {
  private static final long serialVersionUID = 7206840378313466395L;
  /**
   * x axis
   */
  public float x;
  /**
   * y axis
   */
  public float y;

  public FloatPoint() {
  }

  public FloatPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public void copyTo(FloatPoint floatPoint) {
    floatPoint.x = this.x;
    floatPoint.y = this.y;
  }

  /**
   * Coordinates are truncated to int, so (1.9, -2.7) prints "pos : 1 , -2".
   */
  @Override
  public String toString() {
    return String.format("pos : %d , %d", new Object[]{(int) this.x, (int) this.y});
  }
}
