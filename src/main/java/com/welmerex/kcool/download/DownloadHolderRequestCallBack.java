package com.welmerex.kcool.download;

/**
 * 下载状态变化时刷新 userTag 所指的 DownHolder（DownloadRequestCallBack 已处理 DownHolder）
 */
public class DownloadHolderRequestCallBack extends DownloadRequestCallBack {
}
