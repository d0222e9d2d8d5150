/*
 * Takes the protocol key with an execute that does nothing, so that note is accepted but has no
 * effect.
 */
package com.solneren.android.prometheus.controller.notification;

import android.os.Bundle;

public class Protocol extends BaseNotificationHandler {

	public static final String KEY = "protocol";

	public Protocol() {
		super(KEY);
	}

	@Override
	public void execute(Bundle bundle) {
	}
}
