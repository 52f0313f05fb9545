/*
 * Decodes raw text bytes from a document encoding into UTF-16LE bytes, using a shared instance
 * from getTextConverter. A converter of this type is an argument of TXTDocWrapper.nativeOpen. The
 * encoding code picks a Java charset name from a static table, and that name is kept in the
 * instance field charsetName.
 */
package com.galvovex.txtkit;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class TXTTextConverter {

	public final int TPK_TEXT_ENCODING_ASCII = 0;// /< 北大 
    public final int TPK_TEXT_ENCODING_UTF16LE = 1;// /< Unicode LE 
    public final int TPK_TEXT_ENCODING_UTF16BE = 2;// /< Unicode BE 
    public final int TPK_TEXT_ENCODING_UTF8 = 3;// /< 含BOM的UTF8
    public final int TPK_TEXT_ENCODING_UTF8_NOBOM = 4;// /< 无BOM的UTF8 
    public final int TPK_TEXT_ENCODING_BIG5 = 5;// /< BIG5
	String charsetName="GBK";
	/**
	 * The table has 21 slots, but only codes 0 to 5 are filled. Both UTF-8 codes map to "UTF-8".
	 */
	protected static final int TOTALTYPES = 21;
	private static String charsetNameArr[];
	private static TXTTextConverter textConverter;
	public static TXTTextConverter getTextConverter(){
		if(textConverter == null)
			textConverter = new TXTTextConverter();
		return textConverter;
	}
	/**
	 * Every constructor call rebuilds the static table that all instances share.
	 */
	public TXTTextConverter(){
		// 编码类型到Java字符集名称的映射表
		charsetNameArr = new String[TOTALTYPES];
		charsetNameArr[TPK_TEXT_ENCODING_ASCII] = "GBK"; 
		charsetNameArr[TPK_TEXT_ENCODING_UTF16LE] = "UTF-16LE";
		charsetNameArr[TPK_TEXT_ENCODING_UTF16BE] = "UTF-16BE";
		charsetNameArr[TPK_TEXT_ENCODING_UTF8] = "UTF-8";
		charsetNameArr[TPK_TEXT_ENCODING_UTF8_NOBOM] = "UTF-8";
		charsetNameArr[TPK_TEXT_ENCODING_BIG5] = "BIG5";
	}
	TXTTextConverterResult onConvert(byte[] srcData,int encodingType) throws UnsupportedEncodingException{
			// A code of 21 or more is only logged and keeps the charsetName from the last call,
			// which is GBK on first use. The chosen name stays on the shared instance for later
			// calls.
			if (encodingType < charsetNameArr.length) 
			{
				charsetName = charsetNameArr[encodingType];
			}
			else
			{
				Log.i("TXT_JAVA","encodingType not support!  encodingType" + encodingType);
			}
		Log.i("TXT_JAVA", "charsetName:" + charsetName);
		String utf16 = new String(srcData, 0, srcData.length, charsetName);
		
		TXTTextConverterResult result = new TXTTextConverterResult();
		
		// destStrLength counts UTF-16 code units, so destData holds twice that many bytes. For
		// example, 4 GBK bytes for two Chinese characters give a length of 2 and 4 output bytes.
		result.destData = utf16.getBytes("UTF-16LE");
		result.destStrLength = utf16.length();
		
		return result;
	}
}
