package com.galvovex.apabikit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File and path helpers. Most report failure by returning null, false or "" and logging, not by
 * throwing. A null path still throws where a method is called on it without a check.
 */
public class FileUtil 
{
	public static final String TXT_FILE_EXTENTION = "txt";
	public static final String EPUB_FILE_EXTENTION = "epub";
	public static final String CEBX_FILE_EXTENTION = "cebx";
	public static final String PDF_FILE_EXTENTION = "pdf";
	
	/**
	 * Fractions of a megabyte for the seven bits just below the whole-megabyte part, from 1/2 down
	 * to 1/128. The last three entries are rounded values.
	 */
	private static final float[] RATIOS = new float[] { //
		1 / 2f, 1 / 4f, 1 / 8f, 1 / 16f, 0.0312f, 0.0156f, 1 / 125f };

	/**
	 * 将字符串转化为 byte 数组，如果没有字符返回 null.
	 * @param text 字符串
	 * @param encoding 字符编码
	 * @return byte 数组
	 */
	public static byte[] convertByteArray(String text,String encoding)
	{
		// Gives null for null or empty text, a null or empty encoding, or an encoding the platform
		// lacks. An empty string therefore gives null, never an empty array.
		byte[] ret = null;
		if (text!=null && text.length()>0 && encoding!=null && encoding.length()>0)
		{
			try
			{
				ret = text.getBytes(encoding);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				Log.e("convertByteArray", "UnsupportedEncodingException");
			}
		}
		else
		{
			Log.e("convertByteArray", "IO, program error.");
		}
		return ret;
	}
	/**
	 * 使用 UTF-16 Little Endian 编码方式将字符串转化为 byte 数组，如果没有字符返回 null.
	 * @param text 字符串
	 * @return byte 数组
	 */
	public static byte[] convertByteArray4UTF16LE(String text)
	{
		return convertByteArray(text, "UTF-16LE");
	}
	/**
	 * 使用 UTF-8 编码方式将字符串转化为 byte 数组，如果没有字符返回 null.
	 * @param text 字符串
	 * @return byte 数组
	 */
	public static byte[] convertByteArray4UTF8(String text)
	{
		// "UTF8" is an accepted Java alias for UTF-8.
		return convertByteArray(text, "UTF8");
	}
	/**
	 * 将 byte 数组转化为字符串，如果没有内容返回 null.
	 * @param buf byte 数组
	 * @param encoding 字符编码
	 * @return 字符串
	 */
	public static String convertString(byte[] buf,String encoding)
	{
		String ret = null;
		// An empty or null buffer gives null, not "". A null encoding with a non-empty buffer
		// throws, since only UnsupportedEncodingException is caught.
		if (buf!=null && buf.length>0)
		{
			try
			{
				ret = new String(buf, encoding);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				Log.e("convertString", "UnsupportedEncodingException");
			}
		}
		else
		{
			Log.e("convertString", "IO, program error.");
		}
		return ret;
	}
	/**
	 * 使用 UTF-16 Little Endian 编码方式将 byte 数组转化为字符串，如果没有内容返回 null.
	 * @param buf byte 数组
	 * @return 字符串
	 */
	public static String convertString4UTF16LE(byte[] buf)
	{
		return convertString(buf, "UTF-16LE");
	}
	/**
	 * 使用 UTF-8 编码方式将 byte 数组转化为字符串，如果没有内容返回 null.
	 * @param buf byte 数组
	 * @return 字符串
	 */
	public static String convertString4UTF8(byte[] buf)
	{
		return convertString(buf, "UTF8");
	}

	/**
	 * Copy data from one file to another file.
	 * Nothing is copied when both paths point to the same file or the source
	 * does not exist; true is still returned then.
	 *<br>
	 * @param sourcePath
	 *            source file path
	 * @param targetPath
	 *            target file path
	 * @return true or false
	 */
	public static boolean  copyFile(String sourcePath, String targetPath)
	{
		boolean result;
		try
		{
			// Starts true so the same-file and missing-source cases, which copy nothing, still
			// report success. Only null or empty paths and exceptions give false.
			result = true;
			if (sourcePath == null || sourcePath.length() == 0 
					|| targetPath == null || targetPath.length() == 0)
			{
				result = false;
			}
			else if (!isSameFile(sourcePath,targetPath)
					&& !new File(sourcePath).getCanonicalPath().equals(new File(targetPath).getCanonicalPath())
					&& new File(sourcePath).exists())
			{
				InputStream inStream = new FileInputStream(sourcePath);
				// Opening the target truncates any existing file at that path.
				FileOutputStream fs = new FileOutputStream(targetPath);
				byte[] buffer = new byte[1024];
				int length;
				int bytesum = 0;
				while ((length = inStream.read(buffer)) != -1)
				{
					bytesum += length;
					fs.write(buffer, 0, length);
				}
				inStream.close();
				fs.close();
				return result;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Delete all files under target directory.
	 * @param path directory path
	 */
	public static boolean delAllFile(String path)
	{
		// Deletes only regular files, recursing into subdirectories but leaving every directory in
		// place. It returns true only when at least one subdirectory was found, not when files
		// were deleted. A missing path or a plain file gives false.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists())
		{
			return flag;
		}
		if (!file.isDirectory())
		{
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++)
		{
			if (path.endsWith(File.separator))
			{
				temp = new File(path + tempList[i]);
			}
			else
			{
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile())
			{
				temp.delete();
			}
			else if (temp.isDirectory())
			{
				delAllFile(path + "/" + tempList[i]);
				flag = true;
			}
		}
		return flag;
	}
	/**
	 * delete total file
	 * @param delpath delete path
	 * @return true of false
	 */
	public static boolean delFile(String delpath)
	{
		boolean flag = false;
		File f = new File(delpath);
		if (f.isFile())
		{
			f.delete();
			flag = true;
		}
		return flag;
	}
	/**
	 * Delete file and corresponding udb file both save same path in your phone 
	 * @param delpath target file path
	 * @return false if the path is a directory
	 */
	public static boolean delFileAndUdbFile(String delpath)
	{
		boolean flag = false;
		File f = new File(delpath);
		// Returns true for any non-directory path, even when neither the file nor its ".udb"
		// companion existed. For example, "/x/a.cebx" also removes "/x/a.cebx.udb".
		if(f.isDirectory())
		{
			return flag;
		}
		else
		{
			if(f.exists())
			{
				f.delete();
			}
			File udbfile = new File(delpath + ".udb");
			if(udbfile.exists())
			{
				udbfile.delete();
			}
		}
		flag = true;
		return flag;
	}
	/**
	 * Delete convert cache file
	 * @param context current context
	 * @param delpath target file path
	 */
	public static void delTxtConvertCache(Context context, String delpath)
	{
		// Same length rule as txtConvertFilePath, which gives null for shorter paths; this check
		// keeps that null out of new File.
		if (delpath != null && delpath.length() > 4)
		{
			File fileDel = new File(FileUtil.txtConvertFilePath(context, delpath));
			if (fileDel.isFile() && fileDel.exists())
			{
				fileDel.delete();
			}
		}
	}

	/**
	 * Filter invalid char in file name
	 * @param fileName target file name
	 * @return new file name
	 */
	public static String filterInvalidChar(String fileName)
	{
		// A null name throws here and "" returns "". '/' becomes '-' and the other reserved
		// characters are dropped, so "a/b:c?" gives "a-bc".
		if (fileName.length() > 0)
		{
			StringBuilder sb = new StringBuilder(fileName.length());

			for (int i = 0, N = fileName.length(); i < N; i++)
			{
				char ch = fileName.charAt(i);
				switch (ch)
				{
				case '/':
					sb.append('-');
					break;
				case '\\':
				case ':':
				case '*':
				case '?':
				case '"':
				case '<':
				case '>':
				case '|':
					break;
				default:
					sb.append(ch);
					break;
				}
			}
			return sb.toString();
		}

		return "";
	}

	/**
	 * getAbsolutePath  get absolute path of an existing file,
	 * "/sdcard" paths are mapped under "/mnt".
	 * @param path target file path
	 * @param defaultPath returned when the path is null or the file does not exist
	 * @return absolute path
	 */
	public static String getAbsolutePath(String path, String defaultPath)
	{
		if (path != null)
		{
			File file = new File(path);
			if (file.exists())
			{
				String absolutePath = file.getAbsolutePath();
				// An "/sdcard/..." path gets a "/mnt" prefix only when isSameFile holds, which
				// needs "ApabiReader" in the path. "/sdcard/ApabiReader/a.cebx" gives
				// "/mnt/sdcard/ApabiReader/a.cebx"; otherwise the plain absolute path is returned.
				if (absolutePath.startsWith("/sdcard"))
				{
					defaultPath = "/mnt" + absolutePath;
					if (isSameFile(absolutePath, path))
					{
						return defaultPath;
					}
					AppLog.log("not same path", defaultPath, path);
				}
				defaultPath = absolutePath;
			}
		}
		return defaultPath;
	}

	/**
	 * getApproximateMegabytes  get current approximate megabytes.
	 * @param bytes target bytes
	 * @return megabytes
	 */
	public static float getApproximateMegabytes(long bytes)  
	{
		// Works on the magnitude and restores the sign at the end.
		boolean isNegative;
		if (bytes < 0)
		{
			isNegative = true;
			bytes = -bytes;
		}
		else
		{
			isNegative = false;
		}

		// The low 20 bits are the part below one megabyte. Each left shift moves the next bit into
		// 0x100000 so it can be tested against RATIOS. For example, 0x180000 bytes gives 1 from
		// the shift plus 0.5 from the first bit, 1.5 in all. Bits past the seventh are ignored.
		long bytesInt = bytes & 0xFFFFF;
		float result = (bytes >> 20);

		for (int i = 0, N = RATIOS.length; i < N; i++)
		{
			bytesInt <<= 1;

			if ((bytesInt & 0x100000) != 0)
			{
				result += RATIOS[i];
			}
		}

		if (isNegative)
			return -result;
		else
			return result;
	}

	/**
	 * get file ext
	 * @param filePath target file path
	 * @return file ext name
	 */
	public static String getFileExt(String filePath)
	{
		String result = "";
		// Uses the last dot anywhere, so a dot in a directory name counts: "/a.b/c" gives "b/c".
		// "Book.EPUB" gives "epub", and no dot or a trailing dot gives "".
		int lastDot = filePath.lastIndexOf(".");

		if (lastDot != -1 && lastDot < filePath.length() - 1)
		{
			result = filePath.substring(lastDot + 1).toLowerCase();
		}

		return result;
	}
	/**
	 * get file name according to file path
	 * @param path target file path
	 * @return file file name
	 */
	public static String getFileNameByPath(String path)
	{
		int startIndex = path.lastIndexOf("/");
		int endIndex = path.lastIndexOf(".");
		// Returns the path unchanged when it has no slash or no dot after the last slash.
		// "/x/book.cebx" gives "book", but "book.cebx" stays "book.cebx".
		if (startIndex != -1 && endIndex != -1 && endIndex > startIndex)
		{
			path = path.substring(startIndex + 1, endIndex);
		}
		return path;
	}
	/**
	 * getFileNameByShortPath  according to file path get file name
	 * @param srcMsg file path
	 * @return  file name
	 */
	public static String getFileNameByShortPath(String srcMsg)
	{
		String direName = null;
		int start = srcMsg.lastIndexOf("/");
		start += 1;
		int end = srcMsg.lastIndexOf(".");
		// Unlike getFileNameByPath, a path without a slash still works: "book.cebx" gives "book".
		// No dot after the last slash gives "", and so does "/x/.cebx", since end equals start.
		if (end != -1 && end > start)
			direName = srcMsg.substring(start, end);
		else
			direName = "";
		return direName;
	}
	/**
	 * get target file size 
	 * @param path target file path
	 * @return target file size
	 */
	public static long getFileSize(String path)
	{
		File f = new File(path);
		// File.length() is 0 for a missing file, so a missing file and an empty one can't be told
		// apart here.
		return f.length();
	}
	/**
	 * getFullFileNameByPath  get target file full name
	 * @param path target file path
	 * @return target file full name
	 */
	public static String getFullFileNameByPath(String path)
	{
		int startIndex = path.lastIndexOf("/");
		int endIndex = path.length();
		// endIndex is never -1, and without a slash the whole path comes back. "/x/b.txt" gives
		// "b.txt" and "/x/" gives "".
		if (startIndex != -1 && endIndex != -1 && endIndex > startIndex)
		{
			path = path.substring(startIndex + 1, endIndex);
		}
		return path;
	}
	/**
	 * getUniqueFileName create unique file name according to file full path
	 * @param filepath file full path
	 * @return target file name
	 */
	public static String getUniqueFileName(String filepath){
		String resetstr = null;
		if(filepath != null && filepath.length() !=0){
		try {
			// The same path always gives the same name. getBytes() uses the platform default
			// charset, so the name is stable only while that charset is. The result is null when
			// MD5 is unavailable and "" for null or empty input.
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] m = filepath.getBytes();
			md.update(m);
			byte[] result = md.digest();

			resetstr = HexUtil.toHex(result);

			resetstr = filterInvalidChar(resetstr);
		} catch (NoSuchAlgorithmException e) {

		}
		}else{
			resetstr ="";
		}
		return resetstr;
	}
	/**
	 * Transfer input stream to byte stream
	 * @param input source input stream
	 * @return byte stream
	 */
	public static byte[]input2byte(InputStream input)
	{
		// Stays null when readAll throws IOException.
		byte[]result = (byte[])null;
		try {
			result = StreamUtil.readAll(input);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * isCEBXFile  is or not cebx file
	 * @param path target file path
	 * @return true or false
	 */
	public static boolean isCEBXFile(String path)
	{
		boolean result = false;
		if (path != null)
		{
			int indexStart = path.lastIndexOf(".");
			if (indexStart != -1 && indexStart != path.length() -1)
			{
				// Unlike the other isXFile checks, a path counts when only its ".udb" companion
				// exists, and a directory ending in ".cebx" also passes.
				if (isFileOrUdbFileExist(path))
				{
					String pathExt = path.substring(indexStart +1);
					result = pathExt.equalsIgnoreCase(CEBX_FILE_EXTENTION);
				}
			}
		}
		return result;
	}

	/**
	 * Whether the file Directory Exist   in your phone
	 * @param strDirectoryPath by DirectoryPath
	 * @return Whether Exist by boolean type
	 */
	public static boolean isDirectoryExist(String strDirectoryPath)
	{
		File f = new File(strDirectoryPath);
		return f.isDirectory();
	}
	/**
	 * isEPUBFile is or not epub file
	 * @param path target file path
	 * @return  true or false
	 */
	public static boolean isEPUBFile(String path)
	{
		boolean result = false;
		if (path != null)
		{
			int indexStart = path.lastIndexOf(".");
			if (indexStart != -1 && indexStart != path.length() -1)
			{
				File pathFile = new File(path);
				if (pathFile.exists() && pathFile.isFile())
				{
					String pathExt = path.substring(indexStart +1);
					result = pathExt.equalsIgnoreCase(EPUB_FILE_EXTENTION);
				}
			}
		} 
		return result;
	}
	/**
	 * isEmptyFile is or not empty file
	 * @param filePath target file path
	 * @param isEmpty value returned when the path is null or the file does not exist
	 * @return true or false
	 */
	public static boolean isEmptyFile(String filePath, boolean isEmpty)
	{
		// isEmpty is only the fallback for a null or missing path; an existing file is judged by
		// its length.
		boolean result = isEmpty;
		if(filePath != null)
		{
			File file = new File(filePath);
			if(file.exists())
			{
				if(file.length() == 0)
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
		}
		return result;
	}
	/**
	 * Is the file exists  in your phone
	 * @param strFile by filePath
	 * @return Whether Exist by boolean type
	 */
	public static boolean isFileExist(String strFile)
	{
		boolean status;
		// True for directories as well as files.
		if (strFile != null && strFile.length() != 0)
			status = new File(strFile).exists();
		else
		{
			status = false;
		}

		return status;
	}

	/**
	 * available file exist in your phone
	 * @param path target file path
	 * @return true or false 
	 */
	public static boolean isFileOrUdbFileExist(String path)
	{
		boolean result = false;
		if (path != null)
		{
			File pathOrgFile = new File(path);
			File pathUdbFile = new File(path + ".udb");
			if (pathOrgFile.exists() || pathUdbFile.exists())
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * isFontFile is or not ttf file
	 * @param path target file path
	 * @return true or false
	 */
	public static boolean isFontFile(String path)
	{
		boolean result = false;
		if (path != null)
		{
			int indexStart = path.lastIndexOf(".");
			if (indexStart != -1 && indexStart != path.length() -1)
			{
				File pathFile = new File(path);
				if (pathFile.exists() && pathFile.isFile())
				{
					String pathExt = path.substring(indexStart +1);
					result = pathExt.equalsIgnoreCase("ttf");
				}
			}
		}
		return result;
	}

	/**
	 * isPDFFile is or not pdf file
	 * 
	 * @param path target file path
	 * @return true or false
	 */
	public static boolean isPDFFile(String path)
	{
		boolean result = false;
		if (path != null)
		{
			int indexStart = path.lastIndexOf(".");
			if (indexStart != -1 && indexStart != path.length() -1)
			{
				File pathFile = new File(path);
				if (pathFile.exists() && pathFile.isFile())
				{
					String pathExt = path.substring(indexStart +1);
					result = pathExt.equalsIgnoreCase(PDF_FILE_EXTENTION);
				}
			}
		}
		return result;
	}

	/**
	 * isSameFile is or not same file
	 * @param filepathOne target file path
	 * @param filepathTwo target file path
	 * @return true or false
	 */
	public static boolean isSameFile(String filepathOne, String filepathTwo)
	{
		boolean result = false;
		if (filepathOne != null && filepathTwo != null)
		{
			// Compares only the parts from the first "ApabiReader" on, case-sensitively, so
			// "/sdcard/ApabiReader/a" and "/mnt/sdcard/ApabiReader/a" match. Paths without it
			// never match, even when identical.
			int oneIndex = filepathOne.indexOf("ApabiReader");
			int twoIndex = filepathTwo.indexOf("ApabiReader");
			if (oneIndex != -1 && twoIndex != -1)
			{
				String one = filepathOne.substring(oneIndex);
				String two = filepathTwo.substring(twoIndex);
				if (one != null && two != null)
				{
					result = one.equals(two);
				}
			}
		}
		return result;
	}

	/**
	 * isTXTFile is or not txt file
	 * @param path target file path
	 * @return true or false
	 */
	public static boolean isTXTFile(String path)
	{
		boolean result = false;
		if (path != null)
		{
			int indexStart = path.lastIndexOf(".");
			if (indexStart != -1 && indexStart != path.length() -1)
			{
				File pathFile = new File(path);
				if (pathFile.exists() && pathFile.isFile())
				{
					String pathExt = path.substring(indexStart +1);
					result = pathExt.equalsIgnoreCase(TXT_FILE_EXTENTION);
				}
			}
		}
		return result;
	}

	/**
	 * 读取文件内容，如果出错返回 null，如果没有内容返回 null 或者 0 长度的 byte 数组。
	 * @param path 文件路径，包含文件名
	 * @return 文件内容
	 */
	public static byte[] readFile(String path)
	{
		byte[] buf = null;
		try
		{
			RandomAccessFile raf = new RandomAccessFile(path, "r");
			int len = (int) raf.length();
			// An empty file returns null, not a zero-length array. A short read also returns null
			// after logging.
			if (len != 0)
			{
				byte[] fbuf = new byte[len];
				int ret = raf.read(fbuf);
				if (ret != -1 && ret != len)
				{
					Log.e("readFile", "IO, program error.");
				}
				else
				{
					buf = fbuf;
				}
			}
			raf.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Log.e("readFile", "IO, program error.");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return buf;
	}
	/**
	 * 功能：读取 UTF8 文本文件内容，如果出错或者没有内容返回 null.
	 * @param path 文件路径，包含文件名
	 * @return 字符串，没有读到内容时返回 null
	 */
	public static String readFile2(String path)
	{
		byte[] buf = readFile(path);
		// Null when the file is missing, empty or unreadable.
		return convertString4UTF8(buf);
	}

	/**
	 * rename target file, the old file is deleted afterwards
	 * @param oldPath  old file path
	 * @param newPath  new file path
	 */
	public static void renameFile(String oldPath, String newPath) {
		File oldfile = new File(oldPath);
		final File newfile = new File(newPath);
		if (oldfile.renameTo(newfile))
		{
			oldfile.delete();
		}
	}
	/**
	 * 将文件名改为目标文件扩展名，如果错误，返回 null.
	 * filename 参数为全路径文件名。
	 * @param filename 文件名。
	 * @param ext 目标文件扩展名。
	 * @return 更改扩展名后的新文件名
	 */
	public static String renameFileExt(String filename, String ext)
	{
		String ret = null;
		if (filename!=null && ext!=null)
		{
			int lastDot = filename.lastIndexOf('.');
			if (lastDot != -1)
			{
				// Keeps everything up to and including the last dot, so ("/x/b.txt", "pdf") gives
				// "/x/b.pdf". The last dot may sit in a directory name, and no dot at all gives
				// null.
				String s = filename.substring(0, ++lastDot) + ext;
				ret = s;
			}
		}
		return ret;
	}
	/**
	 * saveBitmap save target file in your phone
	 * @param path  file path
	 * @param bitmap bitmap saved as PNG
	 */
	public static void saveBitmap(String path,Bitmap bitmap)
	{
		try {
			File file=new File(path);
			// createNewFile leaves an existing file alone; the stream opened next truncates it.
			file.createNewFile();
			FileOutputStream fos=null;
			fos=new FileOutputStream(file);
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Txt file convert path
	 * @param context current context
	 * @param strPath  target file path
	 * @return txt convert path
	 */
	public static String txtConvertFilePath(Context context,String strPath) 
	{
		String path = null;
		if (strPath != null && strPath.length() > 4)
		{
			File dir = new File(Environment.getExternalStorageDirectory() + "/cache/TXTConvert");	

			if (dir == null || !dir.exists())
			{
				dir.mkdirs();
			}

			// Keyed by file name only, so same-named sources in different folders share one cache
			// file. Paths of four characters or fewer give null.
			path = StringUtil.join(Environment.getExternalStorageDirectory() + "/cache/TXTConvert", File.separator,
					getFullFileNameByPath(strPath));
		}
		return path;

	}

	/**
	 * txtProccessBadDataPath  txt process bad data path
	 * @param context current context
	 * @param strPath target file path
	 * @return path
	 */
	public static String txtProccessBadDataPath(Context context, String strPath)
	{
		String path = null;
		if (strPath != null && strPath.length() > 4)
		{
			File dir = new File(Environment.getExternalStorageDirectory() + "/cache/TXTData");

			if (dir == null || !dir.exists())
			{
				dir.mkdirs();
			}

			// Same naming rule as txtConvertFilePath: file name only under a fixed folder, and
			// null for paths of four characters or fewer.
			path = StringUtil.join(Environment.getExternalStorageDirectory() + "/cache/TXTData", File.separator,
					getFullFileNameByPath(strPath));
		}
		return path;
	}

	/**
	 * 将字节数组写入指定文件，成功时返回 true。
	 * @param buf 字节数组
	 * @param path 文件名，包含路径
	 * @return 成功时返回 true
	 */
	public static boolean writeFile(byte[] buf,String path)
	{
		boolean ret = false;
		// A null or empty buffer writes nothing and returns false. writeFile2("") ends here too,
		// since convertByteArray4UTF8 gives null for an empty string.
		if (buf!=null && buf.length>0 && path!=null && path.length()>=0)
		{
			File file = new File(path);
			try
			{
				RandomAccessFile raf = new RandomAccessFile(file,"rw");
				raf.write(buf);
				raf.setLength(buf.length);
				raf.close();
				ret = true;
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				Log.e("writeFile", "FileNotFoundException");
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Log.e("writeFile", "IOException");
			}
		}
		else
		{
			Log.e("writeFile", "IO, program error.");
		}
		return ret;
	}
	/**
	 * 将字符串写入指定文件（使用 UTF-8 编码），成功时返回 true。
	 * @param str 字符串
	 * @param path 文件名，包含路径
	 * @return 成功时返回 true
	 */
	public static boolean writeFile2(String str,String path)
	{
		byte[] buf = convertByteArray4UTF8(str);
		return writeFile(buf, path);
	}
}
