package com.galvovex.apabikit.domain.doc.d;

/**
 * Minimal byte-oriented view of a text file, used by the paginated reader.
 */
public interface TextSource {
	boolean open(String filePath, String charset);
	void seek(long position);
	long byteLength(String text);
	long getFileLength();
	long getDataOffset();
	void close();
}
