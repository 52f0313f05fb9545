/*
 * Remembers the last byte array and range that were preprocessed, so the same range is not
 * processed twice.
 */
package com.galvovex.apabikit.domain.doc.d.c;

class BufferWindow {
	private byte[] buffer = null;
	private int start = 0;
	private int end = 0;
	
	public void setWindow(byte[] buffer, int start, int end) {
		this.buffer = buffer;
		this.start = start;
		this.end = end;
	}
	
	/**
	 * Matches only the very same array object, with a range inside the stored one. TxtDocument
	 * passes offset and length in the start and end slots.
	 */
	public boolean containsRange(byte[] buffer, int start, int end) {
		return (buffer == this.buffer && start >= this.start && end <= this.end);
	}

}
