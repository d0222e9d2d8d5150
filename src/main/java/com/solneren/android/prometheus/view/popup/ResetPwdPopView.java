/*
 * Wraps a ResetPwdPopUI in a popup. Once the UI exists, its display is stretched to the full
 * screen height. The popup opens through the view manager's popup slot and closes by closing the
 * current popup. toShowResetPayPwd passes control on to the view that mustResetPayPwd() returns.
 */
package com.solneren.android.prometheus.view.popup;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

public class ResetPwdPopView extends BaseView<ResetPwdPopUI> {

	@Override
	protected void doUICreated() {
		getDisplay().setHeight(AppContext.getViewManager().getScreenHeight());
	}

	@Override
	protected void doRemoved() {
	}

	@Override
	protected void doRestore() {
	}

	@Override
	protected ResetPwdPopUI doInit() {
		return new ResetPwdPopUI();
	}

	@Override
	protected void doAdded() {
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
	protected void doCached() {
	}

	@Override
	public void dispose() {
	}

	/**
	 * Delegates entirely to the view manager, and reads or changes nothing in this popup's state.
	 */
	public void toShowResetPayPwd(){
		AppContext.getViewManager().mustResetPayPwd().show();
	}

	@Override
	protected void doRefresh() {	
	}

	@Override
	protected void doAddViewAnimEnd() {
	}

}
