/*
 * Plain mutable holder for one bound card with no logic of its own: each getter returns what its
 * setter stored, with id defaulting to 0 and every other field to null until set.
 */
package com.solneren.android.prometheus.data.item;

/**
 * 用户绑定的银行卡
 */
public class BankCardItem {
	private long id;
	private String bankName;
	private String branchName;
	/**
	 * The card number is kept as text, so leading zeros survive.
	 */
	private String cardNum;
	private String cityId;
	private String proId;
	// 对应的支持银行，可能为null
	private SupportedBankItem source;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public SupportedBankItem getSource() {
		return source;
	}

	public void setSource(SupportedBankItem source) {
		this.source = source;
	}
}
