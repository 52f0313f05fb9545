/*
 * Creates a new fragment for a known tag, logging each call.
 */
package com.welmerex.kcool.reading.fragment;

import android.util.Log;

public class FragmentFactory {

	/**
	 * 根据tag获取不同的fragment
	 */
	public static BaseFragment getFragmentByTag(String tag) {
		Log.d("FragmentFactory", "new " + tag);
		// A null tag throws here; any unknown tag returns null.
		if (tag.equals(Home1Fra.FRAGMENT_TAG)) {
			return new Home1Fra();
		} else if (tag.equals(Home2Fra.FRAGMENT_TAG)) {
			return new Home2Fra();
		} else if (tag.equals(Home3Fra.FRAGMENT_TAG)) {
			return new Home3Fra();
		}else{
			return null;
		}
	}

}
