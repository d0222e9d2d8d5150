package com.solneren.android.prometheus.core;

/**
 * 控制器管理者, 参与控制转发、协调、逻辑业务
 * 
 */
public abstract class BaseControllerManager extends MVCManager {
}
