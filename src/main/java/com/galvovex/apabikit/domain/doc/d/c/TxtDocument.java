/*
 * Reads a text file in large blocks that end at a separator, and decodes each block to a String.
 * open stores the caller's charset name and runs FileCharsetDetector only to learn the BOM length
 * and the UTF-16 byte order. It then seeks past the BOM and sets up a SeparatorSearcher.
 * readNextBlock reads, looks for a break, grows the buffer as needed, and leaves the file pointer
 * just after the consumed bytes. decodeBytes rewrites a lone CR once per new buffer range before
 * decoding.
 */
package com.galvovex.apabikit.domain.doc.d.c;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.d.TextSource;
import com.galvovex.apabikit.domain.doc.d.b.CharsetDetector;
import com.galvovex.apabikit.domain.doc.d.b.CharsetRegistry;
import com.galvovex.apabikit.domain.doc.d.b.FileCharsetDetector;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class TxtDocument implements TextSource {
	private RandomAccessFile file = null;
	private CharsetDetector charsetDetector = new FileCharsetDetector();
	private String charsetName = null;
	private int dataOffset = 0;
	private long fileLength = 0;
	
	/**
	 * The buffer starts at 4 MB and doubles when a block needs more room. The first read takes 3
	 * MB, and the break search begins at the 2 MB mark.
	 */
	private int maxBufferSize = 4*1024*1024;
	private byte[] buffer = null;
	private int blockSize = 2*1024*1024;
	private int readChunkSize = 3*1024*1024;
	/**
	 * The count of valid bytes in the buffer; bytes after it are stale.
	 */
	private int bytesRead = 0;
	private boolean isWide;
	private boolean isLittleEndian;
	private boolean isBigEndian;
	private BufferWindow bufferWindow = new BufferWindow();
	private Searcher matcher = null;
	
	/**
	 * Rebinds the searcher to the whole buffer, then discards any hit at or past bytesRead,
	 * because it would lie in stale bytes.
	 */
	private int findNextBreak(int from) {
		matcher.setData(buffer, false);
		int found = matcher.findNext(from);
		return found < bytesRead ? found : -1;
	}
	
	private String decodeBytes(byte[] buffer, int offset, int length) {
		String result = null;
		try {
			String cv = "txtopenjavaconvertcode";
			long time = System.currentTimeMillis();
			// The carriage-return fix runs only when this buffer and range differ from the last
			// ones processed.
			if (bufferWindow.containsRange(buffer, offset, length) == false) {
				fixCarriageReturn(buffer);
				bufferWindow.setWindow(buffer, offset, length);
			}
			Log.e(cv, "process cost:"+(System.currentTimeMillis()-time)+", length:"+length);
			// Returns null if the charset name is not supported.
			result = new String(buffer, offset, length, charsetName);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only the first CR in the buffer is examined. If no LF lies within two bytes of it, that one
	 * CR byte becomes LF. In UTF-16LE, findCr returns the zero byte after 0D, so the cr-1 branch
	 * changes the 0D. In UTF-16BE, the returned index is the 0D itself.
	 */
	private void fixCarriageReturn(byte[] buffer) {
		String cv = "txtopenjavaconvertcode";
		int cr = findCr(buffer, 0, buffer.length);
		if ((cr == -1) || hasLfNear(buffer, cr)) {
			return;
		}
		Log.i(cv, "need replace CR with LF...................");
		if (buffer[cr] == (byte)0x0d) {
			buffer[cr] = (byte)0x0a;
			Log.i(cv, "replaced 1");
		} else if (cr-1 >= 0 && buffer[cr-1] == (byte)0x0d) {
			Log.i(cv, "replaced 2");
			buffer[cr-1] = (byte)0x0a;
		}
	}
	
	private boolean hasLfNear(byte[] buffer, int pos) {
		if (pos < 0 || pos >= buffer.length) {
			return false;
		}
		// The window runs from pos-2 to pos+2 inclusive, clipped to the buffer.
		int startPos = pos - 2;
		int endPos = pos + 3;
		if (startPos < 0) {
			startPos = 0;
		}
		if (endPos > buffer.length) {
			endPos = buffer.length;
		}
		
		for (int i = startPos; i < endPos; i++) {
			if (buffer[i] == (byte)0x0a) {
				return true;
			}
		}
		
		return false;
	}
	
	private int findCr(byte[] buffer, int startPos, int endPos) {
		if (isWide == false) {
			for (int i = startPos; i < endPos; i++) {
				if (buffer[i] == (byte)0x0d) {
					return i;
				}
			}
		} else if (isLittleEndian) {
			for (int i = startPos; i < endPos; i += 2) {
				if (buffer[i] == (byte)0x0d && buffer[i+1] == 0) {
					return i + 1;
				}
			}
		} else {
			for (int i = startPos; i < endPos; i += 2) {
				if (buffer[i] == 0 && buffer[i+1] == (byte)0x0d) {
					return i + 1;
				}
			}
		}
		return -1;
	}
	
	private boolean seekTo(long position) {
		try {
			file.seek(position);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void seekToStart() {
		seekTo(dataOffset);
	}
	
	private void seekBackOne() {
		seekTo(fileLength - 1);
	}
	
	private void detectEncoding() {
		isBigEndian = charsetDetector.isUtf16Be();
		isLittleEndian = charsetDetector.isUtf16Le();
		isWide = isBigEndian || isLittleEndian;
	}
	
	@Override
	public long byteLength(String text) {
		try {
			return text.getBytes(charsetName).length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void seek(long position) {
		// In UTF-16, an odd position is moved to the next even byte. For example, 7 becomes 8, so
		// decoding starts on a code unit.
		if (isWide && position % 2 == 1) {
			position += 1;
		}
		// Positions before the data offset go to the end of the BOM instead.
		if (position < dataOffset) {
			seekToStart();
		} else {
			try {
				file.seek(position);
			} catch (IOException e) {
				// A failed seek falls back to the last byte of the file.
				seekBackOne();
			}
		}
	}
	
	@Override
	public boolean open(String filePath, String charset) {
		File document = new File(filePath);
		if (document.isFile()) {
			try {
				fileLength = document.length();
				charsetName = charset;
				// The detected charset is not used for decoding; only the BOM length and the
				// UTF-16 flags come from it.
				charsetDetector.detect(document);
				detectEncoding();
				dataOffset = charsetDetector.getBomLength();
				file = new RandomAccessFile(document, "r");
				if (seekTo(dataOffset) == false) {
					return false;
				}
				buffer = new byte[maxBufferSize];
				bytesRead = 0;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			CharsetRegistry registry = CharsetRegistry.getInstance();
			int charsetId = registry.getCharsetId(charsetName);
		    // Type 3 selects a SeparatorSearcher. The charset id is passed in the pageWidth slot
		    // because the pattern searchers use it to encode their patterns.
		    matcher = SearcherFactory.create(3, charsetId);
			Log.e("txtopenjavaconvertcode", "mCharsetName:"+charsetName);
			return true;
		}
		return false;
	}
	
	@Override
	public long getDataOffset() {
		return dataOffset;
	}
	
	@Override
	public long getFileLength() {
		return fileLength;
	}
	
	/**
	 * An IOException reports end of file.
	 */
	public boolean isEof() {
		boolean eof = true;
		try {
			if (file.getFilePointer() < fileLength) {
				eof = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return eof;
	}
	
	public long getPosition() {
		try {
			return file.getFilePointer();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Returns "" at end of file and null on a read error. Otherwise it returns one decoded block
	 * that ends before a separator, and the file pointer moves past the block.
	 */
	public String readNextBlock() {
		if (isEof()) {
			return "";
		}
		long initialPosition = getPosition();
		if (isWide && initialPosition % 2 == 1) {
			Log.e("txtopenjavaconvertcode", "divide error for wide charset");
		}
		try {
			bytesRead = file.read(buffer, 0, readChunkSize);
			// A short first read means the rest of the file fits, so everything read is returned.
			if (bytesRead < readChunkSize) {
				return decodeBytes(buffer, 0, bytesRead);
			} 
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// If exactly readChunkSize bytes were left, the file ends here and the whole chunk is
		// returned without a break search.
		if (isEof()) {
			return decodeBytes(buffer, 0, bytesRead);
		}
		int breakPoint;
		int searchFrom = blockSize;
		// Keep reading and growing the buffer until a break point is found
		while (true) {
			breakPoint = findNextBreak(searchFrom);
			if (breakPoint >= 0) {
				break;
			}
			// The next search starts where the new bytes will land. The buffer doubles only when
			// it is full; for example, 4 MB becomes 8 MB.
			searchFrom = bytesRead;
			if (bytesRead >= buffer.length) {
				byte[] tmpBuffer = new byte[buffer.length*2];
				System.arraycopy(buffer, 0, tmpBuffer, 0, bytesRead);
				buffer = tmpBuffer;
			}
			int bytesToRead = buffer.length - bytesRead;
			try {
				int fetchedCount = file.read(buffer, bytesRead, bytesToRead);
				bytesRead += fetchedCount;
				// A short read means the end of the file, so everything read so far is returned
				// without a break.
				if (fetchedCount < bytesToRead) {
					return decodeBytes(buffer, 0, bytesRead);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		// The byte at breakPoint, which is the last byte of the separator, is skipped by the seek
		// and left out of the decoded text.
		seekTo(initialPosition + breakPoint + 1);
		return decodeBytes(buffer, 0, breakPoint);
	}
}
