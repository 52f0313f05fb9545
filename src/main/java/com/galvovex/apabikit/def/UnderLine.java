/*
 * Underline annotation with data style 4, which SharedIcons draws with a bottom line, and default
 * color -65536, opaque red in ARGB. Equality is decided by the base class's same-object check.
 */
package com.galvovex.apabikit.def;

public class UnderLine extends CommonBaseForUnderLineAndDeleteLine
{
  private static final long serialVersionUID = 3406861319441135695L;

  UnderLine(int id)
  {
    this.color = getDefaultColor();
    super.setID(id);
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof UnderLine)) {
      return false;
    }
    return super.isTheSameObject((BaseData)obj);
  }

  public int getDataStyle()
  {
    return 4;
  }

  public int getDefaultColor()
  {
    return -65536;
  }

  public String getType()
  {
    return "UnderLine";
  }

  public int hashCode()
  {
    return this.mID;
  }
}
