/*
 * Button subclass whose constructors all chain to the three-argument one.
 */
package com.solneren.android.prometheus.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonWidget extends Button {

	public ButtonWidget(Context context) {
		this(context, null);
	}

	public ButtonWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ButtonWidget(Context context, AttributeSet attrs) {
		// Uses the platform button style attribute, so a widget created without a style still
		// looks like a standard Button.
		this(context, attrs, android.R.attr.buttonStyle);
	}

}
