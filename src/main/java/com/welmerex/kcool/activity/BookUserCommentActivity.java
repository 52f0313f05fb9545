/*
 * Shows one user's book comments by hosting a BookCommentFragment, which gets all the launching
 * intent's extras; with no friendId it closes at once.
 */
package com.welmerex.kcool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.fragment.BookCommentFragment;

public class BookUserCommentActivity extends MyBaseActivity2 {

	private BookCommentFragment fragment;
	private String friendId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.book_user_comment_layout);
		setLeftBtnText("个人评论");
		setIsbtFunVisibility(View.INVISIBLE);
		
		friendId=getIntent().getStringExtra("friendId");
		// A missing or empty friendId ends the activity, and the return keeps any fragment from
		// being added.
		if (TextUtils.isEmpty(friendId)) {
			finish();
			return;
		}
		
		// The extras can't be null here, since friendId was read from them. putString stores the
		// same value again under the same key.
		Bundle bundle=getIntent().getExtras();
		bundle.putString("friendId", friendId);
		
		fragment=new BookCommentFragment();
		fragment.setArguments(bundle);
		
		getSupportFragmentManager().beginTransaction()
		.add(com.welmerex.kcool.R.id.fragment_container, fragment).commit();
		
	}
}
