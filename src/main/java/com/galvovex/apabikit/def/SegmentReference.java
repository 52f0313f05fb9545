/*
 * Describes a stretch of text by start and end positions, each a paragraph index plus element
 * index. It answers whether one position lies inside it and whether a query range overlaps it,
 * clipping the overlap into caller-supplied flow positions. Positions are ordered paragraph first
 * and element second. As an XML node it has two children, start then end, and writes no attributes
 * or text of its own.
 */
package com.galvovex.apabikit.def;

import com.galvovex.cebxkit.CxFlowPosition;

import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class SegmentReference extends XmlAccessLogic implements Serializable {

	private static final long serialVersionUID = -1051424073577789552L;
	public StartRefPos startRefPos = new StartRefPos();
	public EndRefPos endRefPos = new EndRefPos();

	/**
	 * Defined as the negation of isBefore, so two equal positions also count as after.
	 */
	public static boolean isAfter(int ref1ParaIndex, int ref1ElemIndex,
			int ref2ParaIndex, int ref2ElemIndex) {
		return !isBefore(ref1ParaIndex, ref1ElemIndex, ref2ParaIndex,
				ref2ElemIndex);
	}

	/**
	 * Compares paragraph indexes first and element indexes only within the same paragraph: (2, 9)
	 * is before (3, 0), and (3, 4) is before (3, 5).
	 */
	public static boolean isBefore(int ref1ParaIndex, int ref1ElemIndex,
			int ref2ParaIndex, int ref2ElemIndex) {
		if (ref1ParaIndex < ref2ParaIndex) {
			return true;
		}
		if (ref1ParaIndex == ref2ParaIndex) {
			return ref1ElemIndex < ref2ElemIndex;
		}
		return false;
	}

	private boolean isEqualOrAfterStart(int paraIndex, int elemIndex) {
		return !isBefore(paraIndex, elemIndex, this.startRefPos.paragraphIndex,
				this.startRefPos.elementIndex);
	}

	private boolean isEqualOrBeforeEnd(int paraIndex, int elemIndex) {
		return !isAfter(paraIndex, elemIndex, this.endRefPos.paragraphIndex,
				this.endRefPos.elementIndex);
	}

	public boolean contains(int paraIndex, int elemIndex) {
		boolean isEqualOrAfterStart = isEqualOrAfterStart(paraIndex, elemIndex);
		boolean isEqualOrBeforeEnd = isEqualOrBeforeEnd(paraIndex, elemIndex);
		return (isEqualOrAfterStart) && (isEqualOrBeforeEnd);
	}

	public void copyTo(SegmentReference newData) {
		this.startRefPos.copyTo(newData.startRefPos);
		this.endRefPos.copyTo(newData.endRefPos);
	}

	public int getEndPageNo() {
		return this.endRefPos.pageNum;
	}

	/**
	 * Returns false and leaves start and end untouched when the ranges do not meet. Otherwise it
	 * writes the overlap into them, each side taking whichever of the query bound and the segment
	 * bound lies further inside.
	 */
	public boolean getIntersected(int paraIndex, int elemIndex,
			int paraIndex1, int elemIndex1, CxFlowPosition start,
			CxFlowPosition end) {
		if (!intersects(paraIndex, elemIndex, paraIndex1, elemIndex1)) {
			return false;
		}

		if (isEqualOrAfterStart(paraIndex, elemIndex)) {
			start.paraIndex = paraIndex;
			start.elemIndex = elemIndex;
		} else {
			start.paraIndex = this.startRefPos.paragraphIndex;
			start.elemIndex = this.startRefPos.elementIndex;
		}

		if (isEqualOrBeforeEnd(paraIndex1, elemIndex1)) {
			end.paraIndex = paraIndex1;
			end.elemIndex = elemIndex1;
		} else {
			end.paraIndex = this.endRefPos.paragraphIndex;
			end.elemIndex = this.endRefPos.elementIndex;
		}
		return true;
	}

	/**
	 * A page number of 0 is reported as -1, while getEndPageNo returns the raw value.
	 */
	public int getStartPageNo() {
		if (this.startRefPos.pageNum != 0) {
			return this.startRefPos.pageNum;
		}
		return -1;
	}

	/**
	 * Index 0 is the start node and 1 the end node, the order save writes them in. A null bound is
	 * recreated first, so loading has a node to fill.
	 */
	public XmlAccessor getSubNodeAccessor(int index) {
		if (index == 0) {
			if (this.startRefPos == null) {
				this.startRefPos = new StartRefPos();
			}
			return this.startRefPos;
		}
		if (index == 1) {
			if (this.endRefPos == null) {
				this.endRefPos = new EndRefPos();
			}
			return this.endRefPos;
		}
		return null;
	}

	public int getSubNodeCount() {
		return 2;
	}

	public String getType() {
		return "SegmentReference";
	}

	/**
	 * Fails when either bound lacks valid reflow info, when the query ends before the segment
	 * starts, or when the query starts at or after the segment end.
	 */
	public boolean intersects(int paraIndex, int elemIndex, int paraIndex1,
			int elemIndex1) {
		if ((!this.startRefPos.isValidReflowInfo())
				|| (!this.endRefPos.isValidReflowInfo())) {
			return false;
		}

		if ((isBefore(paraIndex1, elemIndex1, this.startRefPos.paragraphIndex,
				this.startRefPos.elementIndex))
				|| (isAfter(paraIndex, elemIndex, this.endRefPos.paragraphIndex,
						this.endRefPos.elementIndex))) {
			return false;
		}

		return true;
	}

	public boolean isBothflowInfoValid() {
		return (this.startRefPos.isBothflowInfoValid())
				&& (this.endRefPos.isBothflowInfoValid());
	}

	/**
	 * Page number 0 counts as unset, so two unset pages are not one page.
	 */
	public boolean isOnOnePage() {
		return (this.startRefPos.pageNum == this.endRefPos.pageNum)
				&& (this.endRefPos.pageNum != 0);
	}

	public boolean isValidFixedflowInfo() {
		return (this.startRefPos.isValidFixedflowInfo())
				&& (this.endRefPos.isValidFixedflowInfo());
	}

	public boolean isValidReflowInfo() {
		return (this.startRefPos.isValidReflowInfo())
				&& (this.endRefPos.isValidReflowInfo());
	}

	public void onAttributesLoaded(AttributeTempStore store) {
	}

	public void onTextLoaded(String text) {
	}

	public void saveAttributes(XmlSerializer serializer) {
	}

	public void saveText(XmlSerializer writer) {
	}

	public String toString() {
		String ret = "";
		if (this.startRefPos != null) {
			ret = ret + this.startRefPos.toString() + " ";
		}
		if (this.endRefPos != null) {
			ret = ret + this.endRefPos.toString();
		}
		return ret;
	}
}
