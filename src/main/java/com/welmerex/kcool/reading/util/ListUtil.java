/*
 * Treats a null list the same as an empty one.
 */
package com.welmerex.kcool.reading.util;

import java.util.List;

public class ListUtil {

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
