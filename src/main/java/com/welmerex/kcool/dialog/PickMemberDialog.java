/*
 * Shows a list of members to pick from, with a select-all toggle, an optional free-text field and
 * an OK button. The constructor builds the layout, wires in a PickMemberAdapter and calls show(),
 * then sets the content at half the screen height. Callers then either set a project id and call
 * startRefresh to load members, or pass a list to setResourse; calling setSelected first lets the
 * adapter mark a prior selection. Pressing OK hands the selected members and the typed text to the
 * registered listener and dismisses the dialog.
 */
package com.welmerex.kcool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.Global;

import java.util.ArrayList;

public class PickMemberDialog extends Dialog
{
	/**
	 * Visible type: the current user is listed first and stays selected.
	 */
	public static final int SELECT_TYPE_VISIBLE = 0;
	public static final int SELECT_TYPE_RECEIVER = 1;
	private PickMemberAdapter mPickMemberAdapter;
	private LinearLayout mProgressBar;
	private ListView mListView;
	private Button mButtonOK;
	private Button mButtonChoose;
	/**
	 * Passed to the adapter on each startRefresh, so setInitState has to come before it to take
	 * effect.
	 */
	private boolean mInitState = false;

	private OnMemberPickedListener mResultListener;
	private EditText mOuterInput;
	private String mOuters;

	public static interface OnMemberPickedListener
	{
		public void onClick(View view, ArrayList<MemberInfo> members,String outers);
	}

	public PickMemberDialog(Context context, int type)
	{
		super(context);
		// Any type other than the two constants falls back to SELECT_TYPE_VISIBLE.
		int t = SELECT_TYPE_VISIBLE;
		if (type == SELECT_TYPE_VISIBLE || type == SELECT_TYPE_RECEIVER)
			t = type;
		mPickMemberAdapter = new PickMemberAdapter(context, t);

		View custom = LayoutInflater.from(context).inflate(
				R.layout.kcool_layout_activity_selectmember, null);
		mProgressBar = (LinearLayout) custom
				.findViewById(R.id.kcool_select_member_waitting);
		mListView = (ListView) custom
				.findViewById(R.id.kcool_select_member_list);
		mListView.setAdapter(mPickMemberAdapter);
		mListView.setOnItemClickListener(mPickMemberAdapter.mOnItemClickListener);
		mPickMemberAdapter.setWaitView(mProgressBar);
		mOuterInput = (EditText) custom
				.findViewById(R.id.kcool_select_member_outers);
		mButtonOK = (Button) custom.findViewById(R.id.kcool_select_member_ok);
		mButtonOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no listener the dialog still closes, without reading the text field; the
				// member list passed on is null when no list was loaded.
				if (mResultListener != null)
				{
					mOuters = mOuterInput.getEditableText().toString();
					mResultListener.onClick(v, mPickMemberAdapter.getSelectedMemebers(),mOuters);
				}
				dismiss();
			}
		});
		mButtonChoose = (Button) custom
				.findViewById(R.id.kcool_select_member_choose);
		mPickMemberAdapter.setButtonChoose(mButtonChoose);
		mButtonChoose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPickMemberAdapter.revertSelect();
				// The label comes from the state after the toggle: "unselect all" while anyone
				// beyond the visible-type self row is selected.
				mButtonChoose.setText(mPickMemberAdapter.getCurrentSelectState() ? R.string.kcool_publish_unselect_all : R.string.kcool_publish_select_all);
			}
		});
		show();
		// Content is set after show(), with a height of half the screen height taken from Global.
		setContentView(
				custom,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Global
						.getGlobal(context).getScreenHeight_() / 2));
	}
	
	/**
	 * Returns "Y" when no adapter exists; otherwise it returns the adapter's all-selected answer.
	 */
	public String getTotalSelect()
	{
		String total = "Y";
		if(mPickMemberAdapter != null)
		{
			total = mPickMemberAdapter.getTotalSelect();
		}
		return total;
	}
	
	public void setInputOthersVisible(int visibility)
	{
		mOuterInput.setVisibility(visibility);
	}

	public void setPMID(String pmid)
	{
		mPickMemberAdapter.setPMID(pmid);
	}

	public void startRefresh()
	{
		mPickMemberAdapter.setInitState(mInitState);
		mPickMemberAdapter.startRefresh();
	}

	public void setOnMemberPickedListener(OnMemberPickedListener ls)
	{
		mResultListener = ls;
	}
	public void setInitState(boolean state)
	{
		mInitState = state;
		if(mButtonChoose != null)
			mButtonChoose.setText(mInitState ? R.string.kcool_publish_unselect_all : R.string.kcool_publish_select_all);
	}
	
	public void setResourse(ArrayList<MemberInfo> source,boolean initState)
	{
		// The dialog label and the adapter flag are both set first, so setResourse marks every
		// member with initState.
		setInitState(initState);
		mPickMemberAdapter.setInitState(initState);
		mPickMemberAdapter.setResourse(source);
	}
	public void setSelected(ArrayList<MemberInfo> select)
	{
		mPickMemberAdapter.setSelected(select);
	}
}
