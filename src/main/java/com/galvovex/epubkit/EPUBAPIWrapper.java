/*
 * Entry point to the native EPUB reader: it holds the handle of the open document in mERKDoc and
 * hands it out wrapped in an EPUBDocWrapper. OpenDoc calls the native open, then reads mERKDoc,
 * and a nonzero value becomes a new wrapper while 0 gives null. CloseDoc puts a document's handle
 * back into the same field before the argument-less native Close. getEncryptMethod turns the
 * encryptType field into an EncryptMethod code.
 */
package com.galvovex.epubkit;

import com.galvovex.commondef.EncryptMethod;

import java.io.UnsupportedEncodingException;

/**
 * 
 * EPUB Reader的API封装类
 * 
 */
public class EPUBAPIWrapper {
	/**
	 * 加密方法之一：不加密。
	 */
	public static final int EPUB_ENCRYPTMETHOD_NONE = 1;
	
	/**
	 * 加密方法之一：未知。
	 */
	public static final int EPUB_ENCRYPTMETHOD_UNKNOWN = 2;
	
	/**
	 * 加密方法之一：DRM。
	 */
	public static final int EPUB_ENCRYPTMETHOD_DRM = 4;

	/**
	 * Static, so one value is shared by every instance; IsInitialized reports true only when it is
	 * above 0, and no Java code here assigns it.
	 */
	private static long mInitialized = 0;
	/**
	 * Handle of the current document, 0 meaning none; OpenDoc, CloseDoc, GetEPUBFile and
	 * SetEPUBFile all share this one field.
	 */
	private long mERKDoc = 0;

	//鉴权与解密相关内容
	private int encryptType;
	public boolean IsInitialized() {
		if (mInitialized > 0)
			return true;
		else
			return false;
	}

	public native boolean Init(String sharePath, String username,
			String password);


	public native boolean Destroy();

	private native boolean Open(String opffileFullName);


	private native void Close();


	/**
	 * Close takes no arguments, so the document's handle is first copied into mERKDoc; closing
	 * another document overwrites whatever handle was there.
	 */
	public void CloseDoc(EPUBDocWrapper document) {
		mERKDoc = document.getDoc();
		Close();
	}


	public long GetEPUBFile() {
		return mERKDoc;
	}

	private native int nativeOpenDoc(String opffileFullName, int encryptMethod,
			byte[] cipherInfo);

	/**
	 * 打开epub文档(不带下载方式)。
	 * @param opffileFullName opf文件的路径
	 * @return EPUBDocWrapper
	 */
	public EPUBDocWrapper OpenDoc(String opffileFullName) {
		// 打开结果以底层写入的mERKDoc为准
		Open(opffileFullName);
		if (mERKDoc != 0) {
			EPUBDocWrapper epubDoc = new EPUBDocWrapper(mERKDoc);

			return epubDoc;
		}
		return null;
	}

	/**
	 * 打开epub文档(带密钥或用户信息)。
	 * @param opffileFullName opf文件绝对路径
	 * @param extPara 可以是密钥，也可以是用户id
	 * @return EPUBDocWrapper
	 */
	public EPUBDocWrapper OpenDoc(String opffileFullName, String extPara) {
		// Either argument being null returns null before any native call.
		if (opffileFullName == null || extPara == null)
			return null;
		
		byte[] paraInfo = null;
		try {
			// Every Java platform must support UTF-8, so the catch branch is not expected to run
			// in practice.
			paraInfo = extPara.getBytes("UTF-8");
			if(paraInfo == null)
				return null;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		// 打开结果以底层写入的mERKDoc为准
		nativeOpenDoc(opffileFullName, this.encryptType, paraInfo);
		// The int returned by nativeOpenDoc is not used; only the field decides the result.
		if (mERKDoc != 0) {
			return new EPUBDocWrapper(mERKDoc);
		}
		return null;
	}

	public void SetEPUBFile(long EPUBFile) {
		mERKDoc = EPUBFile;
	}

	public EncryptMethod getEncryptMethod() {
		EncryptMethod em = new EncryptMethod();
		
		// Mapping: NONE (1) gives 0, UNKNOWN (2) gives 1, DRM (4) gives 2, and any other value
		// gives 1, including the field's default 0 when it was never set.
		switch (this.encryptType) {
		case EPUBAPIWrapper.EPUB_ENCRYPTMETHOD_NONE:
			em.setType(0);
			break;
		case EPUBAPIWrapper.EPUB_ENCRYPTMETHOD_UNKNOWN:
			em.setType(1);
			break;
		case EPUBAPIWrapper.EPUB_ENCRYPTMETHOD_DRM:
			em.setType(2);
			break;
		default:
			em.setType(1);
			break;
		}
		return em;
	}

}
