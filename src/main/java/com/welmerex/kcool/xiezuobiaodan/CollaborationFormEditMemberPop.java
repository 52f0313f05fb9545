/*
 * Builds a drop-down popup that lists only the projects whose ISEDITOR value is "Y" in any letter
 * case, shown through SpinnerAdapter in a ListView inflated from
 * pop_collaboration_member_selector. The constructor filters the list, inflates the layout, sizes
 * the window and then calls initView, which passes row taps on to whatever listener
 * setItemClickListener stored. showPopupWindow toggles the popup, so calling it while the popup is
 * showing dismisses it.
 */
package com.welmerex.kcool.xiezuobiaodan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class CollaborationFormEditMemberPop extends PopupWindow
{
    private Context      mContext;

    private View         conentView;

    ListView listView;
    SpinnerAdapter adapter;
    
    AdapterView.OnItemClickListener itemClickListener;
    
    /**
     * Keeps the unfiltered list exactly as passed in; the adapter is given the filtered copy
     * instead.
     */
    List<Project> projects;

    @SuppressLint("NewApi")
	public CollaborationFormEditMemberPop(Context context, List<Project> projects) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        mContext = context;
        this.projects = projects;

        // Returning here leaves conentView, adapter and listView unset, so setonClickListener and
        // the list work only when at least one project was given.
        if (projects == null || projects.size() == 0) {
            return;
        }
        
        List<Project> newProjects = new ArrayList<Project>();
        // 处理projects,将不能更改成员的项目去掉
        for (Project project : projects) {
        	String isEditor = project.getISEDITOR();
        	// Calling equalsIgnoreCase on the literal also copes with a null ISEDITOR, and such a
        	// project is dropped.
        	if ("Y".equalsIgnoreCase(isEditor)) {
        		newProjects.add(project);
        	}
        }
        
        adapter = new SpinnerAdapter(context, 0, newProjects);

        conentView = inflater.inflate(
                R.layout.pop_collaboration_member_selector, null);
        setContentView(conentView);
        // 设置弹窗的宽度和高度
        int w = ActivityUtil.dip2px(context, 85);
        // The width is 85 dp converted to pixels for the device density, and the height follows
        // the list content.
        setWidth(w);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹窗可点击
        setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置背景颜色
        setBackgroundDrawable(dw);
        // Must come after setContentView and the adapter creation, because initView looks the list
        // up in the inflated view and binds the adapter to it.
        initView(conentView);
    }

    /**
     * 设置弹窗布局的点击监听
     */
    public void setonClickListener(View.OnClickListener onClickListener)
    {
        conentView.setOnClickListener(onClickListener);
    }

    /**
     * 显示弹窗列表界面
     */
    public void showPopupWindow(View parent)
    {
        if (!this.isShowing())
        {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent);
        }
        else
        {
            this.dismiss();
        }
    }

    private void initView(View view) {
        listView = (ListView)view.findViewById(R.id.lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored until a listener is set, and the listener can be set after
				// construction because it is read at tap time.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
    }

	public AdapterView.OnItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
    
}
