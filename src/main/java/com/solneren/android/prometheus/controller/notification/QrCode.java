package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

import com.solneren.android.prometheus.AppContext;

public class QrCode extends BaseNotificationHandler {

	/**
	 * Handles the "p_qrcode" notification by opening the QR code view; the bundle is not read.
	 */
	public QrCode() {
		super("p_qrcode");
	}

	@Override
	public void execute(Bundle data) {
		AppContext.getViewManager().qrCode().show();
	}

}
