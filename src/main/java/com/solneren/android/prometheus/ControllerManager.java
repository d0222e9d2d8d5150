/*
 * Gives typed access to the controllers, each accessor passing its class to the inherited
 * createInstance. AppContext.initialize calls init, which creates the notification controller at
 * once; the others are created on first use. onSelect guards the bottom tabs so that the account
 * page cannot be opened before login.
 */
package com.solneren.android.prometheus;

import com.solneren.android.prometheus.controller.AccountController;
import com.solneren.android.prometheus.controller.ApplyBuyController;
import com.solneren.android.prometheus.controller.ApplyOfflineProductControll;
import com.solneren.android.prometheus.controller.AutoUpdate;
import com.solneren.android.prometheus.controller.ChatController;
import com.solneren.android.prometheus.controller.DBController;
import com.solneren.android.prometheus.controller.GetTimeAxisController;
import com.solneren.android.prometheus.controller.LoginController;
import com.solneren.android.prometheus.controller.MapController;
import com.solneren.android.prometheus.controller.NotificationController;
import com.solneren.android.prometheus.controller.PayController;
import com.solneren.android.prometheus.controller.PrepareApplyController;
import com.solneren.android.prometheus.controller.ReturnTicketController;
import com.solneren.android.prometheus.controller.UploadCrashLogController;
import com.solneren.android.prometheus.core.BaseControllerManager;

/**
 * 控制器管理者, 每个控制器一个实例
 */
public final class ControllerManager extends BaseControllerManager {

	/**
	 * The Stage argument is not used here.
	 */
	@Override
	public void init(Stage stage) {
		// 通知控制器的 Handler 须在主线程创建
		notification();
	}

	/**
	 * 切换底部页签前调用, 未登录时账户页改为弹出登录
	 */
	public boolean onSelect(int tab) {
		// Tab 1 is the account page; when the user is offline, the login view is shown and false
		// cancels the switch, so onSelect(1) returns false before login and onSelect(0) always
		// returns true.
		if (tab == 1 && !AppContext.getDataManager().user().isOnline()) {
			AppContext.getViewManager().login().show();
			return false;
		}
		return true;
	}

	public NotificationController notification() {
		return this.createInstance(NotificationController.class);
	}

	public LoginController login() {
		return this.createInstance(LoginController.class);
	}

	public DBController db() {
		return this.createInstance(DBController.class);
	}

	public ChatController chat() {
		return this.createInstance(ChatController.class);
	}

	public AccountController account() {
		return this.createInstance(AccountController.class);
	}

	public ApplyBuyController applyBuy() {
		return this.createInstance(ApplyBuyController.class);
	}

	public ApplyOfflineProductControll appOfflineProduct() {
		return this.createInstance(ApplyOfflineProductControll.class);
	}

	public MapController map() {
		return this.createInstance(MapController.class);
	}

	public PayController pay() {
		return this.createInstance(PayController.class);
	}

	public PrepareApplyController prepareApply() {
		return this.createInstance(PrepareApplyController.class);
	}

	public ReturnTicketController returnTicket() {
		return this.createInstance(ReturnTicketController.class);
	}

	public GetTimeAxisController getTimeAxis() {
		return this.createInstance(GetTimeAxisController.class);
	}

	public AutoUpdate autoUpdate() {
		// AppContext.initialize starts this controller only on its first run.
		return this.createInstance(AutoUpdate.class);
	}

	public UploadCrashLogController uploadCrashLog() {
		// AppContext.initialize uses this when a crash log from the previous run is found.
		return this.createInstance(UploadCrashLogController.class);
	}
}
