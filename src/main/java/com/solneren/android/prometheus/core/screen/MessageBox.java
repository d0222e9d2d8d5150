/*
 * Modal dialog overlay inflated once and reused. alert shows a single bottom button and confirm
 * shows the two-button bar, by attaching and detaching those views inside the container. show
 * attaches the layout to the Stage root only when it is not already showing, so a second call
 * while open just rewrites the texts and the listener. Any button click closes the box and then
 * reports NO for the bottom or left button and YES for the right one.
 */
package com.solneren.android.prometheus.core.screen;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.Stage;

@SuppressLint("InflateParams")
public class MessageBox implements View.OnClickListener {
	private Stage stage;
	/**
	 * True while display is attached to the Stage root.
	 */
	private boolean isRunning;
	private View display;
	private ViewGroup container;
	private TextView title;
	private TextView content;
	private Button left;
	private Button right;
	private Button bottom;
	private View doubleBar;
	private MessageBoxListener listener;

	public MessageBox(Stage stage) {
		this.stage = stage;
		display = stage.getLayoutInflater().inflate(R.layout.alert_fragment, null);
		container = (ViewGroup) display.findViewById(R.id.alert);
		title = (TextView) display.findViewById(R.id.alert_title);
		content = (TextView) display.findViewById(R.id.alert_content);
		left = (Button) display.findViewById(R.id.alert_left_btn);
		left.setOnClickListener(this);
		right = (Button) display.findViewById(R.id.alert_right_btn);
		right.setOnClickListener(this);
		bottom = (Button) display.findViewById(R.id.alert_bottom_btn);
		bottom.setOnClickListener(this);
		doubleBar = display.findViewById(R.id.alert_double_bar);
	}

	/**
	 * Guarded so a repeated call does not add display to the root a second time.
	 */
	private void show() {
		if (!isRunning) {
			isRunning = true;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			stage.getRoot().addView(display, lp);
		}
	}

	public void close() {
		isRunning = false;
		stage.getRoot().removeView(display);
	}

	public void alert(String t, String msg, String btn, MessageBoxListener l) {
		AppLog.v("alert", msg);
		title.setText(t);
		content.setText(msg);
		bottom.setText(btn);
		listener = l;
		// Which of bottom and doubleBar is attached depends on the previous call, so both are
		// checked.
		if (bottom.getParent() == null) {
			container.addView(bottom);
		}

		if (doubleBar.getParent() != null) {
			container.removeView(doubleBar);
		}

		show();
	}

	public void confirm(String t, String msg, String btnYes, String btnNo,
			MessageBoxListener l) {
		AppLog.v("alert", msg);
		title.setText(t);
		content.setText(msg);
		left.setText(btnNo);
		right.setText(btnYes);
		listener = l;
		if (bottom.getParent() != null) {
			container.removeView(bottom);
		}

		if (doubleBar.getParent() == null) {
			container.addView(doubleBar);
		}

		show();
	}

	public boolean getIsRunning() {
		return isRunning;
	}

	@Override
	public void onClick(View v) {
		// Closing first lets the listener open a new box, since isRunning is already false.
		close();
		if (listener != null) {
			// The single alert button counts as NO, as does the left confirm button.
			if (v == bottom || v == left) {
				listener.onClosed(MessageBoxListener.NO);
			} else {
				listener.onClosed(MessageBoxListener.YES);
			}
		}
	}
}
