/*
 * Screen titled for editing recent project forms that, as shown, inflates its layout and looks up
 * the list_data list, with no adapter bound to it.
 */
package com.welmerex.kcool.xiezuobiaodan;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;

// 项目最新表单编辑
public class CollaborationFormSaveActivity extends MyBaseActivity2 {

	private ListView list_data;

	CollaborationFormEditAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collaborationformsaveactivity);
		setLeftBtnText("最近项目表单编辑");
		setIsbtFunVisibility(View.GONE);
		initViews();
	}

	private void initViews() {
		list_data = (ListView) this.findViewById(R.id.list_data);
	}

}
