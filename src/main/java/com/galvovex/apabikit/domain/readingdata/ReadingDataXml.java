/*
 * Converts a document's reading annotations to and from XML and keeps that XML in an extension
 * part of a CEBX document. saveToDocument asks the handler for each annotation list, serializes
 * the lists under a ReadingData root, stores the bytes in the part and saves the document.
 * loadFromDocument reads the same part back, parses it, builds one object per recognized tag and
 * hands each object to the handler. The handler's begin, end and on callbacks bracket each pass.
 */
package com.galvovex.apabikit.domain.readingdata;

import android.util.Xml;

import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.Bookmark;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.FreeLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.util.StatsReporter;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CxExtensionPart;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ReadingDataXml {
	
	private static String encoding = "UTF-8";
	
	protected static int parseXml(String xml, ReadingDataHandler handler) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		
		return parseEvents(parser, handler);
	}
	
	/* parse xml and get data */
	private static int parseEvents(XmlPullParser par, ReadingDataHandler handler)
			throws IOException, XmlPullParserException
	{
		// A freshly set-up parser reports START_DOCUMENT first, so beginLoad runs once before any
		// add call.
		int eventType = par.getEventType();
		int count = 0;
		
		while(eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				handler.beginLoad();
				break;
			case XmlPullParser.START_TAG:
				String tagName = par.getName();
				// Unrecognized tags, including the ReadingData root, yield null and are skipped,
				// and the loop still visits their children as ordinary tags.
				BaseData data = createDataByTag(tagName);
				if(data == null) break;
				data.load(par, false);
				
				dispatchData(tagName, data, handler);
				// The count covers every tag that produced an object. For a root holding two
				// Bookmark tags and one Note tag it is 3, after two addBookmark calls and one
				// addNote.
				count++;
				break;
			}
			eventType = par.next();
		}
		
		return count;
	}

	private static BaseData createDataByTag(String tagName) {
		BaseData data = null;
		if(tagName.equals("Bookmark")) {
			data = new Bookmark();
		} else if(tagName.equals("UnderLine")) {
			data = ReadingDataObjectCreator.getInstance().createUnderline(true, false, false);
		} else if(tagName.equals("Note")) {
			data = ReadingDataObjectCreator.getInstance().createNote(true, false);
		} else if(tagName.equals("DeleteLine")) {
			data = ReadingDataObjectCreator.getInstance().createDeleteline(true, false, false);
		} else if(tagName.equals("Highlight")) {
			data = ReadingDataObjectCreator.getInstance().createHighlight(true, false, false);
		} else if(tagName.equals("FreeHand")) {
			data = new FreeLine();
		}
		return data;
	}

	/* save data to xml string */
	protected static String serialize(ReadingDataHandler handler, StringWriter writer)
			throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);

		// Passing true writes standalone="yes" in the XML prolog.
		serializer.startDocument(encoding, true);

		// root
		final String namespace = null;
		final String name = "ReadingData";
		serializer.startTag(namespace, name);

		ArrayList array;

		// Highlight
		array = handler.getHighlights();
		// Groups are written in the order highlights, delete lines, underlines, bookmarks, notes;
		// the parser accepts them in any order. A null or empty list writes nothing, but the
		// matching end call still runs, so the handler receives all five end calls on each save.
		if(array != null && !array.isEmpty()) {
			for(Highlight data : (ArrayList<Highlight>)array) {
				data.save(serializer);
			}
		}
		handler.endHighlights();

		// DeleteLine
		array = handler.getDeleteLines();
		if(array != null && !array.isEmpty()) {
			for(DeleteLine data : (ArrayList<DeleteLine>)array) {
				data.save(serializer);
			}
		}
		handler.endDeleteLines();

		// Underline
		array = handler.getUnderLines();
		if(array != null && !array.isEmpty()) {
			for(UnderLine data : (ArrayList<UnderLine>)array) {
				data.save(serializer);
			}
		}
		handler.endUnderLines();

		// Bookmark
		array = handler.getBookmarks();
		if(array != null && !array.isEmpty()) {
			for(Bookmark data : (ArrayList<Bookmark>)array) {
				data.save(serializer);
			}
		}
		handler.endBookmarks();

		// Note
		array = handler.getNotes();
		if(array != null && !array.isEmpty()) {
			for(Note data : (ArrayList<Note>)array) {
				data.save(serializer);
			}
		}
		handler.endNotes();

		serializer.endTag(namespace, name);

		serializer.endDocument();

		String text = writer.toString();
		writer.flush();
		writer.close();

		return text;
	}

	/**
	 * pass parsed data to the handler by tag name
	 * @param tag
	 * @param data
	 * @param handler
	 */
	private static void dispatchData(String tag, BaseData data, ReadingDataHandler handler) {
		if(tag.equals("Bookmark")) {
			handler.addBookmark((Bookmark)data);
		} else if(tag.equals("UnderLine")) {
			handler.addUnderLine((UnderLine)data);
		} else if(tag.equals("Note")) {
			handler.addNote((Note)data);
		} else if(tag.equals("DeleteLine")) {
			handler.addDeleteLine((DeleteLine)data);
		} else if(tag.equals("Highlight")) {
			handler.addHighlight((Highlight)data);
		}
	}
	
	protected String toXmlString(ReadingDataHandler handler) {
		String text = null;
		try {
			// Any of the caught exceptions leaves text null, which saveToDocument treats as a
			// failed save.
			text = serialize(handler, new StringWriter());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * save data into the document's extension part
	 * 
	 * @param doc
	 * @param handler
	 * @return
	 */
	public boolean saveToDocument(CEBXDocWrapper doc, ReadingDataHandler handler) {
		if(doc == null || handler == null) {
			return false;
		}

		// A null argument returns false before any callback; otherwise beginSave is called before
		// serialization reads the handler's lists.
		handler.beginSave();
		
		CxExtensionPart expPart = new CxExtensionPart();
		expPart.author = "ExampleSoft";
		expPart.company = "ExampleSoft";
		expPart.name = "ReadingData";
		// This fixed part ID must match the one loadFromDocument looks up, or the saved data will
		// not be found on load.
		expPart.partID = "A3F7E980EFD1445995D60F2DCB1C8CB6";
		expPart.version = "1";

		String xml = toXmlString(handler);
		if (xml == null) {
			AppLog.error("ReadingDataManager", "serialize failed");
			handler.onSaved(false);
			return false;
		}
		// getBytes uses the platform default charset, and loadFromDocument uses the same default
		// when it rebuilds the string.
		byte[] fileDataBuf = xml.getBytes();
		expPart.NewData(fileDataBuf.length);
		expPart.filedataBuf = fileDataBuf;
		// A failed SetExtensionPart is only logged; the document is still saved, and only the
		// result of doc.Save decides onSaved and the return value.
		if (!doc.SetExtensionPart(expPart)) {
			AppLog.error("ReadingDataManager", "setExpPart failed");
		}

		StatsReporter.getInstance().reportSaveStart();
		
		boolean saved = doc.Save(true);
		
		if(!saved) {
			handler.onSaved(false);
			AppLog.error("ReadingDataManager", "save failed");
			StatsReporter.getInstance().reportSave("saveDoc failed");
		} else {
			handler.onSaved(true);
			StatsReporter.getInstance().reportSave("saveDoc");
		}

		return saved;
	}

	/**
	 * load data from the document's extension part
	 * @param doc
	 * @param handler
	 * @return
	 */
	public boolean loadFromDocument(CEBXDocWrapper doc, ReadingDataHandler handler) {
		if(doc == null || handler == null) {
			return false;
		}
		
		CxExtensionPart expPart = new CxExtensionPart();
		expPart.partID = "A3F7E980EFD1445995D60F2DCB1C8CB6";
		// A missing part or a null buffer counts as success: no onLoaded call is made and true is
		// returned.
		if (doc.GetExtensionPart(expPart) && expPart.filedataBuf != null) {
			String fileData = new String(expPart.filedataBuf);

			try {
				// The parsed count is not used here. Any exception thrown while parsing or by the
				// handler's add calls, including one from a malformed part, leads to
				// onLoaded(false) and a false return.
				parseXml(fileData, handler);
				handler.onLoaded(true);
			} catch (Exception e) {
				e.printStackTrace();
				handler.onLoaded(false);
				return false;
			}
		}

		return true;
	}
	
}
