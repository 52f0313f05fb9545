/*
 * Caches child-view lookups for each list row in a SparseArray kept as the row view's tag, so
 * repeated calls for the same id skip findViewById.
 */
package com.welmerex.kcool.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项子视图缓存（存于convertView的tag；tag已被列表自己的ViewHolder占用时直接查找）
 */
public class ViewHolderUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		Object tag = view.getTag();
		if (tag == null) {
			tag = new SparseArray<View>();
			view.setTag(tag);
		} else if (!(tag instanceof SparseArray)) {
			return (T) view.findViewById(id);
		}
		SparseArray<View> holder = (SparseArray<View>) tag;
		View child = holder.get(id);
		if (child == null) {
			// An id that is not found caches null, so later calls search again.
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
