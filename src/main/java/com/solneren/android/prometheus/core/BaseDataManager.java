/*
 * Keeps the Stage given to init and passes it as the Context to a BaseData's clean, save or load,
 * so init must run first.
 */
package com.solneren.android.prometheus.core;

import com.solneren.android.prometheus.Stage;

/**
 * 数据管理者, 提供标准的数据服务
 * 
 */
public abstract class BaseDataManager extends MVCManager {

	private Stage stage;
	
	@Override
	public void init(Stage stage) {
		this.stage = stage;
	}

	public final void clean(BaseData data) {
		data.clean(stage);
	}
	
	public final void save(BaseData data) {
		data.save(stage);
	}
	
	public final void load(BaseData data) {
		data.load(stage);
	}
	
}
