package com.welmerex.kcool.skydrive;

import android.os.Bundle;
import android.view.View;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;

public class SkySearchActivity extends MyBaseActivity2 {

	private MySkyFilesFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_user_comment_layout);
		setIsbtFunVisibility(View.INVISIBLE);
		initTitlebBar();
		// Hosts MySkyFilesFragment with IS_SEARCH_MODE true in its arguments. A new fragment is
		// added only on first creation; after recreation the restored one is reused.
		if (savedInstanceState != null) {
			fragment = (MySkyFilesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
		if (fragment == null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("IS_SEARCH_MODE", true);
			fragment = new MySkyFilesFragment();
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}
	
	private void initTitlebBar() {
		setLeftBtnText("搜索文件");
	}
}
