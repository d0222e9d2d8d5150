/*
 * Lays the 3×3 grid out in the largest centred square, tracks the finger in path and
 * touchX/touchY, and redraws on every event. Lifting the finger turns path into a digit string and
 * clears the pad before the check runs.
 */
package com.solneren.android.prometheus.view.squarePsw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码: points 0-8 row by row. The finger links points; on release the pattern, as the
 * string of point indices in drawing order (e.g. "0347"), goes to SquarePswView.CheckupPsw, which
 * also rejects patterns shorter than 4 points. Touches are ignored while enable is false
 * (SquarePswUI's lockout after 3 failures).
 */
public class SquaredPassWord extends View {

	/**
	 * Static, so one flag covers every pad in the process.
	 */
	public static boolean enable = true;

	private final Drawable select;
	private final Drawable unselect;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Point indices in the order they were hit, each at most once.
	 */
	private final List<Integer> path = new ArrayList<Integer>();
	private float cell, left, top;
	private float touchX, touchY;
	private boolean drawing;

	public SquaredPassWord(Context context, AttributeSet attrs) {
		super(context, attrs);
		select = getResources().getDrawable(R.drawable.imgpsw_select);
		unselect = getResources().getDrawable(R.drawable.imgpsw_unselect);
		linePaint.setColor(0xFF3CA0E6);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A 600×900 view gives cell 200, left 0 and top 150.
		cell = Math.min(w, h) / 3f;
		left = (w - cell * 3) / 2;
		top = (h - cell * 3) / 2;
		linePaint.setStrokeWidth(cell / 16);
	}

	private float cx(int point) {
		// Point 5 is column 2, so in that example x = 0 + 2.5 × 200 = 500.
		return left + cell * (point % 3 + 0.5f);
	}

	private float cy(int point) {
		// The row is point / 3: point 5 is row 1, so y = 150 + 1.5 × 200 = 450.
		return top + cell * (point / 3 + 0.5f);
	}

	// 手指所在的点, 不在任何点上时为-1
	private int hit(float x, float y) {
		for (int i = 0; i < 9; i++) {
			// The hit radius is cell/3, about 67 px when cell is 200. Centres are a whole cell
			// apart, so no touch matches two points.
			if (Math.hypot(x - cx(i), y - cy(i)) < cell / 3) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enable) {
			// Drops any half-drawn pattern; returning false declines the gesture.
			path.clear();
			drawing = false;
			invalidate();
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.clear();
			drawing = true;
			// the scrolling screen leaves the drawing to the pad
			getParent().requestDisallowInterceptTouchEvent(true);
			// fall through: the first point may be under the finger already
		case MotionEvent.ACTION_MOVE:
			int point = hit(touchX, touchY);
			// A point already in path is skipped. Points the finger passes between two hits are
			// not added.
			if (point >= 0 && !path.contains(point)) {
				path.add(point);
			}
			break;
		case MotionEvent.ACTION_UP:
			StringBuilder code = new StringBuilder();
			for (int p : path) {
				code.append(p);
			}
			path.clear();
			drawing = false;
			invalidate();
			// A touch that hit no point sends nothing.
			if (code.length() > 0) {
				AppContext.getViewManager().squarePsw().CheckupPsw(code.toString());
			}
			// Returns early because invalidate has already been called above.
			return true;
		case MotionEvent.ACTION_CANCEL:
			path.clear();
			drawing = false;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Joins each pair of consecutive points in path.
		for (int i = 1; i < path.size(); i++) {
			canvas.drawLine(cx(path.get(i - 1)), cy(path.get(i - 1)), cx(path.get(i)), cy(path.get(i)), linePaint);
		}
		if (drawing && !path.isEmpty()) {
			int last = path.get(path.size() - 1);
			// While the finger is down, a line also runs from the last point to the finger.
			canvas.drawLine(cx(last), cy(last), touchX, touchY, linePaint);
		}
		// Icons are half a cell wide and drawn after the lines, so they cover the line ends.
		int r = (int) (cell / 4);
		for (int i = 0; i < 9; i++) {
			Drawable d = path.contains(i) ? select : unselect;
			d.setBounds((int) cx(i) - r, (int) cy(i) - r, (int) cx(i) + r, (int) cy(i) + r);
			d.draw(canvas);
		}
	}
}
