package com.welmerex.kcool.xiezuobiaodan;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.xiezuobiaodan.Project.mProject;

import java.util.List;

/**
 * Lists the items of one Project, each as a title label and an editable content field. Typing
 * writes straight into those item objects, so getProjects returns the edited values. Row views are
 * reused through ViewHolder. The EditText tag holds the position currently bound, and it is
 * refreshed on every bind before the text is set, so the one watcher added per view always writes
 * into the item that row now shows.
 */
public class CollaborationFormEditAdapter extends BaseAdapter {

	private Context mContext;
	private Project project;

	public CollaborationFormEditAdapter(Context context, Project project) {
		mContext = context;
		this.project = project;
	}

	/**
	 * Only swaps the reference. The caller must call notifyDataSetChanged to redraw.
	 */
	public void setData(Project project) {
		this.project = project;
	}

	@Override
	public int getCount() {
		// The count follows the project's own list, so edits and swaps show up on the next redraw.
		return project.getProjects().size();
	}

	public List<mProject> getProjects() {
		return project.getProjects();
	}

	@Override
	public Object getItem(int position) {
		return project.getProjects().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collaborationformedit_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.et_content = (EditText) convertView.findViewById(R.id.et_content);
			viewHolder.et_content.setTag(position);
			// Added once, when the view is created. Reused views keep this watcher and only get a
			// new position tag.
			viewHolder.et_content.addTextChangedListener(new MyTextWatcher(viewHolder) {
				@Override
				public void afterTextChanged(Editable s, ViewHolder holder) {
					// 按当前绑定的位置写回输入内容
					int position = (Integer) holder.et_content.getTag();
					mProject n = project.getProjects().get(position);
					n.setITEMCONTENT(s.toString());
					project.getProjects().set(position, n);
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Must come before setText below. setText fires the watcher, which would otherwise
			// write this row's content into the item at the old position.
			viewHolder.et_content.setTag(position);
		}
		mProject info = project.getProjects().get(position);
		viewHolder.tv_title.setText(info.getITEMNAME());
		// This setText also triggers afterTextChanged, which writes the same content back into the
		// item it was read from.
		viewHolder.et_content.setText(info.getITEMCONTENT());
		return convertView;
	}

	private void check(int position) {
		for (mProject project : project.getProjects()) {
			project.setFocus(false);
		}
		project.getProjects().get(position).setFocus(true);
	}

	private class ViewHolder {
		public EditText et_content;
		public TextView tv_title;
	}

	private abstract class MyTextWatcher implements TextWatcher {
		private ViewHolder mHolder;

		public MyTextWatcher(ViewHolder holder) {
			mHolder = holder;
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			afterTextChanged(s, mHolder);
		}

		public abstract void afterTextChanged(Editable s, ViewHolder holder);
	}
}
