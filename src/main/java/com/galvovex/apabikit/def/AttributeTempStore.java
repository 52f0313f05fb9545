/*
 * Caches the attribute name/value strings of the XML element the pull parser is on and converts
 * them on request. parseAttributes fills the map and clears it first only when asked; without
 * clearing, a repeated name overwrites the earlier value. The typed getters return the default
 * only when the key is absent.
 */
package com.galvovex.apabikit.def;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class AttributeTempStore {
	private HashMap mMap = new HashMap();
	
	public float getAsFloat(String what, float def) {
		String ret = (String)mMap.get(what);
		float f = def;
		if (ret != null) {
			// A value that is present but not numeric throws NumberFormatException instead of
			// falling back to def.
			f = Float.parseFloat(ret);
		}
		return f;
	}
	
	public int getAsInt(String what, int def) {
		String ret = (String)mMap.get(what);
		int n = def;
		if (ret != null) {
			n = Integer.parseInt(ret);
		}
		return n;
	}
	
	public long getAsLong(String what, long def) {
		String ret = (String)mMap.get(what);
		long n = def;
		if (ret != null) {
			n = Long.parseLong(ret);
		}
		return n;
	}

	public String getAsString(String what) {
		return (String)mMap.get(what);
	}

	public void parseAttributes(XmlPullParser parser, boolean clear) {
		if (clear)
			mMap.clear();
		
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; ++i) {
			String k = parser.getAttributeName(i);
			String v = parser.getAttributeValue(i);
			mMap.put(k, v);
		}
	}
}
