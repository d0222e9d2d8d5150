/*
 * Owns the password-reset screen: it holds the username to prefill, slides the screen in from the
 * right, and forwards the form's reset and code requests to the login controller.
 */
package com.solneren.android.prometheus.view.forget;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

public class ForgetView extends BaseView<ForgetUI> {
	/**
	 * Defaults to empty rather than null because ForgetUI reads its length while building the
	 * form.
	 */
	public String username = "";
	
	
	

	@Override
	protected void doUICreated() {
		// Copies the username given to show into the phone field once the form exists.
		getDisplay().setPhone(username);
	}

	@Override
	protected ForgetUI doInit() {
		return new ForgetUI();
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
		getDisplay().clean();
	}

	@Override
	protected void doRefresh() {

	}

	@Override
	public void show() {
		AppContext.getViewManager().pushFromRight(this);
	}

	public void show(String username) {
		this.username = username;
		show();
	}

	@Override
	public void close() {
		AppContext.getViewManager().popToRight();
	}

	@Override
	public String getTitle() {
		return "忘记密码";
	}

	@Override
	public void dispose() {
	}
	
	public void startTime() {
		getDisplay().startTime();
	}
	
	public void toForget(String validateCode, String password, String mobile){
		AppContext.getControllerManager().login().toForget(validateCode, password, mobile);
	}
	
	public void toGetValidateCode(String imgCode, String mobile){
		// Passes this view along with the image code and number; startTime and UIStartTime both
		// start the form's countdown.
		AppContext.getControllerManager().login().toGetValidateCode(imgCode, mobile, "1", this);
	}
	
	public void UIStartTime(){
		getDisplay().startTime();
	}

	@Override
	protected void doAddViewAnimEnd() {
		
	}
}
