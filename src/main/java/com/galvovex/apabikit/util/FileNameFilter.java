package com.galvovex.apabikit.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * 按扩展名和名称片段过滤文件：扩展名相符（不分大小写），且文件名含任一片段
 */
public class FileNameFilter implements FilenameFilter {
	private String ext;
	private ArrayList<String> names;

	public FileNameFilter(String ext, ArrayList<String> names) {
		this.ext = ext;
		this.names = names;
	}

	@Override
	public boolean accept(File dir, String filename) {
		if (!filename.toLowerCase().endsWith("." + ext.toLowerCase()))
			return false;
		for (String name : names) {
			if (filename.contains(name))
				return true;
		}
		return false;
	}
}
