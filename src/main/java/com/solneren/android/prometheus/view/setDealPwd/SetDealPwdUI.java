/*
 * Builds the trade-password form. It loads an image captcha for the current username and checks
 * input locally, then sends requests through the owning SetDealPwdView (manager). An SMS code
 * request needs a 4-character image code. startTime runs a 30-second countdown on the get-code
 * button and reloads the image captcha; it is reached through SetDealPwdView.UIStartTime.
 * Submitting needs a password that passes the rules, a matching confirmation and a non-empty SMS
 * code.
 */
package com.solneren.android.prometheus.view.setDealPwd;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

import java.util.regex.Pattern;

/**
 * 设置交易密码UI界面
 * 
 */
public class SetDealPwdUI extends BaseUI<SetDealPwdView> implements
        View.OnClickListener {

    private View view;
    /** 验证码 */
    private EditText verificationCodeEdt;
    /** 图片验证码 */
    private EditText imgVerificationCodeEdt;
    /** 图片验证码button */
    private ImageView imgVerificationCodebtn;
    /** 再次输入密码 */
    private EditText surePasswrodEdt;
    /**  密码 */
    private EditText dealPasswrodEdt;
    /** 提交 */
    private Button sureBtn;
    /**  获取验证码 */
    private Button verificationCodeBtn;
    /** 定时器 */
    private TimeCount time;

    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setdealpassword_fragment, container,
                false);
        initView();
        setButton();
        return view;
    }

    private void initView() {
        // 30000 ms in total with 1000 ms ticks gives a 30-second countdown.
        time = new TimeCount(30000, 1000);
        verificationCodeEdt = (EditText) view
                .findViewById(R.id.verification_code_edt);
        imgVerificationCodeEdt = (EditText) view
                .findViewById(R.id.img_verification_code_edt);
        imgVerificationCodebtn = (ImageView) view
                .findViewById(R.id.img_verification_code_btn);
        // Passes the current username and the image button to AppContext.getHttpBitmap;
        // onClickGetImgCode repeats this same call to refresh the image.
        AppContext.getHttpBitmap(AppContext.getDataManager().user().getUsername(),
                imgVerificationCodebtn);
        surePasswrodEdt = (EditText) view.findViewById(R.id.sure_passwrod_edt);
        dealPasswrodEdt = (EditText) view
                .findViewById(R.id.deal_passwrod_edt);
        sureBtn = (Button) view.findViewById(R.id.sure_btn);
        verificationCodeBtn = (Button) view
                .findViewById(R.id.verification_code_btn);
        verificationCodeBtn.setClickable(false);
    }

    /**
     * After the base cleanup, empties the four text fields; the captcha image and any running
     * countdown are left as they are.
     */
    @Override
    protected void clean() {
        super.clean();
        verificationCodeEdt.setText("");
        imgVerificationCodeEdt.setText("");
        surePasswrodEdt.setText("");
        dealPasswrodEdt.setText("");
    }

    /**
     * 
     * Description:设置监听事件
     */
    private void setButton() {
        sureBtn.setOnClickListener(this);
        imgVerificationCodebtn.setOnClickListener(this);
        verificationCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sure_btn:
            onClickSureBtn();
            break;
        case R.id.img_verification_code_btn:
            onClickGetImgCode();
            break;
        case R.id.verification_code_btn:
            onClickGetCode();
            break;
        default:
            break;
        }
    }

    private void onClickGetCode() {
        getValidateCode();
    }

    private void onClickGetImgCode() {
        AppContext.getHttpBitmap(AppContext.getDataManager().user().getUsername(),
                imgVerificationCodebtn);
    }

    /**
     * 
     * Description:点击提交按钮
     */
    private void onClickSureBtn() {
        // Checks run in order and only the first failure is shown. "123456" and "abcdef" fail as a
        // single class, "ab_1" fails on length, and "abc_12" passes on to the confirmation check.
        String pwd = dealPasswrodEdt
                .getText().toString();
        String surePwd = surePasswrodEdt.getText().toString();
        if (pwd.length() <= 0) {
            Toast.makeText(getActivity(), "请输入交易密码！", Toast.LENGTH_LONG)
                    .show();
        } else if (pwd.length() < 6 || pwd.length() > 16
                || Pattern.matches("[0-9]+", pwd)
                || Pattern.matches("[a-zA-Z]+", pwd)
                || Pattern.matches("[_]+", pwd)) {
            Toast.makeText(getActivity(), "密码由6-16个字母加数字或下划线组成,不能单独使用字母、数字或符号",
                    Toast.LENGTH_LONG).show();
        } else if (!surePwd.equals(pwd)) {
            Toast.makeText(getActivity(), "两次输入密码不一致！", Toast.LENGTH_LONG).show();
        } else if (verificationCodeEdt.getText().toString().length() <= 0) {
            Toast.makeText(getActivity(), "请输入验证码！", Toast.LENGTH_LONG).show();
        } else {
        	manager.toSetDealPwd(pwd,verificationCodeEdt
                    .getText().toString());
        }
    }

    /**
     * 
     * Description:获取验证码
     */
    private void getValidateCode() {
        // Exactly 4 characters are required. The code is upper-cased before sending, so "ab3d" is
        // sent as "AB3D". The username is passed as the mobile argument.
        String imgCode = imgVerificationCodeEdt.getText().toString();
        if (imgCode.length() != 4) {
            AppContext.getViewManager().alert("请输入正确的图片验证码");
        } else {
            manager.toGetCode(imgCode.toUpperCase(),
                    AppContext.getDataManager().user().getUsername());
        }
    }

    /**
     * 
     * Description:启动倒计时
     */
    public void startTime() {
        time.start();
        onClickGetImgCode();
    }

    /**
     * Inner class so that its callbacks can update verificationCodeBtn directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Once the countdown ends the label changes to the re-request text and the button
            // accepts clicks again.
            verificationCodeBtn.setText("再次获取验证码");
            verificationCodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick keeps the button unclickable during the countdown.
            verificationCodeBtn.setClickable(false);
            // Integer division truncates seconds: 29999 ms left shows 29, 999 ms shows 0.
            verificationCodeBtn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        }
    }
}
