/*
 * Each onDraw lays out the frame from the view size, paints the mask and draws the scan line one
 * step further down. It then schedules a redraw of the frame area 20 ms later, so the animation
 * keeps itself going. drawViewfinder asks for a full redraw.
 */
package com.solneren.android.prometheus.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solneren.android.prometheus.R;

/**
 * Darkens the preview around a centred square frame and moves a scan line down through it.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    private static final int LINE_STEP = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private int lineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Five eighths of the shorter side: a 1080×1920 view gives side 675, left 202 and top 622.
        int side = Math.min(width, height) * 5 / 8;
        // Size is 0 before layout. Returning here also keeps the modulo below from dividing by
        // zero.
        if (side <= 0) {
            return;
        }
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;

        // 框外的遮罩
        paint.setColor(maskColor);
        // Four bands, above, left, right and below the frame, that meet without overlapping.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);

        // 扫描线
        lineOffset = (lineOffset + LINE_STEP) % side;
        paint.setColor(Color.GREEN);
        // 3 px tall, inset 4 px from each side of the frame.
        canvas.drawRect(left + 4, top + lineOffset, right - 4, top + lineOffset + 3, paint);

        // Only the frame area is invalidated, since the mask does not change.
        postInvalidateDelayed(ANIMATION_DELAY, left, top, right, bottom);
    }

    public void drawViewfinder() {
        invalidate();
    }
}
