/*
 * Gives XML nodes a shared pull-parser loader and serializer built on their type name and indexed
 * child accessors. Loading reads this element's attributes and leading text through the hook
 * methods. It then hands each child start tag to the child whose type matches it and skips any
 * other child subtree. Saving writes the type name as a tag, then attributes, text and each
 * non-null child in index order, mirroring what load reads.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlAccessLogic
  implements XmlAccessor
{
  private static final String tag = XmlAccessLogic.class.getName();

  /**
   * Linear search over the indexed children; returns the first whose type matches the tag, or
   * null.
   */
  protected final XmlAccessor getSubNodeAccessor(String type) {
    int count = getSubNodeCount();
    for (int i = 0; i < count; i++) {
      XmlAccessor accessor = getSubNodeAccessor(i);
      if (isEqualTag(accessor.getType(), type)) {
        return accessor;
      }
    }
    return null;
  }

  private boolean isEqualTag(String t1, String t2) {
    boolean r = false;
    if ((t1 != null) && (t2 != null)) {
      // the segment reference tag also matches its legacy misspelled name
      if (t1.equals("SegmentReference"))
      {
        if ((t2.equals("SegmentReference")) || (t2.equals("SegmentRefence"))) {
          r = true;
        }
      }
      else
        r = t1.equals(t2);
    }
    return r;
  }

  /**
   * Attributes are read before the first next() call, while the parser still stands on this
   * element's start tag.
   */
  public final void load(XmlPullParser reader, boolean toSkipCurrentTagAtEnd)
    throws IOException, XmlPullParserException
  {
    AttributeTempStore store = new AttributeTempStore();
    store.parseAttributes(reader, false);
    onAttributesLoaded(store);

    if (reader.next() == XmlPullParser.TEXT) {
      onTextLoaded(reader.getText());
    }

    while (true) {
      int eventType = reader.getEventType();
      String name = reader.getName();
      if (eventType == XmlPullParser.END_TAG) {
        // The reader is left on this element's end tag unless the flag is set and the tag matches
        // this type. Children are loaded with false, so the loop's own next() moves past their end
        // tag.
        if ((isEqualTag(getType(), name)) && (toSkipCurrentTagAtEnd)) {
          reader.next();
        }
        return;
      }
      if (eventType == XmlPullParser.START_TAG) {
        XmlLoader loader = getSubNodeAccessor(name);
        if (loader != null) {
          loader.load(reader, false);
        } else {
          // an unknown child is passed over whole, ending on its own end tag
          int depth = 1;
          while (depth > 0) {
            int t = reader.next();
            if (t == XmlPullParser.START_TAG) {
              depth++;
            } else if (t == XmlPullParser.END_TAG) {
              depth--;
            }
          }
        }
      }
      // Advances past the event just handled, such as a child's end tag or the leading text.
      reader.next();
    }
  }

  public final void save(XmlSerializer writer) throws IOException {
    String name = getType();
    // A null name is only logged; startTag is still called with it.
    if (name == null) {
      Log.e(tag, "null---------------");
    }
    writer.startTag(null, name);
    saveAttributes(writer);
    saveText(writer);

    int count = getSubNodeCount();
    for (int i = 0; i < count; i++) {
      XmlAccessor accessor = getSubNodeAccessor(i);
      if (accessor == null)
        continue;
      accessor.save(writer);
    }

    writer.endTag(null, name);
  }

  protected final void saveAttribute(XmlSerializer writer, String attribute, String value)
    throws IOException
  {
    // Null values are left out rather than written as an attribute.
    if (value != null)
      writer.attribute(null, attribute, value);
  }

  protected final void saveColorAttribute(XmlSerializer writer, String attribute, int value)
    throws IOException
  {
    writer.attribute(null, attribute, Converter.colorToString(value));
  }

  protected final void saveFloatAttribute(XmlSerializer writer, String attribute, float value)
    throws IOException
  {
    writer.attribute(null, attribute, String.valueOf(value));
  }

  protected final void saveIntAttribute(XmlSerializer writer, String attribute, int value)
    throws IOException
  {
    writer.attribute(null, attribute, String.valueOf(value));
  }

  protected final void saveTimeAttribute(XmlSerializer writer, String attribute, Date value)
    throws IOException
  {
    writer.attribute(null, attribute, Converter.dateToString(value));
  }
}
