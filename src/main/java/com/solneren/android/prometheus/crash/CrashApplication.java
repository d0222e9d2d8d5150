/*
 * Application subclass whose onCreate logs startup, then initialises the CrashHandler singleton
 * with the application context.
 */
package com.solneren.android.prometheus.crash;

import android.app.Application;

import com.solneren.android.prometheus.AppLog;

public class CrashApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.i("CrashApplication", "     onCreate");
		CrashHandler.getInstance().init(getApplicationContext());
	}

}
