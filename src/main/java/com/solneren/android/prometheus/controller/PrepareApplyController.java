/*
 * Runs the checks and fetches that come before the buy page opens. It requires a logged-in user, a
 * bank card and a trade password, and alerts on the first one missing. Then it loads the product
 * detail and asks for an unpaid purchase. Finally it shows the buy page, with or without that
 * pending order, or a sold-out alert. productData and protocolList are kept between these
 * asynchronous steps, so onProductDetail and getUnpayBuyResp depend on toGetProductDetail having
 * run first.
 */
package com.solneren.android.prometheus.controller;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.controller.http.GetProductDetailTask;
import com.solneren.android.prometheus.controller.http.GetUnpayBuyTask;
import com.solneren.android.prometheus.core.BaseController;
import com.solneren.android.prometheus.core.screen.MessageBoxListener;
import com.solneren.android.prometheus.data.ProductDetailData;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.ProtocolItem;

import java.util.List;

public class PrepareApplyController extends BaseController {

	private ProductDetailData productData;
	private List<ProtocolItem> protocolList;

	@Override
	public void dispose() {

	}

	public void toGetProductDetail(String productType, String versions, String assertType,
			List<ProtocolItem> protocols) {
		final UserData user = AppContext.getDataManager().user();
		if (!user.isOnline()) {
			AppContext.getViewManager().alert("你还没有登录", new MessageBoxListener() {
				@Override
				public void onClosed(int btnIndex) {
					AppContext.getControllerManager().onSelect(1);
				}
			});
		} else if (user.getBankCards().size() == 0) {
			// Only the missing-card branch pops the current view before its alert.
			AppContext.getViewManager().popToRight();
			AppContext.getViewManager().alert("你还没有实名认证", new MessageBoxListener() {
				@Override
				public void onClosed(int btnIndex) {
					AppContext.getViewManager().bindIdCard().show(1);
				}
			});
		} else if (!user.isHasExPassword()) {
			AppContext.getViewManager().alert("你还没有设置交易密码", new MessageBoxListener() {
				@Override
				public void onClosed(int btnIndex) {
					AppContext.getViewManager().setDealPwd().show();
				}
			});
		} else {
			// The protocols are stored before the request is sent, so getUnpayBuyResp can pass the
			// same list to the buy page.
			this.protocolList = protocols;
			new GetProductDetailTask(productType, versions, assertType).submit();
		}

	}

	public void onProductDetail(ProductDetailData data) {
		this.productData = data;
		toGetUnpayBuy(productData.getCrmCode());
	}

	public void toGetUnpayBuy(String crmCode) {
		new GetUnpayBuyTask(crmCode).submit();
	}

	public void getUnpayBuyResp(int status, String respDesc, String exApplyId, String exMoney, String exBankId) {
		// Status 0 opens the buy page with the returned apply id, bank and amount. Any other
		// status falls back to the available-amount check below.
		if (status == 0) {
			AppContext.getViewManager().applyBuy()
					.showWithUnpay(productData, exApplyId, exBankId, exMoney, protocolList);
		} else {
			// With an available amount of 0 or less, the product is reported sold out and the page
			// stays open.
			if (productData.getAbleUseAmt() > 0) {
				AppContext.getViewManager().applyBuy().show(productData, protocolList);
			} else {
				showSaleOver(false);
			}
		}
	}

	public void showSaleOver(boolean closePage) {
		// When closePage is true, the view is popped only after the user dismisses the alert.
		if (closePage) {
			AppContext.getViewManager().alert("该产品已售罄", new MessageBoxListener() {

				@Override
				public void onClosed(int index) {
					AppContext.getViewManager().popToRight();
				}
			});
		} else {
			AppContext.getViewManager().alert("该产品已售罄");
		}

	}

}
