/*
 * Detects a file's charset from its byte-order mark, then from its content. detect opens the file
 * and tries detectBom first. If that finds no BOM, it reads up to 4 KB and asks CharsetMatcher to
 * name the charset. The result is stored so the UTF-16 queries can report on it, and the file is
 * closed on both return paths.
 */
package com.galvovex.apabikit.domain.doc.d.b;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileCharsetDetector implements CharsetDetector {
	private RandomAccessFile file = null;
	private int bomLength = 0;
	private CharsetMatcher matcher = null;
	private int bufferSize = 4*1024;
	private byte[] buffer = null;
	private byte[] validBuffer = null;
	private String charset = null; 
	
	/**
	 * Recognises FF FE as UTF-16LE, FE FF as UTF-16BE and EF BB BF as UTF-8, recording the BOM
	 * length. An empty string means no BOM was found. The bytes read here are not un-read, so the
	 * file pointer stays past them.
	 */
	private String detectBom() throws IOException {
		byte[] bom2 = new byte[2];
		int bytesRead = file.read(bom2, 0, 2);
		if (bytesRead == 0) {
			bomLength = 0;
			return "GBK";
		} else if (bytesRead != 2) {
			return "";
		}
		if (bom2[0] == (byte) 0xFF && bom2[1] == (byte) 0xFE) {
			bomLength = 2;
			return "UTF-16LE";
		} else if (bom2[0] == (byte) 0xFE && bom2[1] == (byte) 0xFF) {
			bomLength = 2;
			return "UTF-16BE";
		} else if (bom2[0] == (byte) 0xEF && bom2[1] == (byte) 0xBB) {
			byte[] bom1 = new byte[1];
			bytesRead = file.read(bom1, 0, 1);
			if (bytesRead != 1) {
				return "";
			} else if (bom1[0] == (byte) 0xBF) {
				bomLength = 3;
				return "UTF-8";
			}
		}
		
		return "";
	}
	
	/**
	 * The matcher and the 4 KB buffer are created once and reused. A short read is copied into an
	 * exact-size array, so the matcher sees only the bytes actually read. The read starts at the
	 * current file pointer. An IOException leaves the result as the empty string.
	 */
	private String detectByContent() {
		if (matcher == null) {
			matcher = new CharsetMatcher();
		}
		if (buffer == null) {
			buffer = new byte[bufferSize];
		}
		String charset = "";
		try {
			int readSize = file.read(buffer);
			if (readSize <= 0) {
				return "GBK";
			} else if (readSize < buffer.length) {
				validBuffer = new byte[readSize];
				System.arraycopy(buffer, 0, validBuffer, 0, readSize);
			} else {
				validBuffer = buffer;
			}
			
			charset = matcher.toCharsetName(matcher.match(validBuffer));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return charset;
	}
	
	@Override
	public int getBomLength() {
		return bomLength;
	}
	
	@Override
	public String detect(File fileToCheck) throws IOException {
		file = new RandomAccessFile(fileToCheck, "r");
        String charset = detectBom();
        if (charset.length() != 0) {
        	file.close();
        	this.charset = charset;
        	return charset;
        } else {
        	// Without this reset, a BOM length from an earlier detect would carry over into this
        	// result.
        	bomLength = 0;
        }

        charset = detectByContent();
        file.close();
        this.charset = charset;
        return charset;
	}

	@Override
	public boolean isUtf16Be() {
		return "UTF-16BE".equals(charset);
	}

	@Override
	public boolean isUtf16Le() {
		return "UTF-16LE".equals(charset);
	}
}
