/*
 * Controller for the bank-card list. It is used either for browsing and unbinding or, via
 * showToChoose, as a picker. In pick mode a card tap closes the screen at once, and close pops it
 * with a JSON-style string holding the card id, name and number; otherwise it pops with "{}". It
 * also keeps the card chosen for unbinding, sends the unbind request with the trade password, and
 * tells the UI to refresh on the reply. doRemoved resets choose and unbindItem, so each showing
 * starts in browse mode unless showToChoose sets it again.
 */
package com.solneren.android.prometheus.view.bank;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.item.BankCardItem;

public class BankCardListView extends BaseView<BankCardListUI> {

	private boolean choose;
	private BankCardItem item;
	private BankCardItem unbindItem;
	/**
	 * Recomputed on every getCardTailNumber call; the stored value is only the last result.
	 */
	private String unbindCardTailNumber="";

	@Override
	protected void doUICreated() {

	}

	@Override
	protected BankCardListUI doInit() {
		return new BankCardListUI();
	}

	@Override
	protected void doAdded() {

	}

	@Override
	protected void doCached() {

	}

	@Override
	protected void doRestore() {
		getDisplay().setSource(AppContext.getDataManager().user().getBankCards());
		// Coming back reloads the cards, shows the unbind action again outside pick mode and clears
		// any selection mark and unbind target.
		AppContext.getViewManager().showUnbindBankCard(!choose);
		finishRestore();
	}

	@Override
	protected void doAddViewAnimEnd() {
		// The list is filled once the push animation has finished.
		getDisplay().setSource(AppContext.getDataManager().user().getBankCards());
	}

	@Override
	protected void doRemoved() {
		unbindItem=null;
		choose = false;
	}

	@Override
	protected void doRefresh() {

	}

	@Override
	public void show() {
		// Clears any earlier pick so close cannot return it. The unbind action is offered only
		// outside pick mode.
		item = null;
		AppContext.getViewManager().pushFromRight(this);
		AppContext.getViewManager().showUnbindBankCard(!choose);
		AppContext.getViewManager().showShare(false);
	}

	@Override
	public void close() {
		// Example: a card with id 7 gives {"tid":"7","name":"…","account":"…"}. The name comes
		// from the card's source when present, else its bank name.
		StringBuilder sb = new StringBuilder("{");
		if (choose && item != null) {
			sb.append("\"tid\":\"").append(item.getId()).append("\",");
			if (item.getSource() != null) {
				sb.append("\"name\":\"").append(item.getSource().getName())
						.append("\",");
			} else {
				sb.append("\"name\":\"").append(item.getBankName())
						.append("\",");
			}
			sb.append("\"account\":\"").append(item.getCardNum()).append("\"");
		}
		sb.append("}");
		AppContext.getViewManager().popToRight(sb.toString());
	}

	@Override
	public String getTitle() {
		return "我的银行卡";
	}

	@Override
	public void dispose() {

	}

	public void showToChoose() {
		// Must be set before show, which reads it to hide the unbind action.
		choose = true;
		show();
	}

	public void goAddBankCard() {
		AppContext.getViewManager().bindBankCard().show();
	}

	public void choose(BankCardItem item) {
		this.item = item;
		if (choose) {
			close();
		}
	}

	public BankCardItem getChoose() {
		return item;
	}

	public void setUnbindCardItem(BankCardItem item){
		unbindItem = item;
	}
	
	public BankCardItem getUnbindCardItem(){
		return unbindItem;
	}
	
	/**
	 * unbindItem 当前解绑的银行卡对象
	 * @param password 交易密码
	 */
	public void toUnbindBankCard(String password){
		// Expects unbindItem to have been set by a card tap. The id is turned into text by
		// concatenation.
		AppContext.getControllerManager().login()
		.toUnbindBankCard(""+unbindItem.getId(),password);
	}
	
	/**
	 * 解绑回执
	 */
	public void onUnbindBankCard(){
		getDisplay().onUnbindRefresh();
	}
	
	public String getCardTailNumber(){
		if(unbindItem!= null){
			// Keeps the last four characters, e.g. a number ending 1234 gives "1234". A number
			// shorter than four characters makes substring throw.
			unbindCardTailNumber = unbindItem.getCardNum().substring(unbindItem.getCardNum().length()-4);
		}else{
			unbindCardTailNumber = "";
		}
		return unbindCardTailNumber;
	}
	
	/**
	 * 解绑回退恢复
	 */
	public void finishRestore(){
		getDisplay().finishRestore();
	}
	
	public boolean getIsChoose(){
		return choose;
	}
}
