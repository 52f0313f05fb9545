/*
 * Static helpers that turn annotation values to and from the space-separated strings used in XML
 * attributes: colors as "R G B", line styles as names, points and positions as float pairs, and
 * dates in a fixed pattern. Every numeric parser splits its input on runs of whitespace before
 * parsing each token.
 */
package com.galvovex.apabikit.def;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Converter {
	private static final String LINESTYLE_DASH = "Dash";
	private static final String LINESTYLE_DOT = "Dot";
	private static final String LINESTYLE_DOTDASH = "DotDash";
	private static final String LINESTYLE_SOLID = "Solid";
	/**
	 * '@' marks where a literal T goes; dateToString and stringToDate swap it, so the text reads
	 * yyyy-MM-ddTHH:mm:ss.
	 */
	private static DateFormat mDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd@HH:mm:ss");
	/**
	 * Name-to-number map for line styles, built on the first lookup.
	 */
	private static Map styles = null;

	/**
	 * Drops alpha and prints each channel in decimal, e.g. 0xFF102030 gives "16 32 48".
	 */
	public static String colorToString(int color) {
		return String.format("%d %d %d", new Object[] { Integer
				.valueOf((0xFF0000 & color) >> 16), Integer
				.valueOf((0xFF00 & color) >> 8), Integer
				.valueOf(color & 0xFF) });
	}

	/**
	 * Missing or unrecognized names fall back to 1, solid.
	 */
	public static int convertLineStyle(String text) {
		return convertLineStyle(text, 1);
	}

	public static int convertLineStyle(String text, int defaultStyle) {
		if (text != null) {
			if (styles == null) {
				createLineStyleMapCache();
			}
			Integer is = (Integer) styles.get(text);
			if (is != null)
				defaultStyle = is.intValue();
		}
		return defaultStyle;
	}

	/**
	 * Numbers outside 1 to 4 map to "Solid".
	 */
	public static String convertLineStyle(int lineType) {
		String style = "";
		switch (lineType) {
		case 1:
			style = LINESTYLE_SOLID;
			break;
		case 2:
			style = LINESTYLE_DASH;
			break;
		case 3:
			style = LINESTYLE_DOT;
			break;
		case 4:
			style = LINESTYLE_DOTDASH;
			break;
		default:
			style = LINESTYLE_SOLID;
		}
		return style;
	}

	private static void createLineStyleMapCache() {
		styles = new HashMap();
		styles.put(LINESTYLE_SOLID, Integer.valueOf(1));
		styles.put(LINESTYLE_DASH, Integer.valueOf(2));
		styles.put(LINESTYLE_DOT, Integer.valueOf(3));
		styles.put(LINESTYLE_DOTDASH, Integer.valueOf(4));
	}

	public static String dateToString(Date date) {
		return mDateFormat.format(date).replace('@', 'T');
	}

	public static String lineStyleToString(int style) {
		return convertLineStyle(style);
	}

	/**
	 * The last point is written without a trailing space, e.g. (1,2),(3,4) gives "1.0 2.0 3.0
	 * 4.0".
	 */
	public static String pointsToString(List points) {
		if ((points == null) || (points.size() == 0)) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		int size = points.size();
		int max = size - 1;
		for (int i = 0; i < max; i++) {
			FloatPoint point = (FloatPoint) points.get(i);
			buffer.append(String.valueOf(point.x)).append(" ")
					.append(String.valueOf(point.y)).append(" ");
		}
		FloatPoint point = (FloatPoint) points.get(max);
		buffer.append(String.valueOf(point.x)).append(" ")
				.append(String.valueOf(point.y));
		return buffer.toString();
	}

	/**
	 * Locale.US keeps the decimal point a dot, and %f gives six decimals, e.g. "1.000000
	 * 2.000000".
	 */
	public static String positionToString(Position pos) {
		if (pos != null) {
			return String.format(Locale.US, "%f %f", new Object[] {
					Float.valueOf(pos.x), Float.valueOf(pos.y) });
		}
		return "";
	}

	public static ArrayList<Float> split2Floats(String target) {
		// The positive limit keeps trailing empty tokens, and a leading separator yields an empty
		// first token; Float.parseFloat throws NumberFormatException on these, as on any
		// non-numeric token.
		String[] items = target.split("[\\s]+", 2147483647);
		ArrayList list = new ArrayList();
		for (String item : items) {
			list.add(Float.valueOf(Float.parseFloat(item)));
		}
		return list;
	}

	public static ArrayList<Integer> split2Ints(String target) {
		String[] items = target.split("[\\s]+", 2147483647);
		ArrayList list = new ArrayList();
		for (String item : items) {
			list.add(Integer.valueOf(Integer.parseInt(item)));
		}
		return list;
	}

	/**
	 * Each value is truncated toward zero, so "2.7 -2.7" gives 2 and -2.
	 */
	public static ArrayList<Integer> split2Ints_FloatCompatible(String target) {
		ArrayList floats = split2Floats(target);
		ArrayList ints = new ArrayList();
		for (Iterator<Float> iterator = floats.iterator(); iterator
				.hasNext();) {
			float item = iterator.next().floatValue();
			ints.add(Integer.valueOf((int) item));
		}
		return ints;
	}

	/**
	 * Needs at least three numbers; extra ones are ignored and alpha is forced opaque. So "255 0
	 * 0" gives 0xFFFF0000, while "255 0" returns defaultColor.
	 */
	public static int stringToColor(String text, int defaultColor) {
		ArrayList values = split2Ints_FloatCompatible(text);
		int size = values.size();
		int color = defaultColor;
		if (size >= 3) {
			color = 0xFF000000 | ((Integer) values.get(0)).intValue() << 16
					| ((Integer) values.get(1)).intValue() << 8
					| ((Integer) values.get(2)).intValue();
		}
		return color;
	}

	/**
	 * Every T becomes '@' again before parsing; an unparseable string is logged and null is
	 * returned.
	 */
	public static Date stringToDate(String text) {
		String target = text.replace('T', '@');
		Date date = null;
		try {
			date = mDateFormat.parse(target);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Null, empty or an odd count of numbers gives null; "1 2 3 4" gives points (1,2) and (3,4).
	 */
	public static List<FloatPoint> stringToFloatPoints(String str) {
		if ((str == null) || (str.length() == 0)) {
			return null;
		}

		List list = null;
		ArrayList values = split2Floats(str);
		if ((values.size() & 0x1) == 0) {
			list = new ArrayList();
			int size = values.size();
			for (int i = 0; i < size; i += 2) {
				FloatPoint point = new FloatPoint(
						((Float) values.get(i)).floatValue(),
						((Float) values.get(i + 1)).floatValue());
				list.add(point);
			}
		}
		return list;
	}

	/**
	 * Same pairing as stringToFloatPoints but without the null and empty checks, so null input
	 * throws; an odd count still returns null.
	 */
	public static ArrayList<FloatPoint> stringToPoints(String target) {
		ArrayList pointList = null;
		ArrayList values = split2Floats(target);
		int size = values.size();
		if ((size & 0x1) != 1) {
			pointList = new ArrayList();
			for (int i = 0; i < size; i += 2) {
				FloatPoint point = new FloatPoint(
						((Float) values.get(i)).floatValue(),
						((Float) values.get(i + 1)).floatValue());
				pointList.add(point);
			}
		}
		return pointList;
	}

	/**
	 * Exactly two numbers are required; anything else, including null text, returns null.
	 */
	public static Position stringToPosition(String text) {
		Position pos = null;
		if (text != null) {
			ArrayList values = split2Floats(text);
			if ((values != null) && (values.size() == 2)) {
				pos = new Position(((Float) values.get(0)).floatValue(),
						((Float) values.get(1)).floatValue());
			} else {
				pos = null;
			}
		}
		return pos;
	}
}
