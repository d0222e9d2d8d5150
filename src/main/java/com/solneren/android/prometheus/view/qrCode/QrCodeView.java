/*
 * Screen controller for the QR code page, pushed in from the right with the title 我的二维码 and closed
 * by popping to the right. QrCodeUI calls setUIContent before encoding, and it copies the
 * nickname, username and ID card from the current user data into that UI.
 */
package com.solneren.android.prometheus.view.qrCode;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.UserData;

/**
 * 二维码生成
 * 
 */
public class QrCodeView extends BaseView<QrCodeUI> {

	private String nikename;
	private String moblile;
	private String idCardNum;
	private String identity;
	
	@Override
	protected void doUICreated() {

	}

	public void setUIContent() {
		UserData user=AppContext.getDataManager().user();
		nikename = user.getNickname();
		moblile = user.getUsername();
		idCardNum = user.getIdCard();
		identity = "CUSTOMER";
		// An ID card shorter than 6 characters triggers an alert and closes the screen. Otherwise
		// the payload becomes "CUSTOMER" followed by the ID card number, and the UI receives the
		// name and mobile.
		if (idCardNum.length() < 6) {
			AppContext.getViewManager().alert("请绑定身份证生成二维码!");
			this.close();
		} else {
			getDisplay().setNameAndMoblie(nikename, moblile);
			getDisplay().setContentString(identity, idCardNum);
		}

	}

	@Override
	protected QrCodeUI doInit() {

		return new QrCodeUI();
	}

	@Override
	protected void doAdded() {

	}

	@Override
	public void show() {
		AppContext.getViewManager().pushFromRight(this);
	}

	@Override
	public void close() {
		AppContext.getViewManager().popToRight();
	}

	@Override
	public String getTitle() {
		return "我的二维码";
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
	public void dispose() {

	}

	@Override
	protected void doRefresh() {
	
	}

	@Override
	protected void doAddViewAnimEnd() {
		 
	}

}
