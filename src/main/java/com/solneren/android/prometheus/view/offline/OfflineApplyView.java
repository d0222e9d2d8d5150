/*
 * Controls the offline application screen: it creates the OfflineApplyUI, fills the phone field
 * with the user's username, clears the city when the UI is created and starts a location lookup.
 * It holds the chosen product index and the per-product states array that the UI reads during
 * setup. A submission goes on to the offline-product controller only if the chosen product's state
 * is 0, and applyResp turns the reply status into a success screen or an alert.
 */
package com.solneren.android.prometheus.view.offline;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.OfflineProductItem;
import com.solneren.android.prometheus.util.LocationUtil;

public class OfflineApplyView extends BaseView<OfflineApplyUI>{
	/**
	 * Index into the offline products list; it stays 0 until the UI reports a tap.
	 */
	private int productChoiceId;
	private int[] states;
	@Override
	protected OfflineApplyUI doInit() {
		return new OfflineApplyUI();
	}

	@Override
	protected void doUICreated() {
		LocationUtil location = new LocationUtil(getDisplay().getActivity());
		location.startLocation();
		UserData user= AppContext.getDataManager().user();
		getDisplay().setPhone(user.getUsername());
		// The city starts empty until locationSuc supplies a name.
		getDisplay().setCity("");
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
		getDisplay().clean();
	}

	@Override
	protected void doRefresh() {

	}

	@Override
	protected void doAddViewAnimEnd() {

	}

	@Override
	public void show() {
		AppContext.getViewManager().pushFromRight(this);
	}

	@Override
	public void close() {

	}

	@Override
	public String getTitle() {
		return "预定产品";
	}

	@Override
	public void dispose() {

	}
	public void locationSuc(String city) {
		getDisplay().setCity(city);
	}
	public int getProductChoiceId() {
		return productChoiceId;
	}

	public void setProductChoiceId(int productChoiceId) {
		this.productChoiceId = productChoiceId;
	}

	public void applyOfflineProduct(String phone,String city) {
		// The choice is read again from the settings list, and because productChoiceId starts at
		// 0, submitting without a tap uses the first product if its state is 0.
		if(AppContext.getDataManager().setting().getOfflineProducts().get(productChoiceId).getStates()==0){
			String productName=AppContext.getDataManager().setting().getOfflineProducts().get(productChoiceId).getName();
			AppContext.getControllerManager().appOfflineProduct().toApply(productName, phone, city);	
		}else{
			AppContext.getViewManager().alert("请选择要申请的产品");
		}	
	}
	public void applyResp(int status,String respDesc) {
		// Status 0 means success; any other status shows respDesc as it came.
		if(status==0){
			AppContext.getViewManager().paySuc().show("您的预定已提交!", "感谢您的预定，稍后我们\n将联系您!");
		}else{
			AppContext.getViewManager().alert(respDesc);
		}		
	}
	public int[] getStates() {
		return states;
	}

	public void setStates(int[] states) {
		this.states = states;
	}
	

}
