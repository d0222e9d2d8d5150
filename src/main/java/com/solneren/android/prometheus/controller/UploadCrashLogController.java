/*
 * Sends crash log text to the server by submitting an UploadCrashLogTask; nothing here handles the
 * reply.
 */
package com.solneren.android.prometheus.controller;

import com.solneren.android.prometheus.controller.http.UploadCrashLogTask;
import com.solneren.android.prometheus.core.BaseController;

public class UploadCrashLogController extends BaseController {

	@Override
	public void dispose() {

	}

	public void toUploadCrashLog(String crashLog) {
		new UploadCrashLogTask(crashLog).submit();
	}

}
