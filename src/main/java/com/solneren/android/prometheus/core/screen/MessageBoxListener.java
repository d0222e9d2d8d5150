/*
 * Callback for MessageBox results; onClosed receives NO or YES.
 */
package com.solneren.android.prometheus.core.screen;

public interface MessageBoxListener {
	final static int NO = 0;
	final static int YES = 1;
	
	void onClosed(int result);
}
