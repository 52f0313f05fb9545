/*
 * Start bound of a segment reference, saved and matched under the tag Start.
 */
package com.galvovex.apabikit.def;

public class StartRefPos extends RefPos
{
  private static final long serialVersionUID = -6690850728281254482L;

  public String getType()
  {
    return "Start";
  }
}
