/*
 * Callback pair for a PullToRefreshView: one method handles a header pull, the other a footer
 * pull, and each receives the view.
 */
package com.welmerex.kcool.listener;

import com.welmerex.kcool.view.PullToRefreshView;

public interface RefrshData {

    public void onHeaderRefresh(PullToRefreshView view);

    public void onFooterRefresh(PullToRefreshView view);
}
