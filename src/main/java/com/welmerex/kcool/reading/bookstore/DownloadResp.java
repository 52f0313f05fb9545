/*
 * Holds two empty callbacks for a download result: success with text, and failure.
 */
package com.welmerex.kcool.reading.bookstore;

public class DownloadResp
{
	public void success(String s)
	{

	}

	public void fali()
	{

	}
}
