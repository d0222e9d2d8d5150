/*
 * Drives account flows: login, logout, registration, password changes, phone and identity checks,
 * invitation codes and bank cards. Each to... method builds an HTTP task from its arguments and
 * submits it. The matching on... method then updates the app, usually by alerting and then closing
 * or notifying a view taken from the view manager. Logout tears down state in a fixed order:
 * session cookies, the user record, unread tips, the stored image-password key, the selected tab,
 * and last the per-user database. A password reset and a login-password change end in a full
 * logout; a pay-password change does not.
 */
package com.solneren.android.prometheus.controller;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.DataManager;
import com.solneren.android.prometheus.controller.http.BindBankCardTask;
import com.solneren.android.prometheus.controller.http.BindIdCardTask;
import com.solneren.android.prometheus.controller.http.BindInvitationManagerTask;
import com.solneren.android.prometheus.controller.http.ChangeLoginPasswordTask;
import com.solneren.android.prometheus.controller.http.ChangePayPasswordTask;
import com.solneren.android.prometheus.controller.http.ForgetTask;
import com.solneren.android.prometheus.controller.http.GetBankBranchsTask;
import com.solneren.android.prometheus.controller.http.GetBankCardListTask;
import com.solneren.android.prometheus.controller.http.GetValidateCodeTask;
import com.solneren.android.prometheus.controller.http.LoginTask;
import com.solneren.android.prometheus.controller.http.LogoutTask;
import com.solneren.android.prometheus.controller.http.MustResetPayPwdTask;
import com.solneren.android.prometheus.controller.http.QueryBusinessTask;
import com.solneren.android.prometheus.controller.http.RegisterTask;
import com.solneren.android.prometheus.controller.http.SetDealPwdTask;
import com.solneren.android.prometheus.controller.http.UnbindBankCardTask;
import com.solneren.android.prometheus.controller.http.ValidateMobileTask;
import com.solneren.android.prometheus.controller.http.VerifyInvitationCodeTask;
import com.solneren.android.prometheus.controller.protocol.SysHandler;
import com.solneren.android.prometheus.core.BaseController;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.BankCardItem;
import com.solneren.android.prometheus.view.forget.ForgetView;
import com.solneren.android.prometheus.view.mustResetPayPwd.MustResetPayPwdView;
import com.solneren.android.prometheus.view.register.RegisterView;
import com.solneren.android.prometheus.view.setDealPwd.SetDealPwdView;
import com.solneren.android.prometheus.view.squarePsw.SquarePswUI;

public class LoginController extends BaseController {

    // view 实例
    private BaseView<?> view;
    
    /**
     * Manual login; toLoginAuto differs only by the extra true flag it passes to LoginTask.
     */
    public void toLogin(String username, String password) {
        new LoginTask(username, password).submit();
    }

    public void toLoginAuto(String username, String password) {
        new LoginTask(username, password, true).submit();
    }
    
    public void onLogin() {
        // Opens the database before leaving the login screen; DBController names it after the user
        // who has just logged in.
        AppContext.getControllerManager().db().open();
        AppContext.getViewManager().login().close();
        AppContext.getViewManager().select(1);
    }
    
    public void toLogout() {
        // Local logout runs first, then the server request is submitted. onLogout clears local
        // state right away, without waiting for the outcome of that request.
        SysHandler.logout();
        new LogoutTask().submit();
        onLogout();
    }
    
    private void onLogout() {
        // 清除 WebView 的 cookie
        CookieSyncManager.createInstance(AppContext.getContext());
        // createInstance must come before getInstance. removeSessionCookie then drops the WebView
        // session cookies, so later pages load without the old session.
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        
        // 清除登陆用户信息
        DataManager mgr = AppContext.getDataManager();
        mgr.clean(mgr.user());
        // 未读数随用户清零
        AppContext.getControllerManager().chat().updateUnreadTips();
        
        // 清除图片密码的 key
        SquarePswUI.savaImgPsw(AppContext.getContext(), "", "0");
        
        AppContext.getControllerManager().onSelect(1);
        // The database is closed last, after the rest of the teardown; the next onLogin reopens it
        // for the next user.
        AppContext.getControllerManager().db().close();
    }
    
    public void onKick() {
        // Shows the forced-offline alert and closes any visible popup so it does not stay over the
        // logged-out screen. It then runs the same local teardown as toLogout, but without
        // SysHandler.logout or the server logout request.
        AppContext.getViewManager().alert("您的账号已在其他设备登录，被迫下线，请确保是本人登录，如有任何异常请尽快更改密码或采取安全措施。");
        // 如果有弹出框，关闭
        if (AppContext.getViewManager().getPopup().isVisible()) {
            AppContext.getViewManager().getPopup().close();
        }
        // 下线
        onLogout();
    }
    
    // 注册
    public void toRegister(String imageCode,String username, String nickName,String password) {
        new RegisterTask(imageCode, username, nickName, password).submit();
    }

    public void onRegister() {
        AppContext.getViewManager().alert("注册成功");
        AppContext.getViewManager().select(1);
    }

    public void toGetValidateCode(String imageCode, String mobile, String type, BaseView<?> view) {
        // Remembers the requesting view so that onGetValidateCode can start that view's countdown.
        // A later request overwrites it, so only the most recent caller gets the callback.
        this.view = view;
        new GetValidateCodeTask(imageCode, mobile, type).submit();
    }
    
    public void onGetValidateCode(String imageCode, String mobile, String type) {
        // Dispatches on the stored view's runtime type, and any other view or null does nothing.
        // The reset-pay-password view also gets its tips set.
        if (view instanceof ForgetView) {// 修改登录密码
            ((ForgetView) view).startTime();
        } else if (view instanceof SetDealPwdView) {// 设置交易密码
            ((SetDealPwdView) view).UIStartTime();
        } else if (view instanceof RegisterView) {// 注册
            ((RegisterView) view).startTime();
        } else if (view instanceof MustResetPayPwdView) {// 客户端要求重置交易密码（解决方式：忘记交易密码）
            ((MustResetPayPwdView) view).startTime();
            ((MustResetPayPwdView) view).setTips();
        }
    }
    
    // 忘记密码
    public void toForget(String mobileValidate, String password, String username) {
        new ForgetTask(mobileValidate, password, username).submit();
    }
    
    public void onForget() {
        AppContext.getViewManager().alert("密码重置成功");
        AppContext.getViewManager().forget().close();
        // The reset succeeded, so this closes the forget screen and logs out fully, server request
        // included, and the user must sign in again.
        toLogout();
    }
    
    // 验证手机号是否注册
    public void toValidateMobile(String mobile, boolean toRegister) {
        new ValidateMobileTask(mobile, toRegister).submit();
    }
    
    public void onValidateMobile(boolean toRegister, boolean registered) {
        // In the registration flow, a registered number is refused and an unregistered one
        // advances the phone view. Other flows only alert when the number is unregistered; a
        // registered number does nothing here.
        if(toRegister) {
            if (registered) {
                AppContext.getViewManager().alert("该手机号已经注册过了");
            } else {
                AppContext.getViewManager().phone().onNext();
            }
        } else {
            if (!registered) {
                AppContext.getViewManager().alert("该手机号尚未注册");
            }
        }
        
    }
    
    // 绑定身份证
    public void toBindIdCard(String realName, String idNum) {
        new BindIdCardTask(realName, idNum).submit();
    }
    
    public void onBindIdCard() {
        AppContext.getViewManager().bindIdCard().onBind();
    }
    
    // 验证投资顾问邀请码
    public void toVerifyInvitationCode(String invitationCode) {
        new VerifyInvitationCodeTask(invitationCode).submit();
    }
    
    public void onVerifyInvitationCode(String invitationId, String managerUserName) {
        AppContext.getViewManager().invitationCode().onVerifyInvitationCode(invitationId, managerUserName);
    }
    
    // 绑定邀请码
    public void toBindInvitationManager(String invitationId) {
        new BindInvitationManagerTask(invitationId).submit();
    }
    
    public void onBindInvitationManager() {
        AppContext.getViewManager().invitationCode().onBindInvitationManager();
    }
    
    // 查询银行卡列表
    public void toGetBankCardList() {
        new GetBankCardListTask().submit();
    }
    
    public void onGetBankCardList() {
    }
    
    // 查询支行
    public void toGetBankBranchs(String bankName, String cityId) {
        new GetBankBranchsTask(bankName, cityId).submit();
    }
    
    public void onGetBankBrankchs(String[] branchs) {
        AppContext.getViewManager().bindBankCard().setOpenBankListData(branchs);
    }
    
    // 添加银行卡  
    public void toBindBankCard(BankCardItem bankCard) {
        new BindBankCardTask(bankCard).submit();
    }
    
    public void onBindBankCard() {
        AppContext.getViewManager().alert("恭喜，绑定成功");
        AppContext.getViewManager().bindBankCard().close();
    }
    
    // 查询用户状态  
    public void toLookupStatus() {
        UserData user = AppContext.getDataManager().user();
        // Queries with the current user's username and ID card number, taken from the data
        // manager.
        new QueryBusinessTask(user.getUsername(), user.getIdCard()).submit();
    }
    
    // 修改登录密码、交易密码 注：变量isLoginPassword：true代表是登录密码，false代表修改交易密码 
    public void toChangePassword(String oldPassword, String newPassword, boolean isLoginPassword) {
        // Only the login-password task needs the username; the pay-password task gets just the two
        // passwords.
        if (isLoginPassword) {
            String username = AppContext.getDataManager().user().getUsername();
            new ChangeLoginPasswordTask(username, oldPassword, newPassword).submit();
        } else {
            new ChangePayPasswordTask(oldPassword, newPassword).submit();
        }
    }
    
    public void onChangeLoginPassword() {
        AppContext.getViewManager().alert("登录密码修改成功");
        AppContext.getViewManager().changeLoginPsw().close();
        // Changing the login password ends the session, including the server logout.
        toLogout();
    }
    
    public void onChangePayPassword() {
        AppContext.getViewManager().alert("交易密码修改成功");
        // Closes the same changeLoginPsw view as the login-password path, but keeps the user
        // logged in.
        AppContext.getViewManager().changeLoginPsw().close();
    }
    
    //要求重置交易密码（解决方式：忘记交易密码）
    public void toMustResetPayPwd(String idNum, String password, String code) {
        new MustResetPayPwdTask(idNum, password, code).submit();
    }
    
    public void onMustResetPayPwd() {
        AppContext.getViewManager().mustResetPayPwd().onSuccess();
    }

    //设置交易密码
    public void toSetDealPwd(String password, String code) {
        new SetDealPwdTask(password, code).submit();
    }
    
    public void onSetDealPwd() {
        AppContext.getViewManager().alert("交易密码设置成功");
        AppContext.getViewManager().setDealPwd().close();
    }
    
    //解绑银行卡
    public void toUnbindBankCard(String id, String password) {
        new UnbindBankCardTask(id, password).submit();
    }
    
    //解绑后刷新列表
    public void onUnbindBankCard() {
        AppContext.getViewManager().alert("解绑成功");
        // Refreshes the list by resubmitting GetBankCardListTask through the controller manager's
        // login controller, then lets the bank list view react.
        AppContext.getControllerManager().login().toGetBankCardList();
        AppContext.getViewManager().bankList().onUnbindBankCard();
    }
    
    @Override
    public void dispose() {
        
    }
}
