/*
 * A folder name with its image paths that can pass through a Parcel. writeToParcel and
 * createFromParcel must keep the same field order: filename first, then the path list.
 */
package com.welmerex.kcool.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片文件夹：文件夹名和其中的图片路径
 */
public class FileTraversal implements Parcelable {
	public String filename;
	public List<String> filecontent;

	public FileTraversal() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filename);
		dest.writeStringList(filecontent);
	}

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {
		@Override
		public FileTraversal createFromParcel(Parcel source) {
			FileTraversal ft = new FileTraversal();
			ft.filename = source.readString();
			// The list is created first because readStringList fills an existing list instead of
			// returning one.
			ft.filecontent = new ArrayList<String>();
			source.readStringList(ft.filecontent);
			return ft;
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};
}
