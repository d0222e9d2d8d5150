/*
 * Manages the trade-password popup and the result of a payment or card unbinding. show opens it in
 * payment mode, showForUnbindBankCard chooses the mode, and pay sends the password to the pay
 * controller. payResp reacts to the result by closing, counting wrong passwords or alerting. close
 * also pops the underlying page, except in unbind mode or after setIsNormalClose(false); the
 * static isNormalClose is shared by all instances and reset after each close.
 */
package com.solneren.android.prometheus.view.popup;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

public class PayPopView extends BaseView<PayPopUI> {

    private String applyId;
    /**
     * Count of consecutive wrong passwords; reSetPwdErrorTime clears it after a success.
     */
    private int pwdErrorTime = 0;
    private String productName;//产品名称
    private static boolean isNormalClose = true;//用户是否正常关闭此界面
    public boolean isForUnbind = false;//是否用于解绑银行卡

    @Override
    protected void doUICreated() {
        if (isForUnbind) {
            getDisplay().setTipText("请输入交易密码完成解绑");
        } else {
            getDisplay().setTipText("请在30分钟内完成支付，否则该订单将被取消");
        }
    }

    @Override
    protected PayPopUI doInit() {
        return new PayPopUI();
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
        // A plain show always selects payment mode.
        showForUnbindBankCard(false);
    }

    public void showForUnbindBankCard(boolean forUnbind) {
        isForUnbind = forUnbind;
        AppContext.getViewManager().popup(this);
    }

    @Override
    public void close() {
        AppContext.getViewManager().closePopup();
        // The flag goes back to true after every close, so setIsNormalClose(false) suppresses the
        // page pop for one close only.
        if (!isForUnbind && isNormalClose) {//不是解绑银行卡且正常关闭时返回上一页面
            AppContext.getViewManager().popToRight();
        }
        isNormalClose = true;//恢复为正常关闭
    }

    public void setIsNormalClose(boolean flag) {
        isNormalClose = flag;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void dispose() {

    }

    public void show(String applyId, String productName) {
        this.applyId = applyId;
        this.productName = productName;
        show();
    }

    public void toShowResetPayPwd() {
        AppContext.getViewManager().applyBuy().setNeedShowPay(true);
        // Closes the popup directly rather than through close(), so the underlying page stays and
        // isNormalClose is untouched.
        AppContext.getViewManager().closePopup();
        AppContext.getViewManager().mustResetPayPwd().show();
    }

    public void pay(String pwd) {
        AppContext.getControllerManager().pay().toPay(applyId, pwd, productName);
    }

    public void reSetPwdErrorTime() {
        pwdErrorTime = 0;
    }

    public void payResp(int error, String desc) {
        if (error == 0) {
            close();
            reSetPwdErrorTime();
            if (isForUnbind) {
                AppContext.getControllerManager().login().onUnbindBankCard();
                AppContext.getViewManager().bankList().finishRestore();
            } else {//买入
                AppContext.getViewManager().paySuc().show("提交成功","您的订单正在努力确认中\n稍后请查看资产交易记录");
            }
        } else if (desc.contains("密码输入错误") || desc.contains("交易密码不相等")) {
            pwdErrorTime++;
            // Example: the first wrong password sets the count to 1 and shows 2 tries left. The
            // third closes the popup and opens the reset-password popup, keeping the server's
            // message as the error tip.
            if (pwdErrorTime >= 3) {
                close();
                AppContext.getViewManager().resetPwdPop().show();
            } else {
                desc = "密码错误，你还可以尝试" + (3 - pwdErrorTime) + "次";
            }
            getDisplay().setErrorTips(desc);
        } else {
            // Any other error shows an alert with the message, restores the bank list in unbind
            // mode, and closes.
            AppContext.getViewManager().alert(desc);
            if (isForUnbind) {
                AppContext.getViewManager().bankList().finishRestore();
            }
            close();
        }


    }

}
