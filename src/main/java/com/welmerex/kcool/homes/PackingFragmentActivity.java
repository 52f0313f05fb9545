/*
 * Hosts one fragment chosen at runtime. The fragment's class name comes from the launching
 * intent's FNAME extra. The TITLE extra sets the left button text.
 */
package com.welmerex.kcool.homes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;

public class PackingFragmentActivity extends MyBaseActivity2
{
	private Fragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_user_comment_layout);
		String titleName = getIntent().getStringExtra("TITLE");
		String fname = getIntent().getStringExtra("FNAME");
		setLeftBtnText(titleName);
		// FNAME must name a Fragment subclass; a null or unknown class name makes instantiate
		// fail.
		fragment = Fragment.instantiate(this, fname);
		FragmentManager fm = getSupportFragmentManager();
		// The fragment goes into fragment_container, so the layout must be set before this
		// transaction.
		fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
	}
}
