/*
 * Holds the number for the call popup. show(phone) stores it and opens CallPhonePopUI, and
 * doUICreated writes it into the UI. toCall closes the popup and then dials the same stored value.
 */
package com.solneren.android.prometheus.view.popup;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

public class CallPhonePopView extends BaseView<CallPhonePopUI> {

    private String phone = "";

    @Override
    protected void doUICreated() {
        CallPhonePopUI ui = getDisplay();
        // A null or empty number is replaced by a fixed fallback. The fallback is kept in the
        // field so that toCall dials the number the user saw.
        if (phone == null||phone.length()==0) {
            phone = "400-0000-000";
        }
        ui.setPhoneTxt(phone);
    }

    @Override
    protected CallPhonePopUI doInit() {
        return new CallPhonePopUI();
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

    }

    @Override
    protected void doRefresh() {

    }

    @Override
	protected void doAddViewAnimEnd() {
		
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
    public void dispose() {
    }

    public void show(String phone) {
        this.phone = phone;
        show();
    }

	public void toCall() {
		// Closes first so that the popup is gone before the call starts.
		close();
		AppContext.callPhone(phone);
	}
	
}
