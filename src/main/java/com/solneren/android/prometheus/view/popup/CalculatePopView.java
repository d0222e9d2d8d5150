/*
 * Owns the profit-calculator popup. Callers store a Bundle with setParams, show() opens
 * CalculatePopUI as a popup, and the UI reads that Bundle while it initializes. When the popup is
 * removed, it clears the UI's inputs.
 */
package com.solneren.android.prometheus.view.popup;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

public class CalculatePopView extends BaseView<CalculatePopUI> {

	/**
	 * The UI reads these keys: dead_line_month (long), yield (double) and name (string).
	 */
	public Bundle data;
	
	@Override
	protected void doUICreated() {
	
	}

	@Override
	protected CalculatePopUI doInit() {
		return new CalculatePopUI();
	}

	@Override
	protected void doAdded() {

	}

	@Override
	protected void doCached() {

	}

	@Override
	protected void doRestore() {
	}

	@Override
    protected void doRemoved() {
        // Clearing on removal means a reopened popup starts with empty fields.
        getDisplay().clean();
    }

	@Override
	protected void doRefresh() {

	}

	@Override
	public void show() {
		AppContext.getViewManager().popup(this);
	}

	@Override
	public void close() {
		AppContext.getViewManager().closePopup();
	}

	@Override
	public String getTitle() {
		return null;
	}
	
	@Override
	public void dispose() {

	}

	public void setParams(Bundle data) {
		this.data = data;
	}

	@Override
	protected void doAddViewAnimEnd() {
		
	}

}
