/*
 * One return record, or an outer holder whose list carries all records. Serialization covers the
 * nested list too, since its elements are this same class.
 */
package com.solneren.android.prometheus.data.item;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 退票记录；作为外层时list装所有记录。按服务器时间从新到旧排序
 */
public class ReturnTicketDataItem implements Serializable, Comparable<ReturnTicketDataItem> {
	private static final long serialVersionUID = 1L;
	private String date;
	private String time;
	private String num;
	// 服务器原始时间 yyyy-MM-dd HH:mm:ss
	private String timeString;
	private LinkedList<ReturnTicketDataItem> list;

	/**
	 * Compares the raw server timestamps as text, reversed, so "… 10:00:00" sorts before "…
	 * 09:00:00". This works because the pattern is fixed-width and zero-padded. Both items need
	 * timeString set.
	 */
	@Override
	public int compareTo(ReturnTicketDataItem another) {
		return another.timeString.compareTo(timeString);
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}

	public LinkedList<ReturnTicketDataItem> getList() {
		return list;
	}

	public void setList(LinkedList<ReturnTicketDataItem> list) {
		this.list = list;
	}
}
