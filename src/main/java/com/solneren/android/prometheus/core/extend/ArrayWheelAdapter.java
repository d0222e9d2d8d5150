/*
 * Exposes a list of strings to WheelView, keeping the list by reference so later changes show
 * through.
 */
package com.solneren.android.prometheus.core.extend;

import java.util.List;

/**
 * Wheel adapter over a list of strings.
 */
public class ArrayWheelAdapter implements WheelAdapter {

	private List<String> items;

	public ArrayWheelAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes give null, which WheelView skips when drawing.
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String item : items) {
			max = Math.max(max, item.length());
		}
		return max;
	}
}
