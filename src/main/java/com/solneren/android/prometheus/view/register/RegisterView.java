/*
 * Controller side of the registration screen: show(username) stores the phone number, then pushes
 * the page in from the right. That stored number is put into the tips text when the UI is created
 * and is added to each image-code, SMS-code and register request. startTime passes through to the
 * UI's countdown.
 */
package com.solneren.android.prometheus.view.register;

import android.widget.ImageView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

public class RegisterView extends BaseView<RegisterUI> {

	private String username;
    private boolean isSendCode;

	@Override
	protected void doUICreated() {
		getDisplay().setPhone(username);

	}

	@Override
	protected void doAddViewAnimEnd() {
	}

	@Override
	protected RegisterUI doInit() {
		return new RegisterUI();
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
	}

	@Override
	protected void doRefresh() {
	}

	@Override
	public void show() {
		AppContext.getViewManager().pushFromRight(this);
	}

	/**
	 * Must be used instead of show() when username is needed, since all requests read it.
	 */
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
		return "注册";
	}

	@Override
	public void dispose() {
	}

	public void toRegister(String code, String pas, String nickname) {
		AppContext.getControllerManager().login()
				.toRegister(code, username, nickname, pas);
	}

	public void toGetValidateCode(String imageCode) {
		AppContext
				.getControllerManager()
				.login()
				.toGetValidateCode(imageCode.toUpperCase(), username, "0", this);
	}

	public void toGetImageCode(ImageView codeImage) {
		AppContext.getHttpBitmap(username, codeImage);
	}

	public boolean isSendCode() {
		return isSendCode;
	}

	public void setSendCode(boolean isSendCode) {
		this.isSendCode = isSendCode;
	}

	public void startTime() {
		getDisplay().startTime();
	}
}
