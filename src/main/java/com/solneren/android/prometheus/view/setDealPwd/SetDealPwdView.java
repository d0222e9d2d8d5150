/*
 * Page wrapper for the trade-password form. It creates SetDealPwdUI, pushes itself in from the
 * right and pops to the right. It forwards the UI's submit and get-code requests to the login
 * controller. UIStartTime lets code holding this view start the UI countdown.
 */
package com.solneren.android.prometheus.view.setDealPwd;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

/**
 * 设置交易密码View
 * 
 */
public class SetDealPwdView extends BaseView<SetDealPwdUI> {

    public SetDealPwdView() {
        super();
    }

    @Override
    protected void doUICreated() {

    }

    @Override
    protected SetDealPwdUI doInit() {
        return new SetDealPwdUI();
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
        AppContext.getViewManager().pushFromRight(this);
    }

    @Override
    public void close() {
        AppContext.getViewManager().popToRight();
    }

    @Override
    public String getTitle() {
        return "设置交易密码";
    }

    @Override
    public void dispose() {

    }

    /**
     * 
     * Description: 设置交易密码
     * 
     * @param password
     * @param code
     */
    public void toSetDealPwd(String password, String code) {
        // The password and SMS code arrive already checked by SetDealPwdUI.onClickSureBtn.
        AppContext.getControllerManager().login()
                .toSetDealPwd(password, code);
    }

    /**
     * 
     * Description:获取验证码
     * 
     * @param imgCode
     * @param mobile
     */
    public void toGetCode(String imgCode, String mobile) {
        // Passes this view to the login controller along with the upper-cased image code, the
        // username as the mobile argument and a fixed "2", so the controller holds a reference to
        // this page.
        AppContext.getControllerManager().login()
                .toGetValidateCode(imgCode, mobile, "2", this);
    }

    /**
     * Calls into the displayed SetDealPwdUI, so the UI must already be created.
     */
    public void UIStartTime() {
        getDisplay().startTime();
    }

}
