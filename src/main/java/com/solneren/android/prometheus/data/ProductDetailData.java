/*
 * Serializable holder for one product's detail fields, set and read only through getters and
 * setters, with no logic beyond toString. Rates, amounts and the term use boxed Double and Long,
 * so they stay null until set. countPerson, startAmt and ableUseAmt are primitives that default to
 * zero. productList lets one instance carry nested instances of the same type. protocolMap starts
 * as an empty HashMap rather than null.
 */
package com.solneren.android.prometheus.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 产品详情
 */
public class ProductDetailData implements Serializable{
	/**
	 * Fixed serial version: changing it makes streams written with the old value fail to
	 * deserialize with InvalidClassException, so change it only when breaking compatibility is
	 * intended.
	 */
	private static final long serialVersionUID = 1L;
	//产品名称
	private String name;
	//类别
	private String categories;
	//协议版本
	private String agreementVer;
	//购买类型
	private String productType;
	//产品收益率
	private Double yield;
	//风险补贴预计年化收益 月化不用显示 如是天化则传周化 以年化分享
	private Double yearIrr;
	//产品期限
	private Long deadlineMonth;
	//期限类型
	private String dateType;
	//状态
	private String status;
	//预期收益
	private Double amt;
	//预计实际年化收益率
	private Double actualAmt;
	//支付方式  余额宝 银行卡等
	private String usePlatform;
	//标的C码
	private String crmCode;
	/**
	 * Nested details of the same type; unlike protocolMap it has no initial value and stays null
	 * until setProductList is called.
	 */
	private List<ProductDetailData> productList;
	//3. 发行机构 / 产品成本 / 产品基础资产类型
	private String features;
	//4. 产品期限 / 预计启动时间 / 投资范围
	private String term;
	/**
	 * Kept as free text; nothing in this class parses it as a number.
	 */
	private String productCost;
	/**
	 * Stored as a plain String; no date parsing or format check happens here.
	 */
	private String startDate;
	//担保人
	private String sponsors;
	//付息方式
	private String paymentMethods;
	//退出渠道
	private String closingPhase;
	//投资范围
	private String investRange;
	//已参与人
	private int countPerson;
	//起投点
	private int startAmt;
	//launchTime
	private String collectEdnDate;
	//风险揭示书模版
	private String windRemind;
	//支付限额
	private long ableUseAmt;
	private String purchaseDtl;
	private String feeRate;
	/**
	 * Held as a String, so any flag meaning depends on whoever sets and compares it; nothing here
	 * converts it to a boolean.
	 */
	private String isOver;
	//点击出现的协议弹出框
	private Map<String, String> protocolMap = new HashMap<String, String>();//key是顶部名称 value是链接名称

	public String getIsOver()
	{
		return isOver;
	}

	public void setIsOver(String isOver)
	{
		this.isOver = isOver;
	}

	public String getFeeRate()
	{
		return feeRate;
	}

	public void setFeeRate(String feeRate)
	{
		this.feeRate = feeRate;
	}

	public String getPurchaseDtl()
	{
		return purchaseDtl;
	}

	public void setPurchaseDtl(String purchaseDtl)
	{
		this.purchaseDtl = purchaseDtl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAgreementVer() {
		return agreementVer;
	}

	public void setAgreementVer(String agreementVer) {
		this.agreementVer = agreementVer;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	/**
	 * Returns the boxed value, which is null until set; unboxing it into a double without a null
	 * check throws NullPointerException.
	 */
	public Double getYield() {
		return yield;
	}

	public void setYield(Double yield) {
		this.yield = yield;
	}

	public Double getYearIrr() {
		return yearIrr;
	}

	public void setYearIrr(Double yearIrr) {
		this.yearIrr = yearIrr;
	}

	/**
	 * Boxed like yield, so it is null when unset and unboxing it into a long would throw.
	 */
	public Long getDeadlineMonth() {
		return deadlineMonth;
	}

	public void setDeadlineMonth(Long deadlineMonth) {
		this.deadlineMonth = deadlineMonth;
	}

	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Double getAmt() {
		return amt;
	}

	public void setAmt(Double amt) {
		this.amt = amt;
	}

	public Double getActualAmt() {
		return actualAmt;
	}

	public void setActualAmt(Double actualAmt) {
		this.actualAmt = actualAmt;
	}

	public String getUsePlatform() {
		return usePlatform;
	}

	public void setUsePlatform(String usePlatform) {
		this.usePlatform = usePlatform;
	}

	/**
	 * Returns the field as is, possibly null, and does no lazy creation.
	 */
	public List<ProductDetailData> getProductList() {
		return productList;
	}

	public void setProductList(List<ProductDetailData> productList) {
		this.productList = productList;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getCrmCode() {
		return crmCode;
	}

	public void setCrmCode(String crmCode) {
		this.crmCode = crmCode;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getProductCost() {
		return productCost;
	}

	public void setProductCost(String productCost) {
		this.productCost = productCost;
	}

	public String getSponsors() {
		return sponsors;
	}

	public void setSponsors(String sponsors) {
		this.sponsors = sponsors;
	}

	public String getPaymentMethods() {
		return paymentMethods;
	}

	public void setPaymentMethods(String paymentMethods) {
		this.paymentMethods = paymentMethods;
	}

	public String getClosingPhase() {
		return closingPhase;
	}

	public void setClosingPhase(String closingPhase) {
		this.closingPhase = closingPhase;
	}

	public String getInvestRange() {
		return investRange;
	}

	public void setInvestRange(String investRange) {
		this.investRange = investRange;
	}

	/**
	 * Primitive field, so an unset value reads as 0 rather than null.
	 */
	public int getCountPerson() {
		return countPerson;
	}

	public void setCountPerson(int countPerson) {
		this.countPerson = countPerson;
	}

	public int getStartAmt() {
		return startAmt;
	}

	public void setStartAmt(int startAmt) {
		this.startAmt = startAmt;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	public String getCollectEdnDate() {
		return collectEdnDate;
	}

	public void setCollectEdnDate(String collectEdnDate) {
		this.collectEdnDate = collectEdnDate;
	}

	public String getWindRemind() {
		return windRemind;
	}

	public void setWindRemind(String windRemind) {
		this.windRemind = windRemind;
	}

	/**
	 * A long, so it holds values beyond int range; it defaults to 0 when never set.
	 */
	public long getAbleUseAmt() {
		return ableUseAmt;
	}

	public void setAbleUseAmt(long ableUseAmt) {
		this.ableUseAmt = ableUseAmt;
	}

	/**
	 * Returns the live map, so entries put by a caller change this object's state and appear in
	 * toString.
	 */
	public Map<String, String> getProtocolMap() {
		return protocolMap;
	}

	/**
	 * Replaces the map reference without copying; passing null makes getProtocolMap return null
	 * and toString print "null" for it.
	 */
	public void setProtocolMap(Map<String, String> protocolMap) {
		this.protocolMap = protocolMap;
	}

	@Override
	public String toString()
	{
		// Lists every field. productList is printed through List.toString, which calls each nested
		// item's toString in turn, so output grows with the nesting depth.
		return "ProductDetailData [name=" + name + ", categories=" + categories + ", agreementVer=" + agreementVer + ", productType=" + productType + ", yield="
				+ yield + ", yearIrr=" + yearIrr + ", deadlineMonth=" + deadlineMonth + ", dateType=" + dateType + ", status=" + status + ", amt=" + amt + ", actualAmt="
				+ actualAmt + ", usePlatform=" + usePlatform + ", crmCode=" + crmCode + ", productList=" + productList + ", features=" + features + ", term=" + term
				+ ", productCost=" + productCost + ", startDate=" + startDate + ", sponsors=" + sponsors + ", paymentMethods=" + paymentMethods + ", closingPhase="
				+ closingPhase + ", investRange=" + investRange + ", countPerson=" + countPerson + ", startAmt=" + startAmt + ", collectEdnDate="
				+ collectEdnDate + ", windRemind=" + windRemind + ", ableUseAmt=" + ableUseAmt + ", purchaseDtl=" + purchaseDtl + ", feeRate=" + feeRate + ", isOver="
				+ isOver + ", protocolMap=" + protocolMap + "]";
	}

}
