/*
 * Loading side of an XML node: load drives the parsing, calling the attribute hook and then the
 * text hook.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract interface XmlLoader
{
  /**
   * The flag asks load to step past this element's own end tag before returning.
   */
  public abstract void load(XmlPullParser reader, boolean toSkipCurrentTagAtEnd)
    throws IOException, XmlPullParserException;

  public abstract void onAttributesLoaded(AttributeTempStore store);

  public abstract void onTextLoaded(String text);
}
