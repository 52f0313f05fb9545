/*
 * Records a text location in two ways: a fixed part (object id, page, and character offset within
 * the object) and a reflow part (paragraph and element index). It converts between them through
 * the structure document. fillFixedPos derives the fixed part from the reflow indices, while the
 * fillReflowPos overloads derive the reflow part using the page already stored, so pageNum must be
 * set before them. The setRefPos overloads assign one part and then fill the other. Both parts
 * round-trip through XML attributes with defaults of page 0 and indices -1.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import com.galvovex.apabikit.reading.FixedTextLocator;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxGRefElemPos;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class RefPos extends XmlAccessLogic
		implements Serializable
{
	private static final long serialVersionUID = 7039678492076311000L;
	public RefId objectId = new RefId();
	/**
	 * 0 means no page; valid pages returned by the structure lookup start at 1.
	 */
	public int pageNum = 0;
	/**
	 * Character offset inside the referenced object, or -1 when unknown.
	 */
	public int objectElemIndex = -1;
	public int paragraphIndex = -1;
	public int elementIndex = -1;

	public void copyTo(RefPos target)
	{
		// The id value is copied into the target's own RefId, so the two positions don't share it
		// afterwards.
		target.objectId.set(this.objectId.get());
		target.pageNum = this.pageNum;
		target.objectElemIndex = this.objectElemIndex;
		target.paragraphIndex = this.paragraphIndex;
		target.elementIndex = this.elementIndex;
	}

	public boolean fillFixedPos(CEBXStructureDocWrapper structureDoc, CEBXDocWrapper doc)
	{
		boolean result = false;
		// The lookup and page access run under the page view's shared lock, which is held for the
		// whole conversion.
		synchronized (PageView.LOCK)
		{
			CxFlowPosition flowPosition = new CxFlowPosition(this.paragraphIndex, this.elementIndex);
			CxGRefElemPos elemPos = new CxGRefElemPos();
			long page = structureDoc.GetFixedPosition(flowPosition, elemPos);
			// A page below 1 means the flow position did not map to a fixed one.
			if (page >= 1L)
			{
				// Page and object id are stored before the offset check, so a -1 offset still
				// leaves them changed while the method returns false.
				this.pageNum = ((int)page);
				this.objectId.set(elemPos.grefID);
				int charOffset = FixedTextLocator.getCharOffset(doc.GetPage((int)page), elemPos);
				if (charOffset != -1)
				{
					this.objectElemIndex = charOffset;
					result = true;
				}
			}
		}
		return result;
	}

	public boolean fillReflowPos(float x, float y, CEBXStructureDocWrapper structureDoc)
	{
		boolean result = false;
		CxFlowPosition flowPosition = new CxFlowPosition();
		CxFixedPosition fixedPosition = new CxFixedPosition();
		// Uses the page already held in pageNum, so it has to be set beforehand.
		fixedPosition.pagenum = this.pageNum;
		fixedPosition.xpos = x;
		fixedPosition.ypos = y;
		if (structureDoc.GetFlowPosition(fixedPosition, flowPosition))
        {
            this.paragraphIndex = flowPosition.paraIndex;
            this.elementIndex = flowPosition.elemIndex;
            result = true;
        }

        return result;
	}

	public boolean fillReflowPos(CxGRefElemPos elemPos, CEBXStructureDocWrapper structureDoc)
	{
		boolean result = false;
		CxFlowPosition flowPosition = new CxFlowPosition();
		if (structureDoc.GetFlowPosition(this.pageNum, elemPos, flowPosition))
		{
			result = true;
			this.paragraphIndex = flowPosition.paraIndex;
			this.elementIndex = flowPosition.elemIndex;
		}

		return result;
	}

	public long getObjId()
	{
		return this.objectId.get();
	}

	public CxFlowPosition getReflowPos()
	{
		return new CxFlowPosition(this.paragraphIndex, this.elementIndex);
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
		Log.e("RefPos", "to be derived.");
		return null;
	}

	public boolean isBothflowInfoValid()
	{
		boolean result = false;
		if ((isValidReflowInfo()) && (isValidFixedflowInfo()))
			result = true;
		return result;
	}

	public boolean isValidFixedflowInfo()
	{
		boolean result = false;
		// All three conditions must hold; for example, page 3 with offset 12 is valid, but page 3
		// with offset -1 is not.
		if ((this.objectId != null) && (this.pageNum != 0) && (this.objectElemIndex != -1))
			result = true;
		return result;
	}

	public boolean isValidReflowInfo()
	{
		boolean result = false;
		if ((this.paragraphIndex != -1) && (this.elementIndex != -1))
			result = true;
		return result;
	}

	public void onAttributesLoaded(AttributeTempStore store)
	{
		// A fresh RefId replaces the old one, so a RefId shared through setRefPos is not changed
		// by loading.
		this.objectId = new RefId();
		this.objectId.loadAttributes(store);
		this.pageNum = store.getAsInt("PageNum", 0);
		this.objectElemIndex = store.getAsInt("ObjElemIndex", -1);
		this.paragraphIndex = store.getAsInt("ParaIndex", -1);
		this.elementIndex = store.getAsInt("ElemIndex", -1);
	}

	public void onTextLoaded(String text)
	{
	}

	public void saveAttributes(XmlSerializer serializer)
			throws IOException
	{
		if (this.objectId != null)
			this.objectId.saveAttributes(serializer);
		else
			Log.e("RefPos", "null obj ID");
		// All four numbers are written even at their unset defaults, unlike ObjID, which RefId
		// skips at -1.
		saveAttribute(serializer, "PageNum", String.valueOf(this.pageNum));
		saveAttribute(serializer, "ObjElemIndex", String.valueOf(this.objectElemIndex));
		saveAttribute(serializer, "ParaIndex", String.valueOf(this.paragraphIndex));
		saveAttribute(serializer, "ElemIndex", String.valueOf(this.elementIndex));
	}

	public void saveText(XmlSerializer serializer)
	{
	}

	public boolean setRefPos(int paragraphIndex, int elementIndex, CEBXDocWrapper doc)
	{
		this.paragraphIndex = paragraphIndex;
		this.elementIndex = elementIndex;
		CEBXStructureDocWrapper structureDoc = doc.GetStructureDoc();
		// Without a structure document, the reflow indices are still stored but no fixed part is
		// filled.
		if (structureDoc == null)
			return false;
		return fillFixedPos(structureDoc, doc);
	}

	public boolean setRefPos(int paragraphIndex, int elementIndex, CEBXStructureDocWrapper structureDoc, CEBXDocWrapper doc)
	{
		this.paragraphIndex = paragraphIndex;
		this.elementIndex = elementIndex;

		return fillFixedPos(structureDoc, doc);
	}

	public boolean setRefPos(RefId objectId, int pageNum, int objectElemIndex, CxGRefElemPos elemPos, CEBXStructureDocWrapper structureDoc)
	{
		// The given RefId is kept by reference, so later changes to it affect this position.
		this.objectId = objectId;
		this.pageNum = pageNum;
		this.objectElemIndex = objectElemIndex;
		return fillReflowPos(elemPos, structureDoc);
	}

	public void setRefPosFixedPart(long id, int pageNum, int objectElemIndex)
	{
		this.objectId.set(id);
		this.pageNum = pageNum;
		this.objectElemIndex = objectElemIndex;
	}

	public void setRefPosFixedPart(RefId id, int pageNum, int objectElemIndex)
	{
		// Copies the id value, unlike setRefPos, which keeps the RefId object.
		setRefPosFixedPart(id.get(), pageNum, objectElemIndex);
	}

	public void setRefPosReflowPart(int paragraphIndex, int elementIndex)
	{
		this.paragraphIndex = paragraphIndex;
		this.elementIndex = elementIndex;
	}

	public void setReflowPos(CxFlowPosition position)
	{
		this.paragraphIndex = position.paraIndex;
		this.elementIndex = position.elemIndex;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(256);
		buffer.append("ObjId:").append(this.objectId.toString());
		buffer.append(" PageNum:").append(this.pageNum);
		buffer.append(" ObjElemIndex").append(this.objectElemIndex);
		buffer.append(" ParaIndex:").append(this.paragraphIndex);
		buffer.append(" ElemIndex:").append(this.elementIndex);
		return buffer.toString();
	}
}
