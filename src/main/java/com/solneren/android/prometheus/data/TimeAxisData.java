/*
 * Serializable holder for one time-axis entry. It keeps title, content, a direction value, a show
 * flag, year, day and time strings, and a list of child entries of the same type. Only
 * getTimeAxisDataList does more than get or set: it creates an empty LinkedList on first access,
 * so callers can add children without a null check.
 */
package com.solneren.android.prometheus.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description 协议详情界面时间轴
 */
public class TimeAxisData implements Serializable{
	/**
	 * Fixed serial version; keep it unchanged so earlier serialized instances still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	//时间轴名称
	private String timeAxisTitle;
	//时间轴内容
	private String timeAxisContent;
	//排列方向
	private int direction;
	//是否显示时间轴
	private boolean ifShowClock;
	//年
	private String year;
	//日
	private String day;
	//时间
	private String time;
	private List<TimeAxisData> timeAxisDataList;
	
	public String getTimeAxisTitle() {
		return timeAxisTitle;
	}
	
	public void setTimeAxisTitle(String timeAxisTitle) {
		this.timeAxisTitle = timeAxisTitle;
	}
	
	public String getTimeAxisContent() {
		return timeAxisContent;
	}
	
	public void setTimeAxisContent(String timeAxisContent) {
		this.timeAxisContent = timeAxisContent;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public boolean isIfShowClock() {
		return ifShowClock;
	}

	public void setIfShowClock(boolean ifShowClock) {
		this.ifShowClock = ifShowClock;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The list is created lazily. After setTimeAxisDataList(null), the next call creates a fresh
	 * empty list. The returned list is the live field, so adding to it changes this entry.
	 */
	public List<TimeAxisData> getTimeAxisDataList() {
		if(timeAxisDataList == null)
		{
			this.timeAxisDataList = new LinkedList<TimeAxisData>();
		}
		return timeAxisDataList;
	}

	/**
	 * Stores the given reference without copying, so later changes to the caller's list show
	 * through this object.
	 */
	public void setTimeAxisDataList(List<TimeAxisData> timeAxisDataList) {
		this.timeAxisDataList = timeAxisDataList;
	}

	
}
