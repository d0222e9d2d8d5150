/*
 * Holds one offline product row: name, term in days, icon path, yield and a state.
 * OfflineProductAdapter shows the days with a "天" suffix, and any state other than 0 makes it
 * disable and dim the row.
 */
package com.solneren.android.prometheus.data.item;

/**
 * 线下产品
 */
public class OfflineProductItem {
	private String name;
	private int days;
	private String iconPath;
	private double yield;
	// 0 可选
	private int states;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public double getYield() {
		return yield;
	}

	public void setYield(double yield) {
		this.yield = yield;
	}

	public int getStates() {
		return states;
	}

	public void setStates(int states) {
		this.states = states;
	}
}
