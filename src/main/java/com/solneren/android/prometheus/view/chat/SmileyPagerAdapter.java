/*
 * The constructor builds every page's grid once from the smiley name array, and the ViewPager is
 * then served those same page views, added and removed as it scrolls. Each grid gets its own
 * SmileyAdapter over an icon id array that ends with the delete key. Its click listener forwards
 * to the chat view.
 */
package com.solneren.android.prometheus.view.chat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.util.FileUtil;

import java.util.List;

/**
 * Smiley pages for the chat input. Page p shows up to 20 smileys, from smileysidname[20 * p],
 * followed by a delete key. A tap passes the 1-based cell number to ChatView.inputSmiley, which
 * adds the page offset itself (so the delete key is cell 21 on page 0 and cell 11 on page 1).
 */
public class SmileyPagerAdapter extends PagerAdapter {

	/**
	 * Smileys per page. The delete key is an extra cell, so a full page has 21 cells.
	 */
	private static final int PAGE_SIZE = 20;

	private List<View> pages;

	public SmileyPagerAdapter(List<View> pages, Context context) {
		this.pages = pages;
		String[] names = context.getResources().getStringArray(R.array.smileysidname);
		for (int i = 0; i < pages.size(); i++) {
			GridView grid = (GridView) pages.get(i).findViewById(R.id.gridview);
			int first = i * PAGE_SIZE;
			// Clamped so the last page holds the remainder. With 45 names, page 2 starts at 40 and
			// gets 5 smileys plus delete; a page 3 would show only the delete key.
			int size = Math.max(0, Math.min(PAGE_SIZE, names.length - first));
			int[] icons = new int[size + 1];
			for (int j = 0; j < size; j++) {
				// Each name becomes a drawable id through FileUtil.getResourceId.
				icons[j] = FileUtil.getResourceId(names[first + j]);
			}
			// 最后一格是删除键
			icons[size] = R.drawable.bq_0xx;
			grid.setAdapter(new SmileyAdapter(context, icons));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position is 0-based, hence the +1; the listener passes no page number.
					AppContext.getViewManager().chat().inputSmiley(position + 1);
				}
			});
		}
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity is the test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are built once and reused. destroyItem detaches each one, so it has no parent when
		// it is added again.
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private static class SmileyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int[] icons;

		SmileyAdapter(Context context, int[] icons) {
			this.inflater = LayoutInflater.from(context);
			this.icons = icons;
		}

		@Override
		public int getCount() {
			return icons.length;
		}

		@Override
		public Object getItem(int position) {
			return icons[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, and only their image is set again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.smileyview_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.imgview)).setImageResource(icons[position]);
			return convertView;
		}
	}
}
