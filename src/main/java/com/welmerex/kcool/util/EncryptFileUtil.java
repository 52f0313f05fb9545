/*
 * Masks file bytes by XOR with the characters of a shared static key, so applying the same masking
 * again with the same key restores the bytes. composeByte does the XOR. Each copying method reads
 * its input in chunks and passes only some bytes through composeByte: the first byte of each
 * chunk, the whole first chunk, or every chunk. The output goes to a named path or to the source
 * path plus an extension. Methods that take a key overwrite the static key, and every later call
 * reuses it, including calls to methods without a key parameter, so call order decides which key
 * is applied.
 */
package com.welmerex.kcool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 类名称：加密算法<br>
 * 类描述：对文件进行异或加密<br>
 * 备注：加密和解密的实现方法是一样的
 */
public class EncryptFileUtil {

	/**
	 * 异或运算所使用的Key值，可自定义
	 */
	static private String key="KEY_PLACEHOLDER";  
    /** 
     * 异或运算 
     *  
     * @param input 需要加密或解密的字节 
     * @return 加密或解密后的字节数组 
     */  
	// 根据键值进行对象加密
    public static byte[] composeByte(byte[] input) {   
    	 // A new array of the same length is returned and the input array is left unchanged; an
    	 // empty input gives an empty result.
    	 byte[] temp = new byte[input.length];  
        // k follows i and wraps to 0 at the key length, so byte i is XORed with key character i
        // mod key length; with a 3-character key, input index 4 uses key character 1.
        for (int i = 0,k=0; i < input.length; i++,k++) {
        	if(k==key.length())
        	{
        		k=0;
        	}
        	// The cast keeps only the low 8 bits of each key character, so only that byte of the
        	// character affects the result.
        	byte b2=(byte) key.charAt(k);
        	temp[i]=(byte) (input[i] ^ b2);
        }  
        return temp;  
    }
    // 只对每次读取的数据块的第一个字节进行异或运算
    public static  boolean newEncryptFile(String inputFile, String outputFile,String v_key) {
		long begin = System.currentTimeMillis();
		// This key stays in the static field after the method returns, and later composeByte calls
		// from any method use it until another keyed method replaces it.
		key=v_key;
		try {
			InputStream inStream = new FileInputStream(inputFile);
			OutputStream outStream = new FileOutputStream(outputFile);

			byte[] buffer = new byte[1024];
			int length;
			length = inStream.read(buffer);
			byte[] buf=new byte[1];
			while (length != -1) {
				// Only the first byte of each chunk is masked, and because buf has length 1 it
				// always uses key character 0; a chunk of exactly one byte is copied unchanged.
				if (length > 1) {
					byte[] buf1 = new byte[length - 1];
					System.arraycopy(buffer, 0, buf, 0, 1);
					outStream.write(composeByte(buf));
					System.arraycopy(buffer, 1, buf1, 0, length - 1);
					outStream.write(buf1);
				} else {
					byte[] buf1 = new byte[length];
					System.arraycopy(buffer, 0, buf1, 0, length);
					outStream.write(buf1);
				}

				length = inStream.read(buffer);
			}
			inStream.close();
			outStream.close();
			long end = System.currentTimeMillis();
			System.out.println(end - begin);
			// true only when the whole copy completes; any exception prints its stack trace and
			// the method falls through to false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}
	/**
	 * 方法名称：EncryptTempFile<br>
	 * 方法功能：对文件进行加密，结果写入源文件路径加".pdf"的文件<br>
	 * 参数说明：@param sys 源文件<br>
	 * 参数说明：@return 加密后的文件，出错时为null<br>
	 */
	public static File EncryptTempFile(File sys) {
		File destUdb = null;
		long begin = System.currentTimeMillis();
		try {
			// 临时文件路径
			String udbFilePath =sys.getAbsolutePath()+".pdf" ;
			destUdb = new File(udbFilePath);
			// The file is created if missing; opening the FileOutputStream then empties it either
			// way.
			if (!destUdb.exists()) {
				destUdb.createNewFile();
			}
			InputStream inStream = new FileInputStream(sys);
			OutputStream outStream = new FileOutputStream(destUdb);

			byte[] buffer = new byte[1024];
			int length;
			length = inStream.read(buffer);
			byte[] buf=new byte[1];
			while (length != -1) {
				if (length > 1) {
					byte[] buf1 = new byte[length - 1];
					System.arraycopy(buffer, 0, buf, 0, 1);
					outStream.write(composeByte(buf));
					System.arraycopy(buffer, 1, buf1, 0, length - 1);
					outStream.write(buf1);
				} else {
					byte[] buf1 = new byte[length];
					System.arraycopy(buffer, 0, buf1, 0, length);
					outStream.write(buf1);
				}

				length = inStream.read(buffer);
			}
			inStream.close();
			outStream.close();
			
			long end = System.currentTimeMillis();
			System.out.println("耗时："+(end - begin)+"ms");
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure null is returned instead of the partly written file.
			destUdb = null;
		}
		return destUdb;
	}
	public static File EncryptTempFile(File sys,String ext) {
		File destUdb = null;
		long begin = System.currentTimeMillis();
		try {
			// 临时文件路径
			String udbFilePath =sys.getAbsolutePath()+"."+ext ;
			destUdb = new File(udbFilePath);
			if (!destUdb.exists()) {
				destUdb.createNewFile();
			}
			InputStream inStream = new FileInputStream(sys);
			OutputStream outStream = new FileOutputStream(destUdb);

			byte[] buffer = new byte[1024];
			int length;
			length = inStream.read(buffer);
			byte[] buf=new byte[1];
			while (length != -1) {
				if (length > 1) {
					byte[] buf1 = new byte[length - 1];
					System.arraycopy(buffer, 0, buf, 0, 1);
					outStream.write(composeByte(buf));
					System.arraycopy(buffer, 1, buf1, 0, length - 1);
					outStream.write(buf1);
				} else {
					byte[] buf1 = new byte[length];
					System.arraycopy(buffer, 0, buf1, 0, length);
					outStream.write(buf1);
				}

				length = inStream.read(buffer);
			}
			inStream.close();
			outStream.close();
			
			long end = System.currentTimeMillis();
			System.out.println("耗时："+(end - begin)+"ms");
		} catch (Exception e) {
			e.printStackTrace();
			destUdb = null;
		}
		return destUdb;
	}
	public static boolean EncryptFile(String v_sourceFileName,String v_distFileName)
	{
		long begin = System.currentTimeMillis();
		try {
			InputStream inStream = new FileInputStream(v_sourceFileName);
			OutputStream outStream = new FileOutputStream(v_distFileName);

			byte[] buffer = new byte[1024];
			int length;
			length = inStream.read(buffer);
			// flag lets only the first chunk, up to 1024 bytes, pass through composeByte with the
			// current static key; later chunks are copied as read.
			boolean flag=true;
			while (length != -1) {
				byte[] buf1 = new byte[length];
				System.arraycopy(buffer, 0, buf1, 0, length);
				if(flag)
				{
					outStream.write(composeByte(buf1));
					flag=false;
				}else
				{
					outStream.write(buf1);	
				}
				length = inStream.read(buffer);
			}
		
			long end = System.currentTimeMillis();
			System.out.println("耗时："+(end - begin)+"ms");
			
			inStream.close();
			outStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}
	
	/**
	 * The caller's stream is read here and is closed only when the copy finishes without an
	 * exception.
	 */
	public static boolean EncryptStreamToFile(InputStream inStream,String v_distFileName,String v_key)
	{
		boolean result=false;
		key=v_key;
		try {
			OutputStream outStream = new FileOutputStream(v_distFileName);

			// With a 200-byte buffer, only the first chunk of at most 200 bytes is masked.
			byte[] buffer = new byte[200];
			int length;
			length = inStream.read(buffer);
			boolean flag=true;
			while (length != -1) {
				byte[] buf1 = new byte[length];
				System.arraycopy(buffer, 0, buf1, 0, length);
				if(flag)
				{
					outStream.write(composeByte(buf1));
					flag=false;
				}else
				{
					outStream.write(buf1,0,length);	
				}
				length = inStream.read(buffer);
			}
			inStream.close();
			outStream.close();
			result=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public static boolean EncryptFile(String v_sourceFileName,String v_distFileName,String v_key)
	{
		boolean result=false;
		key=v_key;
		try {
			InputStream inStream = new FileInputStream(v_sourceFileName);
			OutputStream outStream = new FileOutputStream(v_distFileName);

			byte[] buffer = new byte[200];
			int length;
			length = inStream.read(buffer);
			boolean flag=true;
			while (length != -1) {
				byte[] buf1 = new byte[length];
				System.arraycopy(buffer, 0, buf1, 0, length);
				if(flag)
				{
					outStream.write(composeByte(buf1));
					flag=false;
				}else
				{
					outStream.write(buf1);	
				}
				length = inStream.read(buffer);
			}
			inStream.close();
			outStream.close();
			result=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Every chunk is masked, but composeByte restarts the key at character 0 for each chunk. With
	 * a 3-character key, byte 200 (first of the second chunk) uses character 0 rather than 200 mod
	 * 3 = 2. Restoring the data therefore needs reads that split at the same offsets.
	 */
	public static boolean EncryptFile4Txt(String v_sourceFileName,String v_distFileName,String v_key)
	{
		boolean result=false;
		key=v_key;
		try {
			InputStream inStream = new FileInputStream(v_sourceFileName);
			OutputStream outStream = new FileOutputStream(v_distFileName);

			byte[] buffer = new byte[200];
			int length;
			length = inStream.read(buffer);
			while (length != -1) {
				byte[] buf1 = new byte[length];
				System.arraycopy(buffer, 0, buf1, 0, length);
				outStream.write(composeByte(buf1));
				length = inStream.read(buffer);
			}
			inStream.close();
			outStream.close();
			result=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	 public static void main(String[] args) throws IOException {
		 // The second call masks the first output again with the same static key, which undoes the
		 // XOR when both passes read chunks of equal sizes.
		 EncryptFile4Txt("E:/test3.pdf","E:/testq2.pdf",key);
		 EncryptFile4Txt("E:/testq2.pdf","E:/testq3.pdf",key);
	}	
}
