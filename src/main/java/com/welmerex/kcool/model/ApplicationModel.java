/*
 * One entry in the application list. Name, drawable and type are fixed by the constructor, while
 * the new-message, head and visibility flags have setters, so they can change after creation.
 */
package com.welmerex.kcool.model;

/**
 * 应用列表中的一项
 */
public class ApplicationModel {
	private String name;
	private int drawable;
	//是否有新消息
	private boolean hasNewNotify;
	private boolean hasHead;
	//是否显示
	private boolean show;
	private int type;

	public ApplicationModel(String name, int drawable, boolean hasNewNotify,
			boolean hasHead, boolean show, int type) {
		this.name = name;
		this.drawable = drawable;
		this.hasNewNotify = hasNewNotify;
		this.hasHead = hasHead;
		this.show = show;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getDrawable() {
		return drawable;
	}

	public int getType() {
		return type;
	}

	public boolean isHasNewNotify() {
		return hasNewNotify;
	}

	public void setHasNewNotify(boolean hasNewNotify) {
		this.hasNewNotify = hasNewNotify;
	}

	public boolean isHasHead() {
		return hasHead;
	}

	public void setHasHead(boolean hasHead) {
		this.hasHead = hasHead;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
