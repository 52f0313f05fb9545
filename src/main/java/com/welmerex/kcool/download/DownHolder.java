/*
 * Keeps a download record together with its list-row views and maps the record's state onto them.
 * Calling update swaps in a new record and then calls refresh, which sets the progress label's
 * text, enabled flag and visibility, and the download icon's visibility. The progress and download
 * views are public fields that the caller must assign before refresh runs with a non-null record.
 */
package com.welmerex.kcool.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.Date;

public class DownHolder {
	public DownloadInfo downloadInfo;
	public RelativeLayout downloadLayout;
	public ImageView imgtype;
	public TextView affixname;
	public TextView progress;
	public ImageView download;

	public DownHolder(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	public void update(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
		refresh();
	}

	public void refresh() {
		// A null record leaves the views as they are.
		if (downloadInfo != null) {
			switch (downloadInfo.getState()) {
			case WAITING:
				progress.setEnabled(false);
				download.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
				progress.setText(MyApplication.myApp.getResources().getString(
						R.string.waiting));
				break;
			case STARTED:
				progress.setEnabled(false);
				download.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
				progress.setText("0%");
				// STARTED stamps the record's creation time with the current clock, and the
				// LOADING branch below then replaces the 0% text once the file length is known.
				downloadInfo.setCreateTime(new Date().getTime());
				// fall through to show the current progress
			case LOADING:
				progress.setEnabled(false);
				download.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
				// A length of zero or less leaves the previous text in place and avoids a division
				// by zero; 512 of 2048 bytes shows 25%.
				if (downloadInfo.getFileLength() > 0) {
					progress.setText((downloadInfo.getProgress() * 100 / downloadInfo
							.getFileLength()) + "%");
				}
				break;
			case FAILURE:
				// FAILURE and CANCELLED are the only states that leave the label enabled.
				progress.setEnabled(true);
				download.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
				progress.setText(MyApplication.myApp.getResources().getString(
						R.string.download_fail));
				break;
			case CANCELLED:
				progress.setEnabled(true);
				download.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
				progress.setText(MyApplication.myApp.getResources().getString(
						R.string.download_resume));
				break;
			case SUCCESS:
				progress.setEnabled(false);
				// When a finished download's saved file is no longer found, the download icon is
				// shown instead of the label.
				if (ActivityUtil.fileExists(downloadInfo.getFileSavePath())) {
					download.setVisibility(View.INVISIBLE);
					progress.setVisibility(View.VISIBLE);
					progress.setText(MyApplication.myApp.getResources()
							.getString(R.string.file_open));
				} else {
					download.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				}
			}

		}
	}

}
