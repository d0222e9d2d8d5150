/*
 * Base for data containers; subclasses implement clean, save and load against an Android Context.
 */
package com.solneren.android.prometheus.core;

import android.content.Context;

/**
 * 数据容器, 为外接子系统提供标准的数据输出
 * 
 */
public abstract class BaseData extends MVCObj {

	public abstract void clean(Context context);
	
	public abstract void save(Context context);
	
	public abstract void load(Context context);
	
}
