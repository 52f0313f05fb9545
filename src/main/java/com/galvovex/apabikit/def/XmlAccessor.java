/*
 * An XML node that loads and saves itself and exposes its type name plus its children by index.
 */
package com.galvovex.apabikit.def;

public abstract interface XmlAccessor extends XmlLoader, XmlSaver
{
  public abstract XmlAccessor getSubNodeAccessor(int index);

  public abstract int getSubNodeCount();

  public abstract String getType();
}
