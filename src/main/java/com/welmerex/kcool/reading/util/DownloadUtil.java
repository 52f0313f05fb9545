/*
 * Fetches network resources and turns them into objects: XML responses into DOM documents, image
 * URLs into bitmaps, and raw strings into percent-escaped URLs. Download and parse failures come
 * back as null rather than as thrown exceptions.
 */
package com.welmerex.kcool.reading.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;

public class DownloadUtil {
	/**
	 * Reads the connection's response body, parses it through the InputStream overload, then
	 * disconnects; an IOException while opening the stream is printed and yields null.
	 */
	public static Document getXMLDocument(HttpURLConnection connection) {
		if (connection == null)
			return null;

		Document document = null;

		InputStream inputStream;
		try {
			inputStream = connection.getInputStream();
			document = getXMLDocument(inputStream);
			connection.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return document;
	}

	/**
	 * Any parse or I/O failure is swallowed and gives null, so callers cannot tell a bad document
	 * from a failed read.
	 */
	public static Document getXMLDocument(InputStream inputStream) {
		if (inputStream == null)
			return null;

		Document document = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// keep external entities from being resolved
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			document = docBuilder.parse(inputStream);
			// The stream is closed here only after parsing succeeds.
			inputStream.close();
		} catch (IOException e) {
			document = null;
		} catch (Exception e) {
			document = null;
		}
		return document;
	}

	/**
	 * An empty URL returns null without any request; a null URL throws inside the try and also
	 * ends as null.
	 */
	public static Bitmap getBookImage(String url) {
		Bitmap bmp = null;
		try {
			if (url.length() > 0) {
				
				URL picture = new URL(url);
				HttpGet httpRequest=new HttpGet(picture.toURI());
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				// Buffering reads the whole response body into memory before decoding, so the
				// decoder works on a complete stream.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				InputStream instream = bufHttpEntity.getContent();
				bmp = BitmapFactory.decodeStream(instream);
				
				instream.close();
			}
		} catch (Exception e) {
			bmp = null;
		}
		return bmp;
	}
	/**
	 * 格式化URL
	 */
	public static String normalizeURL(String srcURL) {
		String formatURL = "";
		byte[] buffer = srcURL.getBytes();
		for (int i = 0; i < buffer.length; i++) {
			byte c = buffer[i];
			// Bytes that are negative (outside the ASCII range) and the space byte are escaped as
			// lowercase percent-hex; for example a space becomes "%20", and every other byte is
			// copied as its character.
			if (((int) c >= 0) && ((int) c != 32)) {
				formatURL += (char) c;
			} else {
				formatURL += String.format("%%%02x", c);
			}
		}
		return formatURL;
	}

}
