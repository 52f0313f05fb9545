/*
 * Saving side of an XML node; in XmlAccessLogic, save writes the whole element and uses the other
 * two methods for its attributes and text.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract interface XmlSaver
{
  public abstract void save(XmlSerializer serializer)
    throws IOException;

  public abstract void saveAttributes(XmlSerializer serializer)
    throws IOException;

  public abstract void saveText(XmlSerializer serializer)
    throws IOException;
}
