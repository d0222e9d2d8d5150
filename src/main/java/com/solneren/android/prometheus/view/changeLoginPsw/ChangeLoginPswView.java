/*
 * Controls the password-change screen for both login and trading passwords. The flag set by
 * show(boolean) picks the title and is passed to the login controller on submit. The screen is
 * pushed from the right and popped to the right through the view manager. The lifecycle hooks do
 * nothing.
 */
package com.solneren.android.prometheus.view.changeLoginPsw;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

public class ChangeLoginPswView extends BaseView<ChangeLoginPswUI> {

    /**
     * Defaults to false, so a plain show() gives the trading-password title and submits with
     * false.
     */
    private boolean isLoginPassword;

    @Override
    protected ChangeLoginPswUI doInit() {
        return new ChangeLoginPswUI();
    }

    @Override
    protected void doUICreated() {
    }

    @Override
    protected void doAddViewAnimEnd() {
    }

    @Override
    protected void doAdded() {
    }

    @Override
    protected void doRefresh() {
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

    public void show(boolean isLoginPassword){
        // Stored before pushing the screen so getTitle and toSubmit see this call's choice.
        this.isLoginPassword = isLoginPassword;
        show();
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
        return isLoginPassword? "修改登录密码":"修改交易密码";
    }

    @Override
    public void dispose() {

    }

    public void toSubmit(String oldPassword, String newPassword){
        AppContext.getControllerManager().login().toChangePassword(oldPassword,newPassword, isLoginPassword);
    }
}
