/*
 * Holds a font's file name and display name, both starting empty, and compares fonts loosely: two
 * fonts are equal when either their trimmed file names or their trimmed names match, ignoring
 * case.
 */
package com.galvovex.apabikit.domain;

public class FontInfo {
	
	String fileName = "";
	
	String name = "";
	
	public FontInfo()
	{
		fileName="";
		name = "";
		state = 0;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private int state;
	
	@Override
	public boolean equals(Object o)
	{
		FontInfo f = (FontInfo)o;
		// Example: a font with file "a.ttf" named "Song" equals one with file " A.TTF" named
		// "Hei", because the file names match.
		return fileName.trim().equalsIgnoreCase(f.fileName.trim())
				|| name.trim().equalsIgnoreCase(f.name.trim());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Font [fontFileName=" + fileName + ", fontName=" + name + ", state=" + state + "]";
	}
}
