/*
 * Caches the views of one book row; DownladManager's Handler hides processbar and sets tv_read to
 * show progress, the download label or the read label.
 */
package com.welmerex.kcool.reading.bookstore;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ItemHolder {
	public int position;
	public ImageView cover;
	public ImageView del;
	public TextView name;
	public TextView publisher;
	public TextView creater;
	public TextView tv_read;
	public ProgressBar processbar;
	public Button borrow;
	public Button open;
}
