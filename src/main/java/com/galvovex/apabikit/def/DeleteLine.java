/*
 * Delete-line annotation: a concrete line annotation with its own element name and data style 3,
 * whose color starts at its default color and whose hash code is its ID.
 */
package com.galvovex.apabikit.def;

public class DeleteLine extends CommonBaseForUnderLineAndDeleteLine {
	private static final long serialVersionUID = -6965615622318201280L;

	DeleteLine(int id) {
		this.color = getDefaultColor();
		setID(id);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DeleteLine)) {
			return false;
		}
		return super.isTheSameObject((DeleteLine) o);

	}

	@Override
	public int getDataStyle() {
		return 3;
	}

	@Override
	public int getDefaultColor() {
		return -65536;
	}

	@Override
	public String getType() {
		return "DeleteLine";
	}

	@Override
	public int hashCode() {
		return this.mID;
	}
}
