// Stand-in for ksoap2's SoapEnvelope: a SOAP 1.1 envelope (writes the request, reads the reply).
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * By default, ksoap2's SoapSerializationEnvelope writes each property with an i:type
	 * attribute, but here each value is only its escaped toString() text, with no type attribute.
	 */
	public String write() {
		SoapObject o = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<v:Envelope xmlns:v=\"" + ENV + "\"><v:Header/><v:Body>");
		sb.append("<n0:").append(o.getName()).append(" xmlns:n0=\"").append(escape(o.getNamespace())).append("\">");
		for (int i = 0; i < o.getPropertyCount(); i++) {
			Object v = o.getProperty(i);
			sb.append('<').append(o.getPropertyName(i)).append('>').append(v == null ? "" : escape(v.toString()))
					.append("</").append(o.getPropertyName(i)).append('>');
		}
		sb.append("</n0:").append(o.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	/** bodyIn: the text of the first child of the Body's first element, or a SoapFault. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		bodyIn = null;
		int body = -1;
		while (p.next() != XmlPullParser.END_DOCUMENT) {
			if (p.getEventType() != XmlPullParser.START_TAG)
				continue;
			if (body < 0) {
				if ("Body".equals(p.getName()))
					body = p.getDepth();
			} else if (p.getDepth() == body + 1 && "Fault".equals(p.getName())) {
				bodyIn = readFault(p);
				return;
			} else if (p.getDepth() == body + 2) {
				// ksoap2 keeps the whole response element as a SoapObject in bodyIn, but here only
				// the text of its first child is kept.
				bodyIn = p.nextText();
				return;
			}
		}
		if (body < 0)
			throw new XmlPullParserException("no SOAP Body");
	}

	private static SoapFault readFault(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapFault f = new SoapFault();
		int depth = p.getDepth();
		while (p.next() != XmlPullParser.END_DOCUMENT && p.getDepth() > depth) {
			if (p.getEventType() != XmlPullParser.START_TAG || p.getDepth() != depth + 1)
				continue;
			if ("faultcode".equals(p.getName()))
				f.faultcode = p.nextText();
			else if ("faultstring".equals(p.getName()))
				f.faultstring = p.nextText();
		}
		return f;
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
