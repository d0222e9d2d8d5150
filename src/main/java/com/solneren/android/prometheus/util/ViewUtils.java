/*
 * Sets a ListView's height to the sum of all its rows, so the whole list shows at once inside a
 * scrolling parent.
 */
package com.solneren.android.prometheus.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtils {

	/**
	 * 按所有行的高度设置ListView高度（用于嵌在ScrollView中）；noDivider为true时不计分割线
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, boolean noDivider) {
		ListAdapter adapter = listView.getAdapter();
		// With no adapter there is nothing to measure, and the height stays as it was.
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes unspecified width and height, so each row reports its natural
			// height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		if (!noDivider && adapter.getCount() > 1) {
			// n rows have n-1 dividers, so 5 rows add 4 divider heights.
			totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The height is fixed at call time, so call this again after the data changes.
		params.height = totalHeight + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
