/*
 * Gives typed access to the user and settings data through the inherited createInstance;
 * AppContext.initialize loads both on its first run.
 */
package com.solneren.android.prometheus;

import com.solneren.android.prometheus.core.BaseDataManager;
import com.solneren.android.prometheus.data.SettingData;
import com.solneren.android.prometheus.data.UserData;

/**
 * 数据管理者
 */
public final class DataManager extends BaseDataManager {

	// 用户数据
	public UserData user() {
		return this.createInstance(UserData.class);
	}

	// 设置数据
	public SettingData setting() {
		return this.createInstance(SettingData.class);
	}
}
