/*
 * Handles the nickname change flow. toChangeNick closes the change-nick view without sending a
 * request when the nickname is unchanged, and otherwise submits a ChangeNickTask. onChangeNick is
 * the success reply: it shows an alert and closes the same view.
 */
package com.solneren.android.prometheus.controller;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.controller.http.ChangeNickTask;
import com.solneren.android.prometheus.core.BaseController;
import com.solneren.android.prometheus.data.UserData;

public class AccountController extends BaseController {
	

	@Override
	public void dispose() {
	}

	/**
	 * 修改昵称按钮触发
	 */
	public void toChangeNick(String nick) {
		UserData user = AppContext.getDataManager().user();
		// The comparison is case-sensitive, and the stored nickname must not be null, or the
		// equals call throws.
		if (user.getNickname().equals(nick)) {
			AppContext.getViewManager().changeNick().close();
		} else {
			// 提交更新
			new ChangeNickTask(nick).submit();
		}
	}
	
	/**
	 * 昵称修改成功回复
	 */
	public void onChangeNick() {
		AppContext.getViewManager().alert("修改成功") ;
		AppContext.getViewManager().changeNick().close() ;
	}

}
