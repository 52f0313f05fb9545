package com.galvovex.apabikit.domain;

import com.galvovex.apabikit.core.ApabiKitManager;
import com.galvovex.apabikit.util.StringEncoder;

import java.util.ArrayList;

/**
 * font settings singleton
 * 
 */
public class FontSettings {
	
	/**
	 * FontSetting instance
	 */
	public static FontSettings instance = null;
	
	/**
	 * Ansi font infos
	 */
	private ArrayList ansiFonts = null;

	/**
	 * GB font that loaded
	 */
	private ArrayList gbFonts = null;

	/**
	 * Load Ansi font or not
	 */
	private boolean ansiLoaded = false;

	/**
	 * Load GB font or not
	 */
	private boolean gbLoaded = false;

	/**
	 * default font
	 */
	private FontInfo defaultAnsiFont = null;

	/**
	 * default GB font
	 */
	private FontInfo defaultGbFont = null;
	
	FontSettings() {
	}

	/**
	 * Lazy singleton. The field is public and the constructor package-private.
	 */
	public static FontSettings getInstance() {
		if (instance == null) {
			instance = new FontSettings();
		}

		return instance;
	}

	/**
	 * Encode the input text and return it; empty for null or empty input
	 * 
	 * @param text
	 * @return
	 */
	public String convertText(String text) {
		// Null and empty both give "" without touching the encoder.
		if (null == text || text.length() == 0) {
			return "";
		}
		return new StringEncoder().encode(text);
	}

	/**
	 * Get the default Ansi font
	 * 
	 * @return
	 */
	public FontInfo getDefaultAnsiFont() {
		// Builds a new FontInfo on every call from the manager's path, so callers may change it
		// freely.
		String fileName = ApabiKitManager.getInstance().getDefaultAnsiFontPath();
		FontInfo info = new FontInfo();
		info.fileName = fileName;
		info.name = "DefaultAnsiFontName";
		return info;
	}

	/**
	 * Get default GB font
	 * 
	 * @return
	 */
	public FontInfo getDefaultGbFont() {
		String fileName = ApabiKitManager.getInstance().getDefaultGbFontPath();
		FontInfo info = new FontInfo();
		info.fileName = fileName;
		info.name = "DefaultGBFontName";
		
		return info;
	}
	
	/**
	 * Returns a blank FontInfo: empty names and state 0.
	 */
	public FontInfo createFontInfo()
	{
		return new FontInfo();
	}
}
