/*
 * Trade-password popup used for both purchase payment and bank card unbinding. PayPopView sets the
 * tip text in doUICreated, which also copies its isForUnbind flag here. The confirm button checks
 * the password length, then either asks for confirmation of the unbind or forwards the password to
 * PayPopView.pay. Cancel closes the popup, the forget link opens the reset-password flow, and
 * clean resets the field and the flag when the view is removed.
 */
package com.solneren.android.prometheus.view.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.core.screen.MessageBoxListener;

public class PayPopUI extends BaseUI<PayPopView> implements View.OnClickListener {


    private TextView forget;
    private EditText password;
    private Button sureBtn;
    private Button cancelBtn;
    private TextView tipText;
    private TextView errorTips;
    private View view;
    /**
     * Local copy of PayPopView.isForUnbind, refreshed in setTipText and reset to false in clean.
     */
    private boolean isForUnbind = false;

    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pay_pop, container, false);
        initView();
        return view;
    }

    private void initView() {
        tipText = (TextView) view.findViewById(R.id.tiptext);
        sureBtn = (Button) view.findViewById(R.id.sure_btn);
        cancelBtn = (Button) view.findViewById(R.id.canclebtn);
        password = (EditText) view.findViewById(R.id.deal_password_edt);
        forget = (TextView) view.findViewById(R.id.forget);
        errorTips = (TextView) view.findViewById(R.id.erro_tips);
        sureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        forget.setOnClickListener(this);
    }


    public void clean() {
        password.setText("");
        isForUnbind = false;
    }


    public void setTipText(String text) {
        tipText.setText(text);
        // Taking the flag here ties it to doUICreated, so it matches the mode chosen when the
        // popup was shown.
        isForUnbind = manager.isForUnbind;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_btn:
                pay();
                break;
            case R.id.canclebtn:
                manager.close();
                // Detects unbind mode by the tip text set in PayPopView. The two string literals
                // must stay identical, or the bank list is not restored on cancel.
                if (tipText.getText().toString().equals("请输入交易密码完成解绑")) {
                    AppContext.getViewManager().bankList().finishRestore();
                }
                break;
            case R.id.forget:
                toResetPayPwd();
                break;
        }
    }

    private void pay() {
        // Declared final so that the confirm listener below can capture it.
        final String pwd = password.getText().toString();
        AppLog.v("PayPopUI", "isForUnbind:" + isForUnbind);
        // Empty input and input shorter than 6 characters get an alert and send nothing. For
        // example, a 5-character password stops here.
        if (pwd.length() <= 0) {
            AppContext.getViewManager().alert("请输入交易密码");
        } else if (pwd.length() < 6) {
            AppContext.getViewManager().alert("交易密码长度至少为6位字符");
        } else {
            if (isForUnbind) {//解绑
                AppContext.getViewManager().confirm("提示", "您确定删除尾号为" + AppContext.getViewManager().bankList().getCardTailNumber() + "的银行卡?", "确定", "取消", new MessageBoxListener() {
                    @Override
                    public void onClosed(int result) {
                        switch (result) {
                            // Declining closes the popup and restores the bank list, as cancel
                            // does in unbind mode.
                            case NO://取消
                                manager.close();
                                AppContext.getViewManager().bankList().finishRestore();
                                break;
                            case YES://确定
                                // Only the confirmed path passes the password to the bank list
                                // view.
                                AppContext.getViewManager().bankList().toUnbindBankCard(pwd);
                                break;
                        }
                    }
                });
            } else {//支付
                manager.pay(pwd);
            }
        }
    }

    /**
     * PayPopView.payResp calls this after a wrong password, passing the remaining-tries text.
     */
    public void setErrorTips(String tips) {
        errorTips.setVisibility(View.VISIBLE);
        errorTips.setText(tips);
    }

    private void toResetPayPwd() {
        manager.toShowResetPayPwd();
    }

}
