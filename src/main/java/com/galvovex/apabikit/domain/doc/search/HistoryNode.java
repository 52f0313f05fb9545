/*
 * One history entry: a text offset plus an inclusive range of result-list indices, startPos to
 * endPos. Ordering, equality and hash use startPos only, so nodes with equal starts count as
 * duplicates.
 */
package com.galvovex.apabikit.domain.doc.search;

class HistoryNode implements Comparable {
	private long offset;
	int startPos;
	int endPos;

	public HistoryNode(long offset, int startPos, int endPos) {
		this.offset = offset;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	/**
	 * Ranks larger starts first: this start 5 against a node with start 3 gives -1.
	 */
	public int compareByStart(HistoryNode node) {
		if (node.startPos < this.startPos)
			return -1;
		if (node.startPos == this.startPos)
			return 0;

		return 1;
	}

	public boolean isValid()

	{
		return this.startPos <= this.endPos;
	}

	@Override
	public int compareTo(Object another) {
		return compareByStart((HistoryNode) another);
	}

	@Override
	public boolean equals(Object another) {
		return (another instanceof HistoryNode) && (((HistoryNode) another).startPos == this.startPos);
	}

	@Override
	public int hashCode() {
		return this.startPos;
	}
}
