/*
 * Base for controllers; destroy asks the app's controller manager to release this controller.
 */
package com.solneren.android.prometheus.core;

import com.solneren.android.prometheus.AppContext;

/**
 * 业务性控制器
 *
 */
public abstract class BaseController extends MVCObj {

	protected final void destroy() {
		AppContext.getControllerManager().destroy(this);
	}

}
