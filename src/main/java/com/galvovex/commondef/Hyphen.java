/*
 * Mutable holder for an int hyphenation language code, read and written through a getter and
 * setter.
 */
package com.galvovex.commondef;

/// <summary>
/// 断字语言（0 不断字）
/// </summary>
public class Hyphen {
	private int language;

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}
}
