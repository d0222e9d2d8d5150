/*
 * Owns a refund popup. show(String) parses one asset's JSON into the id, ticket counts and rates
 * that ReturnTicketPopUI reads when it builds its layout, then opens the popup. The UI sends the
 * chosen count back through goCancelTicket, which forwards it with the stored id to the
 * return-ticket controller. cancelTicketResp then reports the result.
 */
package com.solneren.android.prometheus.view.popup;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.core.BaseView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退票
 */
public class ReturnTicketPopView extends BaseView<ReturnTicketPopUI> {
	private String json;   //传过来的资产信息
	private int id;    //投资id
	private int cancelSize; //可退票张数
	private int totalSize;  //总票数
	private double yearIrr;  //年收益
	private double cancelPayRate; //退票收益
	
	@Override
	protected void doUICreated() {

	}

	@Override
	protected void doRemoved() {
		// Resets the count field whenever the popup is removed.
		getDisplay().clean();
	}

	@Override
	protected void doRestore() {

	}

	@Override
	protected ReturnTicketPopUI doInit() {
		return new ReturnTicketPopUI();
	}

	@Override
	protected void doAdded() {

	}

	@Override
	public void show() {
		AppContext.getViewManager().popup(this);
	}

	@Override
	public void close() {
		AppContext.getViewManager().closePopup();
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	protected void doCached() {
	}

	@Override
	public void dispose() {
	}

	@Override
	protected void doRefresh() {		
	}

	@Override
	protected void doAddViewAnimEnd() {
	}

	
	public void show(String json){
		this.json=json;
			try {
				JSONObject jsonObj=new JSONObject(this.json);
				id=Integer.parseInt(jsonObj.getString("tid"));
				totalSize=jsonObj.getInt("buySize");
				cancelSize=jsonObj.getInt("cancelSize");
				// Locale.US forces a dot as the decimal separator so the formatted text parses
				// back; the pattern "###.00" rounds to two decimals.
				DecimalFormat df=new DecimalFormat("###.00", DecimalFormatSymbols.getInstance(Locale.US));
				// cancelPay is trimmed and multiplied by 100 before rounding, e.g. " 0.0525 "
				// becomes 5.25.
				cancelPayRate=Double.parseDouble(df.format(Double.parseDouble(jsonObj.getString("cancelPay").trim())*100));
				// The percent sign is stripped and the number is kept as it is, e.g. "8.5%"
				// becomes 8.5.
				yearIrr=Double.parseDouble(df.format(Double.parseDouble(jsonObj.getString("yearIrr").replace("%", ""))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.v("debug", "yearIrr:"+yearIrr);
			AppLog.v("cancelPayRate", "cancelPayRate:"+cancelPayRate);
			this.show();
	}
	
	/*
	 * 退票张数
	 */
	public void goCancelTicket(int size){
		AppContext.getControllerManager().returnTicket().toCancelTicket(id,size);
	}
	
	
	/*
	 * 退票成功或者失败
	 */
	public void cancelTicketResp(int status,String respDesc){
		// Status 0 means success: it alerts, closes this popup and pops the view stack. Any other
		// status just shows respDesc.
		if(0 == status){
			AppContext.getViewManager().alert("退票成功");
			this.close();
			AppContext.getViewManager().popAllToRight();
		}else{
			AppContext.getViewManager().alert(respDesc);	
		}
			
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCancelSize() {
		return cancelSize;
	}

	public void setCancelSize(int cancelSize) {
		this.cancelSize = cancelSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public Double getYearIrr() {
		return yearIrr;
	}

	public void setYearIrr(Double yearIrr) {
		this.yearIrr = yearIrr;
	}

	public Double getCancelPayRate() {
		return cancelPayRate;
	}

	public void setCancelPayRate(Double cancelPayRate) {
		this.cancelPayRate = cancelPayRate;
	}
	
	
}
