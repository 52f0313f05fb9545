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

	public void NewpartID(char chars[]) {
		partID = new String(chars);
	}

	public void Newname(char chars[]) {
		name = new String(chars);
	}

	public void Newversion(char chars[]) {
		version = new String(chars);
	}

	public void Newauthor(char chars[]) {
		author = new String(chars);
	}

	public void Newcompany(char chars[]) {
		company = new String(chars);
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
