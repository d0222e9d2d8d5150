/*
 * Hosts BindBankCardUI inside the app's view stack and acts as its manager, reading supported
 * banks and cities from settings, sending branch and bind requests to the login controller, and
 * passing branch results back into the UI.
 */
package com.solneren.android.prometheus.view.bindBankCard;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.item.BankCardItem;
import com.solneren.android.prometheus.data.item.CityItem;
import com.solneren.android.prometheus.data.item.SupportedBankItem;

import java.util.List;

public class BindBankCardView extends BaseView<BindBankCardUI> {

	@Override
	protected void doAddViewAnimEnd() {
	}

	@Override
	protected void doUICreated() {
	}

	@Override
	protected BindBankCardUI doInit() {
		return new BindBankCardUI();
	}

	@Override
	protected void doAdded() {
	}

	@Override
	protected void doCached() {
	}

	@Override
	protected void doRestore() {
	}

	@Override
	protected void doRemoved() {
		// Clears the form's inputs and branch suggestions whenever this view leaves the stack.
		getDisplay().clean();
	}

	@Override
	protected void doRefresh() {
	}

	@Override
	public void show() {
		showForBindId(false);
	}

	public void showForBindId(boolean value) {
		// The flag is not used; every show pushes this view in from the right.
		AppContext.getViewManager().pushFromRight(this);
	}

	@Override
	public void close() {
		AppContext.getViewManager().popToRight();
	}

	@Override
	public String getTitle() {
		return "绑定银行卡";
	}

	@Override
	public void dispose() {
	}

	public List<SupportedBankItem> toSupportedBanks() {
		return AppContext.getDataManager().setting().getSupportBankList();
	}

	public List<CityItem> toGetBankBelongCity() {
		return AppContext.getDataManager().setting().getBanksCitys();
	}

	public void toGetBankBranchs(String bankName, String cityId) {
		// Starts the branch lookup for a bank name and city id; the UI clears its old branch text
		// before calling this.
		AppContext.getControllerManager().login().toGetBankBranchs(bankName, cityId);
	}
	
	public void toBindBankCard(BankCardItem item) {
		AppContext.getControllerManager().login().toBindBankCard(item);
	}
	
	public void setOpenBankListData(String[] banks) {
		// The way in for fetched branch names: they replace the UI's openBanks.
		getDisplay().setOpenBankListData(banks);
	}
	
	public void toShowProtocols(String url,String title) {
		// Opens an HTML sub page showing the given protocol path and title.
		AppContext.getViewManager().newHtmlSubPage().show(url, title, "{}");
	}
}
