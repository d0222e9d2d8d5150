/*
 * Screen controller for the pay-password reset, pushed in from the right. It forwards the UI's
 * captcha, SMS-code and reset requests to the login controller and relays setTips and startTime
 * calls to the UI. After a successful reset it shows an alert with itself as listener, and closing
 * that alert pops every view to the right.
 */
package com.solneren.android.prometheus.view.mustResetPayPwd;

import android.widget.ImageView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.core.screen.MessageBoxListener;

public class MustResetPayPwdView extends BaseView<MustResetPayPwdUI> implements MessageBoxListener {
    
    @Override
    protected void doUICreated() {

    }

    @Override
    protected MustResetPayPwdUI doInit() {
        return new MustResetPayPwdUI();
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
        return "重置交易密码";
    }

    @Override
    public void dispose() {

    }

    public void toMustResetPayPwd(String idNum, String password, String code) {
        AppContext.getControllerManager().login().toMustResetPayPwd(idNum, password, code);
    }
    
    public void toGetCode(String imageCode,String mobile) {
        // The captcha is upper-cased before sending, and this view is passed along with the
        // request.
        AppContext.getControllerManager().login().toGetValidateCode(imageCode.toUpperCase(), mobile, "1", this);
    }
    
    public void onSuccess() {
        AppContext.getViewManager().alert("重置交易密码成功", this);
        // The pay view's password error count is reset as soon as the success alert is shown.
        AppContext.getViewManager().pay().reSetPwdErrorTime();
    }
    
    public void toGetImageCode(ImageView view) {
        AppContext.getHttpBitmap(AppContext.getDataManager().user().getUsername(), view);
    }
    
    public void setTips() {
        getDisplay().setTips();
    }

    @Override
    public void onClosed(int result) {
        // Runs for any result value, so every way of closing the success alert triggers
        // popAllToRight.
        AppContext.getViewManager().popAllToRight();
    }
    
    public void startTime() {
        getDisplay().startTime();
    }
}
