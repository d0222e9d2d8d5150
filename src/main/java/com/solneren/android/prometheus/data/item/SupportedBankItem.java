/*
 * Describes one supported bank: its name, code, detail text, icon name and setup tips, with the
 * single and total limits held as whole ints.
 */
package com.solneren.android.prometheus.data.item;

/**
 * 支持的银行
 */
public class SupportedBankItem {
	private String name;
	private String code;
	private String detail;
	private String iconname;
	private String setuptips;
	// 单笔限额
	private int single;
	// 总限额，非数字时为-1
	private int total;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getIconname() {
		return iconname;
	}

	public void setIconname(String iconname) {
		this.iconname = iconname;
	}

	public String getSetuptips() {
		return setuptips;
	}

	public void setSetuptips(String setuptips) {
		this.setuptips = setuptips;
	}

	public int getSingle() {
		return single;
	}

	public void setSingle(int single) {
		this.single = single;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
