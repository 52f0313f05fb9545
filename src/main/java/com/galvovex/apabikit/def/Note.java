/*
 * Models a note annotation anchored both to a fixed page point and to a reflow paragraph/element
 * index, and persists it as XML attributes. Loading fills fields from an attribute store, with
 * defaults of page 0 and indices -1. Saving writes them back and skips the position or the
 * modification time when absent. setPosByFixedPos first stores the page point, then asks the
 * structure document for the matching flow position, so the reflow indices follow the fixed point.
 * Equality and hashing both rest on the id held by BaseData.
 */
package com.galvovex.apabikit.def;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class Note extends BaseData implements Serializable
{
	private static final long serialVersionUID = -6226587255815254166L;

	/**
	 * Page numbers start at 1; 0 means not placed, since setFixedPos rejects anything below 1.
	 */
	public int pageNum = 0;
	public Position mPos = new Position(0.0F, 0.0F);
	/**
	 * Paragraph and element indices in reflow text; -1 marks an unknown flow position.
	 */
	public int paraIndex = -1;
	public int elemIndex = -1;
	public Date lastModTime = null;

	Note(int id)
	{
		setID(id);
	}

	public boolean equals(Object other)
	{
		if ((other instanceof Note))
			return super.isTheSameObject((BaseData)other);

		return false;
	}

	public int getDataStyle()
	{
		return 1;
	}

	public int getPageNo()
	{
		return this.pageNum;
	}

	public XmlAccessor getSubNodeAccessor(int index)
	{
		// The content node is returned for any index, matching the single sub-node reported below.
		return mContent;
	}

	public int getSubNodeCount()
	{
		return 1;
	}

	public String getType()
	{
		return "Note";
	}

	public int hashCode()
	{
		return this.mID;
	}

	public boolean isContainedBy(CxFlowPosition start, CxFlowPosition end, boolean excludeEnd)
	{
		// With start (2,0), end (5,3) and the note at (5,3), the start check passes, and the
		// result is true only when excludeEnd is false.
		CxFlowPosition notePosition = new CxFlowPosition(this.paraIndex, this.elemIndex);
		if (!CxFlowPosition.isEqualOrBefore(start, notePosition))
			return false;
		if (excludeEnd)
			return CxFlowPosition.isBefore(notePosition, end);
		return CxFlowPosition.isEqualOrBefore(notePosition, end);
	}

	public void onAttributesLoaded(AttributeTempStore store)
	{
		super.onAttributesLoaded(store);
		this.pageNum = store.getAsInt("PageNum", 0);

		String position = store.getAsString("Position");
		if (position != null)
			this.mPos = Converter.stringToPosition(position);
		else
			// fall back to the misspelled attribute name
			this.mPos = Converter.stringToPosition(store.getAsString("Postion"));

		this.paraIndex = store.getAsInt("ParaIndex", -1);
		this.elemIndex = store.getAsInt("ElemIndex", -1);
		String modTime = store.getAsString("LastModTime");
		if (modTime != null)
			this.lastModTime = Converter.stringToDate(modTime);
	}

	public void onTextLoaded(String text)
	{
	}

	public void saveAttributes(XmlSerializer serializer) throws IOException
	{
		super.saveAttributes(serializer);
		super.saveIntAttribute(serializer, "PageNum", this.pageNum);
		// The position is written only under the name "Position", so a note loaded through the
		// fallback name is saved under this one.
		String position = Converter.positionToString(this.mPos);
		if (position != null)
			super.saveAttribute(serializer, "Position", position);
		super.saveIntAttribute(serializer, "ParaIndex", this.paraIndex);
		super.saveIntAttribute(serializer, "ElemIndex", this.elemIndex);
		if (this.lastModTime != null)
			super.saveTimeAttribute(serializer, "LastModTime", this.lastModTime);
	}

	public void saveText(XmlSerializer serializer)
	{
	}

	public boolean setFixedPos(int pageNum, float x, float y)
	{
		// Non-positive pages are rejected before any field changes, so a false result leaves the
		// note untouched.
		if (pageNum <= 0)
			return false;
		this.pageNum = pageNum;
		this.mPos.x = x;
		this.mPos.y = y;
		return true;
	}

	public boolean setPosByFixedPos(int pageNum, float x, float y, CEBXStructureDocWrapper structureDoc)
	{
		boolean result = false;
		// If the flow lookup then fails, the fixed page and point stay updated but the reflow
		// indices keep their old values.
		if (setFixedPos(pageNum, x, y) && (structureDoc != null) && (!structureDoc.IsEmpty()))
		{
			// The lookup point is shifted by 2 on each axis; a note at (10, 20) is looked up at
			// (12, 22).
			CxFixedPosition fixedPosition = new CxFixedPosition(this.pageNum, 2.0F + this.mPos.x, 2.0F + this.mPos.y);
			CxFlowPosition flowPosition = new CxFlowPosition();
			if (structureDoc.GetFlowPosition(fixedPosition, flowPosition))
			{
				this.paraIndex = flowPosition.paraIndex;
				this.elemIndex = flowPosition.elemIndex;
				result = true;
			}
		}
		return result;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(256);
		buffer.append(super.toString()).append(" PageNum:").append(this.pageNum);
		buffer.append(" ParaIndex:").append(this.paraIndex);
		buffer.append(" ElemIndex:").append(this.elemIndex);
		buffer.append(" Content:").append(this.mContent.toString());
		return buffer.toString();
	}
}
