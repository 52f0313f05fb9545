/*
 * Downloads one content file over HTTP into a temporary .udb file next to the target path and
 * renames it to the target only when the byte count matches Content-Length. download takes the
 * first HTTP entry from a semicolon-separated list through getContentURL, which escapes it with
 * normalizeURL. It then streams 1024-byte chunks and sends the running percentage to the given
 * Handler. The public volatile Stop flag is both the cancel signal, polled before each read, and
 * the outcome: a short transfer or an exception sets it, and download returns its negation.
 */
package com.welmerex.kcool.reading.bookstore;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galvovex.apabikit.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Download
{
	public static Download init(){
		return new Download();
	}

	/**
	 * Volatile so that a value set from another thread is seen by the download loop.
	 */
	public volatile boolean Stop = false;

	public boolean download(Context context, String cebxURL,
			String contentFilePath, Handler handler)
	{
		HttpURLConnection conn = null;
		BufferedInputStream input = null;
		DataOutputStream output = null;
		FileOutputStream file_out_put = null;
		byte data[] = new byte[1024];
		String udbFilePath = contentFilePath + ".udb";
		
		try 
		{
			String myUrl = getContentURL(cebxURL);
			URL url = new URL(myUrl);
			Log.i("Url", "contentUrl:" + myUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Ten-second limits for connecting and for each read; a stalled read throws, and the
			// catch turns that into Stop.
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			int code = conn.getResponseCode();
			// Codes below 400, 3xx included, proceed; 400 and above return false without setting
			// Stop.
			if (code < 400)
			{
				// A missing or non-numeric header throws NumberFormatException, which the catch
				// turns into a failed download.
				long totalSize = Integer.parseInt(conn
						.getHeaderField("Content-Length")); // 书籍总大小
				conn.connect();
				File udbFileTemp = new File(udbFilePath);
				if (!udbFileTemp.exists())
				{
					udbFileTemp.createNewFile();
				}
				// FileOutputStream truncates an existing .udb file, so each attempt starts from
				// zero bytes.
				file_out_put = new FileOutputStream(udbFileTemp);
				output = new DataOutputStream(file_out_put);
				input = new BufferedInputStream(conn.getInputStream());
				long total = 0; // 累加读取文件
				for (;;)// 循环从网络读文件
				{
					if (Stop == true)
					{
						break;
					}
					int n = input.read(data); // 每次读1024 个字节
					if (n <= 0)
					{
						break;
					}
					output.write(data, 0, n);
					total = total + n;
					// Example: with totalSize 2560, reads of 1024, 1024 and 512 bytes send 40, 80
					// and 100.
					int percent = (int) (total * 100 / totalSize); // 累加下载文件分比
					Log.e("downlad book progress:","progress:"+percent);
					handler.sendEmptyMessage(percent);
				}
				output.flush();// 文件编辑完
				// A stop or an early end leaves total short and keeps the .udb file; an equal
				// count renames only if the file on disk has the same length.
				if (total != totalSize)
				{
					Stop = true;
				}
				else
				{
					long length = FileUtil.getFileSize(udbFilePath);
					if (length == totalSize)
					{
						FileUtil.renameFile(udbFilePath, contentFilePath);
					}
				}
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Stop = true;
		}
		finally
		{
			try
			{
				if (input != null)
					input.close();
				if (output != null)
					output.close();
				if (file_out_put != null)
					file_out_put.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Disconnect runs even when closing a stream threw.
			if (conn != null)
				conn.disconnect();
		}
		return Stop ? false : true;
	}

	/**
	 * Returns the normalized first piece whose first four letters are http in any case, so https
	 * matches too; with no match it returns an empty string, and new URL then throws. A piece
	 * shorter than four characters makes substring throw.
	 */
	protected String getContentURL(String URIS)
	{
		String contentURL = "";
		String[] strs = URIS.split(";");
		for (int i = 0; i < strs.length; i++)
		{
			if (strs[i].substring(0, 4).equalsIgnoreCase("HTTP"))
			{
				contentURL = normalizeURL(strs[i]);
				break;
			}
		}
		if (contentURL.length() < 0)
		{
			contentURL = "";
		}

		return contentURL;
	}

	/**
	 * Encodes with the platform default charset and percent-escapes, in lowercase hex, each
	 * negative (non-ASCII) byte and each space. Example: "a b" becomes "a%20b", and byte 0xE4
	 * becomes "%e4" because the formatter treats a negative byte as unsigned.
	 */
	public static String normalizeURL(String srcURL)
	{
		String formatURL = "";
		byte[] bytes = srcURL.getBytes();
		for (int i = 0; i < bytes.length; i++)
		{
			if ((int) bytes[i] < 0 || ((int) bytes[i]) == 32)
			{
				formatURL = formatURL + String.format("%%%02x", bytes[i]);
			}
			else
			{
				formatURL = formatURL + (char) (bytes[i]);
			}
		}

		return formatURL;
	}

	/**
	 * Returns -1 for a malformed URL, a failed open or connect, or a status of 400 or more;
	 * otherwise it returns Content-Length, and a missing header throws NumberFormatException.
	 */
	protected int getTotalSizeOfContentFile(String cebxUrl)
	{
		int totalSize = -1;
		String URLStr = getContentURL(cebxUrl);
		URL url = null;
		try
		{
			url = new URL(URLStr);
		}
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
			return totalSize;
		}
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
		}
		catch (IOException e)
		{
			return totalSize;
		}
		try
		{
			conn.connect();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return totalSize;
		}
		try
		{
			int code = conn.getResponseCode();
			if (code >= 400)
			{
				return totalSize;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return totalSize;
		}
		totalSize = Integer.parseInt(conn.getHeaderField("Content-Length"));

		return totalSize;
	}
}
