/*
 * Builds the guide pages from the PAGES drawables and serves them through an inline PagerAdapter.
 * onPageSelected updates the dot row and the enter button. The button does one thing: it closes
 * this UI through manager.
 */
package com.solneren.android.prometheus.view.introduct;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

/**
 * First-run guide: three swipeable pictures with page dots. The enter button on the last page
 * closes the guide, and IntroductView then shows the home page.
 */
public class IntroduceUI extends BaseUI<IntroductView> implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * The order here is the page order. The dots and the last-page check both assume three
	 * entries.
	 */
	private static final int[] PAGES = { R.drawable.app_guide00, R.drawable.app_guide01, R.drawable.app_guide02 };

	private View[] dots;
	private View goin;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guideview, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.guidegallert);
		final View[] pages = new View[PAGES.length];
		for (int i = 0; i < PAGES.length; i++) {
			// Inflated with the pager as parent but not attached; instantiateItem attaches them.
			pages[i] = inflater.inflate(R.layout.guidegalleritem, pager, false);
			((ImageView) pages[i].findViewById(R.id.imgview)).setImageResource(PAGES[i]);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(this);
		// Must hold one view for each entry of PAGES, because onPageSelected marks the dots by
		// index.
		dots = new View[] { view.findViewById(R.id.img01), view.findViewById(R.id.img02), view.findViewById(R.id.img03) };
		goin = view.findViewById(R.id.goin);
		goin.setOnClickListener(this);
		// The pager reports only page changes. Calling this once by hand sets the first page's dot
		// and hides the button.
		onPageSelected(0);
		return view;
	}

	@Override
	public void onPageSelected(int index) {
		for (int i = 0; i < dots.length; i++) {
			// Index 1, for example, gives the second dot guide_note_01 and the others
			// guide_note_02.
			dots[i].setBackgroundResource(i == index ? R.drawable.guide_note_01 : R.drawable.guide_note_02);
		}
		// 最后一页才显示"立即体验"
		goin.setVisibility(index == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		// manager comes from BaseUI; close ends the guide.
		manager.close();
	}
}
