/*
 * Binds a download record to a list row that may carry a progress bar, size and time labels, a
 * checkbox and the whole item view, as well as the label and icon. Each refresh first copies the
 * latest state and progress from the download service's manager into the record. It then sets the
 * text, enabled flag, visibility and bar progress that match the record's state. The row's layout,
 * label, icon and time views must be assigned before refresh, while the bar, size label and item
 * view are checked for null.
 */
package com.welmerex.kcool.download;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.Date;

@SuppressLint("NewApi")
public class DownloadItemViewHolder {
	public DownloadInfo downloadInfo;
	public View downloadLayout;
	public ImageView imgtype;
	public TextView affixname;
	public TextView progress;
	public ImageView download;
	public View itemView;
	public ProgressBar progressBar;
	public CheckBox cb;
	public TextView fileSize;
	
	public TextView time;

	public long lastUpdateProgress = 0;
	public long lastUpdateTime = 0;

	public DownloadItemViewHolder(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	public void update(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
		refresh();
	}

	public void refresh() {
		if (downloadInfo != null) {

			// sync state and progress with the download manager's record
			DownloadInfo info = DownloadService
					.getDownloadManager(this.downloadLayout.getContext())
					.getDownloadInfoByUrl(downloadInfo.getFileId(), "0");
			if (info != null) {
				downloadInfo.setState(info.getState());
				downloadInfo.setProgress(info.getProgress());
			}
			Log.d("dlholder", "name=" + downloadInfo.getFileName()
					+ "      state=" + downloadInfo.getState().toString());

			switch (downloadInfo.getState()) {
			case WAITING:
				progress.setEnabled(false);
				progress.setText(MyApplication.myApp.getResources().getString(
						R.string.waiting));
				download.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);

				break;
			case STARTED:
				progress.setEnabled(false);
				progress.setVisibility(View.VISIBLE);
				// Records the moment this row saw the download start.
				lastUpdateTime = System.currentTimeMillis();
				if (null != progressBar)
					progressBar.setVisibility(View.VISIBLE);
				download.setVisibility(View.INVISIBLE);
				progress.setText("0%");
				downloadInfo.setCreateTime(new Date().getTime());
				// The row's time label shows the start time just stamped, formatted with the
				// shared ActivityUtil formatter.
				time.setText( ActivityUtil.sf.format(new Date(downloadInfo
						.getCreateTime())));
				// fall through to show the current progress
			case LOADING:
				progress.setEnabled(false);

				progress.setVisibility(View.VISIBLE);

				download.setVisibility(View.INVISIBLE);
				if (null != fileSize)
					fileSize.setText(ActivityUtil.FormetFileSize(downloadInfo.getFileLength()));
				// The percentage is progress times 100 divided by length, so 300 of 1200 bytes
				// gives 25 for both the label and the bar; a length of zero or less resets the bar
				// to 0 instead of dividing.
				if (downloadInfo.getFileLength() > 0) {

					Log.d("dlholder", "downloadInfo.getProgress()="
							+ downloadInfo.getProgress());
					Log.d("dlholder", (downloadInfo.getProgress() * 100 / downloadInfo
							.getFileLength()) + "%");
					progress.setText((downloadInfo.getProgress() * 100 / downloadInfo
							.getFileLength()) + "%");

					if (progressBar != null)
						progressBar.setProgress((int) (downloadInfo
								.getProgress() * 100 / downloadInfo
								.getFileLength()));
				} else {
						if (progressBar != null)
							progressBar.setProgress(0);
				}
				break;
			case FAILURE:
				progress.setEnabled(true);
				download.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
				progress.setText(MyApplication.myApp.getResources().getString(
						R.string.download_fail));
				break;
			case CANCELLED:
				progress.setEnabled(true);
				progress.setVisibility(View.VISIBLE);
				download.setVisibility(View.INVISIBLE);
				progress.setText(MyApplication.myApp.getResources().getString(
						R.string.download_resume));
				break;
			case SUCCESS:
				progress.setEnabled(false);
				progress.setVisibility(View.VISIBLE);
				progress.setText(MyApplication.myApp.getResources().getString(
						R.string.file_open));
				download.setVisibility(View.GONE);
				if (progressBar != null) {

					progressBar.setVisibility(View.GONE);
				}
				// A finished row also drops its item background.
				if (itemView != null) {
					itemView.setBackground(null);
				}
				break;
			}

		}
	}

	/**
	 * Formats a duration in milliseconds as a remaining-time string. For example, 3723000 ms is
	 * 3723 s, which splits into 1 hour, 2 minutes and 3 seconds, so the result is 剩余1小时2分3秒. Under
	 * 60 s only seconds appear, and under an hour only minutes and seconds appear.
	 */
	private String timeChange(long length) {
		long l = length / 1000;
		String tect = "";
		if (l < 60) {
			tect = l + "秒";
		} else if (l < 60 * 60) {
			tect = l / 60 + "分" + l % 60 + "秒";
		} else {
			tect = l / 60 / 60 + "小时" + l % (60 * 60) / 60 + "分" + l % 60 + "秒";
		}
		return "剩余" + tect;
	}
}
