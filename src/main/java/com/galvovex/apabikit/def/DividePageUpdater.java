/*
 * Callback interface through which pagination reports its start, percentage progress and page
 * counts, time hints, cancellation and failure to a listener.
 */
package com.galvovex.apabikit.def;

public abstract interface DividePageUpdater {
	// 显示分页进度条的进度百分比
	public abstract void showProgress(long progress);

	// 记录当前分页页数
	public abstract void updatePageNums(int pageNums);

	// 第一个参数为当前分页百分比， 第二个参数为当前页数
	public abstract void updateProgress(int percent, int pageNum);

	// 显示分页所需时间
	public abstract void timeTips(int time);

	public abstract void onCancle();

	public abstract void onDivideFalied();

	public abstract void onDivideStart();
}
