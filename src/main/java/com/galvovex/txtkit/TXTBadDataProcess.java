package com.galvovex.txtkit;

public class TXTBadDataProcess {
	/**
	 * 读取一个txt文本, 检查并跳过乱码, 生成一个无乱码的txt
	 * @param inFile 完整文件路径
	 * @param outFile 输出文件完整路径
	 * @param mode 输出文件编码 0: unicode, 1: UTF-8
	 * @return true: 成功, false:失败
	 */
	private native boolean nativeSkipBadData(String inFile, String outFile, int mode);


	/**
	 * Passes the arguments straight to the native call. Both paths are full file paths.
	 */
	public boolean skipBadData(String inFile, String outFile,int mode) {

		return nativeSkipBadData(inFile, outFile,mode);
	}
	
	
}
