/*
 * Fragment that only inflates the my_files_sky layout and binds no views or data;
 * onActivityCreated just calls the superclass.
 */
package com.welmerex.kcool.skydrive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.kcool.R;

public class ShareToMyFilesFragment extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_files_sky, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
