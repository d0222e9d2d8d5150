/*
 * Tracks the current index plus a pixel offset from that item's centre. Both touch moves and the
 * Scroller feed scrollItems, which turns the offset into index steps and tells listeners through
 * changeItem. When a drag ends slowly or a fling runs out, justify starts a short scroll that
 * brings the offset back to zero. onDraw places each nearby item at its distance from the current
 * index times itemHeight, minus offset.
 */
package com.solneren.android.prometheus.core.extend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.solneren.android.prometheus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: the current item sits in the middle band, its neighbours above and below fade
 * out. Dragging or flinging scrolls the items; when the movement stops the wheel settles on the
 * nearest item. Listeners hear every change of the current item, during scrolling too.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * changeItem iterates over a copy, so a listener may add listeners while it is being notified.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final int itemHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable bg;
	private final Drawable val;

	// 偏离当前项中心的距离, 正数表示向后面的项滚动
	private int offset;
	/**
	 * lastY and lastScrollY hold the finger and Scroller positions already applied; lastScrollY is
	 * reset to 0 before each new Scroller run.
	 */
	private float lastY;
	private int lastScrollY;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int minFling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
				getResources().getDisplayMetrics());
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		textPaint.setColor(0xFF000000);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bg = getResources().getDrawable(R.drawable.wheel_bg);
		val = getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The current index is kept when it still fits; otherwise it moves to the last item
		// without notifying.
		currentItem = Math.max(0, Math.min(currentItem, getCount() - 1));
		scroller.forceFinished(true);
		offset = 0;
		invalidate();
	}

	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		offset = 0;
		// Clamping to count - 1 and then to 0 makes an empty adapter select 0; listeners hear only
		// a real change.
		changeItem(Math.max(0, Math.min(index, getCount() - 1)));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeItem(int item) {
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, item);
			}
		}
	}

	/**
	 * Moves the items by dy pixels, stepping the current item whenever the middle passes half an
	 * item. The first and last items cannot be pulled past the middle.
	 */
	private void scrollItems(int dy) {
		int count = getCount();
		int item = currentItem;
		offset += dy;
		// With itemHeight 96, offset 150 at item 2 passes 48, so the item becomes 3 with offset
		// 54, then item 4 with offset -42; the loops never step past either end of the list.
		while (offset > itemHeight / 2 && item < count - 1) {
			item++;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2 && item > 0) {
			item--;
			offset += itemHeight;
		}
		// At the first item a negative offset, or at the last a positive one, would pull that item
		// past the middle, so the offset is cut to 0 and any fling stops there.
		if (count == 0 || (item <= 0 && offset < 0) || (item >= count - 1 && offset > 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		changeItem(item);
		invalidate();
	}

	// 停在最近的一项上
	private void justify() {
		if (offset != 0) {
			lastScrollY = 0;
			// Scrolls by -offset over 200 ms, so offset 30 becomes a 30-pixel scroll back;
			// lastScrollY is reset because the Scroller starts again from 0.
			scroller.startScroll(0, 0, 0, -offset, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollItems(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				// When a fling or settle ends, justify runs; with offset already 0 it does nothing
				// and the frame loop stops.
				justify();
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is positive when the finger moves up, toward later items; lastY moves only by the
			// whole-pixel part, so fractions carry over to the next move.
			int dy = (int) (lastY - event.getY());
			if (dy != 0) {
				lastY -= dy;
				scrollItems(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollY = 0;
			if (Math.abs(velocity) > minFling) {
				// The velocity is negated so that an upward flick scrolls toward later items, as a
				// drag does; the wide bounds leave stopping at the ends to scrollItems.
				scroller.fling(0, 0, 0, -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int center = h / 2;
		bg.setBounds(0, 0, w, h);
		bg.draw(canvas);
		val.setBounds(0, center - itemHeight / 2, w, center + itemHeight / 2);
		val.draw(canvas);

		int count = getCount();
		// range covers half the height plus one partly visible row, e.g. height 480 with
		// itemHeight 96 gives range 3.
		int range = center / itemHeight + 1;
		float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
		for (int i = -range; i <= range; i++) {
			int index = currentItem + i;
			String text = index >= 0 && index < count ? adapter.getItem(index) : null;
			if (text == null) {
				continue;
			}
			int y = center + i * itemHeight - offset;
			// 离中间越远越淡
			int alpha = 255 - 200 * Math.min(Math.abs(y - center), center) / Math.max(center, 1);
			textPaint.setAlpha(alpha);
			canvas.drawText(text, w / 2f, y + baseline, textPaint);
		}
	}
}
