/*
 * Controls the phone registration screen. show(phoneStr) stores a number and pushes PhoneUI in
 * from the right, doUICreated copies it into the field, and the UI calls back into toNext and
 * toLookup. The stored phone is shared state: toNext rewrites it and onNext reads it to open the
 * register view.
 */
package com.solneren.android.prometheus.view.phone;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

public class PhoneView extends BaseView<PhoneUI> {

    private String phone;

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
        return "注册";
    }

    @Override
    public void dispose() {

    }

    @Override
    protected PhoneUI doInit() {
        return new PhoneUI();
    }

    @Override
    protected void doUICreated() {
        PhoneUI ui = getDisplay();
        ui.setPhone(phone);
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

    /**
     * Stores the number before show() so that it is available once doUICreated runs.
     */
    public void show(String phoneStr) {
        phone = phoneStr;
        show();
    }

    public void toNext(String phoneStr) {
        phone = phoneStr;
        // Passes validation to the login controller. onNext later forwards the same saved number
        // to the register screen.
        AppContext.getControllerManager().login().toValidateMobile(phoneStr,true);
    }

    public void onNext() {
        AppContext.getViewManager().register().show(phone);
    }

    public void toLookup() {
        // Opens the bundled agreement page with a fixed title and an empty JSON object as the
        // third argument.
        AppContext.getViewManager().newHtmlSubPage().show("protocol/1.html","青松客户服务协议","{}");
    }
}
