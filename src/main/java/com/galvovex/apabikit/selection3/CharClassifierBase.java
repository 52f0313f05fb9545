package com.galvovex.apabikit.selection3;

/**
 * 字符分类，选词时相邻同类字符连成一个词：0 空白，1 字母数字，2 单独成词的字符（汉字等），3 标点符号
 */
public class CharClassifierBase {

	public int charClass(char ch) {
		if (Character.isWhitespace(ch) || Character.isSpaceChar(ch)) {
			return 0;
		}
		if (Character.isLetterOrDigit(ch)) {
			Character.UnicodeScript script = Character.UnicodeScript.of(ch);
			if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
					|| script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL) {
				return 2;
			}
			return 1;
		}
		return 3;
	}
}
