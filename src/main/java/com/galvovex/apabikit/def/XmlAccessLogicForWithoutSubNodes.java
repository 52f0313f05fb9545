/*
 * Base for leaf XML nodes: with zero children, load skips any child element and save writes only
 * the tag, attributes and text.
 */
package com.galvovex.apabikit.def;

public abstract class XmlAccessLogicForWithoutSubNodes extends XmlAccessLogic
{
  public final XmlAccessor getSubNodeAccessor(int index)
  {
    return null;
  }

  public final int getSubNodeCount()
  {
    return 0;
  }
}
