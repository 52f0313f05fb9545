/*
 * Provides a static doBorrow method taking a context, book id and BorrowResp.
 */
package com.welmerex.kcool.reading.bookstore;

import android.content.Context;

public class BorrowHttp {
	
	public static void doBorrow(Context context, String bookId, BorrowResp borrowResp)
	{
	}
}
