/*
 * XML node that wraps a single segment reference, exposing it as its only child and writing the
 * reference's attributes onto this element when saving.
 */
package com.galvovex.apabikit.def;

import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class RefContent extends XmlAccessLogic
	implements Serializable
{
 	private static final long serialVersionUID = -8222665053498298882L;
	public SegmentReference segRef = new SegmentReference();
	
	public void copyTo(RefContent content)
	{
		// Copies into the target's existing reference rather than sharing the object.
		this.segRef.copyTo(content.segRef);
	}
	
	public XmlAccessor getSubNodeAccessor(int index)
	{
		// Returned for any index, since the count below is fixed at 1.
		return this.segRef;
	}
	
	public int getSubNodeCount()
	{	
		return 1;
	}
	
	public String getType()
	{	
		return "RefContent";
	}
	
	public void onAttributesLoaded(AttributeTempStore store)
	{	
		
	}

	public void onTextLoaded(String text)
	{
		
	}

	public void saveAttributes(XmlSerializer serializer)
	{
		this.segRef.saveAttributes(serializer);
	}

	public void saveText(XmlSerializer serializer)
	{
		
	}
	
	public String toString()
	{
		return this.segRef.toString();
	}
}
