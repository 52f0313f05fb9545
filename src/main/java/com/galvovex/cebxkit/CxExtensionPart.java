package com.galvovex.cebxkit;

/**
 * Metadata and raw bytes of one extension part, all null or 0 until set.
 */
public class CxExtensionPart {
	public String partID;
	public String name;
	public String version;
	public String author;
	public String company;
	public long filedatalength;
	public byte filedataBuf[];

	/**
	 * length must fit in an int, because the cast keeps only its low 32 bits. A negative result
	 * throws NegativeArraySizeException.
	 */
	public void NewData(long length) {
		filedatalength = length;
		filedataBuf = new byte[(int) filedatalength];
	}

	public void NewpartID(char ac[]) {
		partID = new String(ac);
	}

	public void Newname(char ac[]) {
		name = new String(ac);
	}

	public void Newversion(char ac[]) {
		version = new String(ac);
	}

	public void Newauthor(char ac[]) {
		author = new String(ac);
	}

	public void Newcompany(char ac[]) {
		company = new String(ac);
	}

	public CxExtensionPart() {
		partID = null;
		name = null;
		version = null;
		author = null;
		company = null;
		filedatalength = 0L;
		filedataBuf = null;
	}
}
