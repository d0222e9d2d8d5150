package com.solneren.android.prometheus;

import com.solneren.android.prometheus.data.item.NetSite;

import java.util.List;

/**
 * 全局常量, Config.initialize 赋值
 */
public final class Contants {

	// 下载资源的存放目录, 以分隔符结尾
	public static String basePath = "";

	// 营业厅列表, 传给地图页面
	public static List<NetSite> branchList;

	// 屏幕高度(像素)
	public static int displayHeight;
}
