/*
 * Holds a list of FloatPoint values that is stored as the text content of a Points XML element.
 * Loading replaces the list with whatever Converter parses from the text, and saving writes
 * nothing when the list is null or empty.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class Points extends XmlAccessLogic
{
	private List mPoints = new ArrayList();

	public List getPoints()
	{
		return this.mPoints;
	}

	public XmlAccessor getSubNodeAccessor(int index)
	{
		return null;
	}

	public int getSubNodeCount()
	{
		return 0;
	}

	public String getType()
	{
		return "Points";
	}

	public void onAttributesLoaded(AttributeTempStore store)
	{
	}

	public void onTextLoaded(String text)
	{
		// The parsed list replaces the old one outright rather than being appended to it.
		this.mPoints = Converter.stringToPoints(text);
	}

	public void saveAttributes(XmlSerializer serializer)
	{
	}

	public void saveText(XmlSerializer serializer)
			throws IOException
	{
		if ((this.mPoints == null) || (this.mPoints.size() == 0))
			return;
		serializer.text(Converter.pointsToString(this.mPoints));
	}

	public void setPoints(List points)
	{
		// The caller's list is kept by reference, so later changes to it show up here.
		this.mPoints = points;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(1024);
		Iterator iterator = this.mPoints.iterator();
		while (iterator.hasNext())
		{
			FloatPoint point = (FloatPoint)iterator.next();
			buffer.append(point.x);
			buffer.append("X");
			buffer.append(point.y);
			buffer.append(" ");
		}
		return buffer.toString();
	}
}
