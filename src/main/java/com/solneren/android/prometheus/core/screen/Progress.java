/*
 * Loading overlay attached to the Stage root, with a progress bar and a moving marker, both placed
 * by a fraction of the background width. The first show attaches the layout and starts both frame
 * animations; later calls only update the text and position. close stops the animations and
 * detaches the layout.
 */
package com.solneren.android.prometheus.core.screen;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.Stage;

@SuppressLint("InflateParams")
public class Progress {
	private Stage stage;
	private View display;
	private View lu;
	private TextView text;
	private ImageView loading;
	private RelativeLayout progressBg;
	/**
	 * True from the first show until close, so the layout is attached only once.
	 */
	private boolean isRun;

	public Progress(Stage stage) {
		this.stage = stage;
		display = stage.getLayoutInflater().inflate(R.layout.progress_fragment,
				null);
		lu = display.findViewById(R.id.progress_lu);
		text = (TextView) display.findViewById(R.id.progress_text);
		loading = (ImageView) display.findViewById(R.id.progress_in);
		progressBg = (RelativeLayout) display.findViewById(R.id.progress_bg);
	}

	/**
	 * 注意progress的值应该在1.0以下 如果progress在1.0以上，则进度条可能会有不可见问题！
	 * 
	 * @param tip
	 * @param progress
	 */
	public void show(String tip, double progress) {
		if (!isRun) {
			isRun = true;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			stage.getRoot().addView(display, lp);
			AnimationDrawable anim = (AnimationDrawable) lu.getBackground();
			anim.start();
			AnimationDrawable loadingAnim = (AnimationDrawable) loading
					.getDrawable();
			loadingAnim.start();
		}
		text.setText(tip);
		// e.g. a background 600 px wide with progress 0.25 gives w = 150, the bar width and the
		// marker's left margin. Before the background is laid out getWidth returns 0, so w is 0.
		int w = (int) (progressBg.getWidth() * progress);
		// loading进度条
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		loading.setLayoutParams(params);
		// 移动的小车
		LinearLayout.LayoutParams olp = (LinearLayout.LayoutParams) lu
				.getLayoutParams();
		// Only the left margin follows w; the top margin is reset to 0 and the right and bottom
		// margins are kept.
		olp.setMargins(w, 0, olp.rightMargin, olp.bottomMargin);
		lu.setLayoutParams(olp);
	}

	/**
	 * Runs even if show was never called; it stops both animations, resets the flag and detaches
	 * the layout.
	 */
	public void close() {
		AnimationDrawable anim = (AnimationDrawable) lu.getBackground();
		anim.stop();
		AnimationDrawable loadingAnim = (AnimationDrawable) loading
				.getDrawable();
		loadingAnim.stop();
		isRun = false;
		stage.getRoot().removeView(display);
	}
}
