/*
 * Charset detection for a file; getBomLength, isUtf16Be and isUtf16Le describe the most recent
 * detect result.
 */
package com.galvovex.apabikit.domain.doc.d.b;

import java.io.File;
import java.io.IOException;

public interface CharsetDetector {
	/**
	 * 检测字符集
	 * @return 字符集名称，一定不为null
	 */
	String detect(File fileToCheck) throws IOException;

	/**
	 * 检测到BOM长的话，返回值>0，否则返回0
	 */
	int getBomLength();
	
	/**
	 * 检测结果是不是Utf16BE编码
	 */
	boolean isUtf16Be();
	
	/**
	 * 检测结果是不是Utf16LE编码
	 */
	boolean isUtf16Le();
}
