/*
 * Callbacks SQLiteDB invokes after its database is created, upgraded or opened.
 */
package com.garnoro.android.common.db;

public interface SQLiteListener {
    /** 创建 */
	public void onCreated();
    
    /** 更新 */
	public void onUpdate();
    
    /** 打开 */
	public void onOpen();
}
