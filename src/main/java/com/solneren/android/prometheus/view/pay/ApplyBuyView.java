/*
 * Controls the purchase screen and the steps around it, holding the product, its protocol list,
 * the chosen bank card and the apply id that the payment screen needs. The screen opens either
 * fresh through show(data, protocols) or, for an earlier unpaid order, through showWithUnpay,
 * which restores the card and amount and asks the user to pay. applyBuy sends the order to the
 * controller, and applyBuyResp stores the new apply id and asks for confirmation; onClosed then
 * opens payment with that id or closes the screen. When the screen comes back into view it takes
 * up any card chosen in the card list, and it opens payment once if isNeedShowPay is set.
 */
package com.solneren.android.prometheus.view.pay;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.core.screen.MessageBoxListener;
import com.solneren.android.prometheus.data.ProductDetailData;
import com.solneren.android.prometheus.data.item.BankCardItem;
import com.solneren.android.prometheus.data.item.ProtocolItem;

import java.util.List;

public class ApplyBuyView extends BaseView<ApplyBuyUI> implements MessageBoxListener{

	private ProductDetailData productData;
	private List<ProtocolItem> protocolList;
	private String applyId;
	private boolean isNeedShowPay;
	/** 当前银行卡*/
	private BankCardItem bankItem;
	
	private boolean hasUnpay;
	private String amount;
	
	@Override
	protected ApplyBuyUI doInit() {
		return new ApplyBuyUI();
	}

	@Override
	protected void doUICreated() {
		// Only the unpaid path pre-fills the UI; a fresh purchase starts empty.
		if(hasUnpay) {
			getDisplay().setBuyData(bankItem,amount,productData.getName());
		}
	}

	@Override
	protected void doAdded() {	
	}

	@Override
	protected void doCached() {
		
	}

	@Override
	protected void doRestore() {
		// A card chosen in the card list replaces the current one; if none was chosen, the current
		// card is kept.
		BankCardItem chosen=AppContext.getViewManager().bankList().getChoose();
		if(chosen!=null){
			bankItem=chosen;
			getDisplay().setBank(bankItem);
		}				
		if(isNeedShowPay){
			AppContext.getViewManager().pay().show();
			// The flag is cleared after use, so each time it is set, payment opens once.
			isNeedShowPay=false;
		}	
	}

	@Override
	protected void doRemoved() {
		// Leaving the screen resets its inputs for the next product.
		getDisplay().cleanText();
	}

	@Override
	protected void doRefresh() {
		
	}

	@Override
	public void show() {
		AppContext.getViewManager().pushFromRight(this);
	}

	@Override
	public void close() {
		AppContext.getViewManager().popToRight();
	}

	@Override
	public String getTitle() {
		return "购买";
	}

	@Override
	public void dispose() {
	}

	public List<ProtocolItem> getProtocolList() {
		return protocolList;
	}

	public void setProtocolList(List<ProtocolItem> protocolList) {
		this.protocolList = protocolList;
	}

	public void show(ProductDetailData data,List<ProtocolItem> protocolList) {
		hasUnpay=false;
		productData = data;
		this.protocolList = protocolList;
		show();
	}
	
	public void showWithUnpay(ProductDetailData data,String applyId,String bankId,String amount,List<ProtocolItem> protocolList) {
		hasUnpay=true;
		productData = data;
		this.applyId=applyId;
		this.protocolList = protocolList;
		this.amount=amount;
		List<BankCardItem> bankCards=AppContext.getDataManager().user().getBankCards();
		// Looks for the card whose id equals bankId parsed as a long; if none matches, bankItem
		// keeps its earlier value.
		for(BankCardItem item:bankCards){
			if(item.getId()==Long.parseLong(bankId)){
				bankItem=item;
				break;
			}
		}
		show();
		// The answer to this prompt arrives in onClosed, which pays with the applyId stored above.
		AppContext.getViewManager().confirm("提示", "您有一笔未完成支付的申购，请先去支付", "确定", "取消", this);
	}

	public void setProductData(ProductDetailData data) {
		productData = data;
	}
	
	public ProductDetailData getProductData() {
		return productData;
	}
	
	public void goBankCardListView() {
		AppContext.getViewManager().bankList().showToChoose();
	}
	
	public void applyBuy(String amt, String size) {
		String version = productData.getAgreementVer();
		String productId = productData.getCrmCode();
		// bankItem must already be set, either by showWithUnpay or by doRestore.
		String bankId = Long.toString(bankItem.getId());
		AppContext.getControllerManager().applyBuy().toApplyBuy(version, bankId, productId, amt, size);
	}
	
	public void applyBuyResp(int status,String respDesc,String applyId) {
		AppLog.v("debug","申购结果："+status+respDesc);
		if(status==0) {
			// Stored for onClosed, which passes it to the payment screen.
			this.applyId=applyId;
			AppContext.getViewManager().confirm("提示", "产品订购成功，请在30分钟内完成支付", "确定", "取消", this);
		}else{
			AppContext.getViewManager().alert(respDesc);
		}
	}

	@Override
	protected void doAddViewAnimEnd() {
		
	}

	@Override
	public void onClosed(int result) {
		AppLog.v("aaa", "result--------------"+result);
		// YES opens payment with the stored applyId; any other result closes the screen.
		if(result==YES){
			AppContext.getViewManager().pay().show(applyId,productData.getName());
		}else{
			close();
		}
	}
	public void toShowProtocols(String title,String url) {
		// Opens the protocol page with an empty JSON object as the extra argument.
		AppContext.getViewManager().newHtmlSubPage().show(url,title,"{}");
	}

	public boolean isNeedShowPay() {
		return isNeedShowPay;
	}

	public void setNeedShowPay(boolean isNeedShowPay) {
		this.isNeedShowPay = isNeedShowPay;
	}
}
