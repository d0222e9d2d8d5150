/*
 * Two-stage pay-password reset form. The first panel takes an ID card number and swaps to the
 * reset panel only when it equals the stored user's ID card. On the reset panel the user types the
 * image captcha to request an SMS code, then enters the code and the new password twice. All input
 * checks run here, and each failure shows a toast and stops; requests go to the
 * MustResetPayPwdView held as manager, which forwards setTips and startTime calls back here. A
 * 30-second TimeCount locks the resend button between requests.
 */
package com.solneren.android.prometheus.view.mustResetPayPwd;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

import java.util.regex.Pattern;

public class MustResetPayPwdUI extends BaseUI<MustResetPayPwdView> implements View.OnClickListener {
    
    private View view;
    private EditText idCardEdt;
    private EditText codeEdt;
    private TextView largerText;
    private EditText psw01;
    private EditText psw02;
    private Button getCodeBtn;
    private View getCodeView;
    private View resetView;
    private Button getAginBtn;
    private Button resetBtn;
    private TextView tips_mobile;
    private ImageView imageCode;
    private EditText imageCodeEdit;
    private String idCardNumber;
    /**
     * Mirrors the ID card entry into largerText while the field has any text, and hides that view
     * once the field is empty.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            if(s.length() > 0) {
                largerText.setText(s.toString());
                largerText.setVisibility(View.VISIBLE);
            }
            else {
                largerText.setVisibility(View.GONE);
            }
        }
    };    
    /**
     * Built in initContent with 30000 ms in total and 1000 ms ticks; it is started only through
     * startTime.
     */
    private TimeCount time;
    
    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mustresetpaypwd_fragment, container, false);
        initContent();
        initButton();
        return view;
    }
    
    private void initContent() {
        getCodeView = view.findViewById(R.id.mustrestpaypwd_getcodeview_Linear);
        resetView = view.findViewById(R.id.mustrestpaypwd_reset_view);
        idCardEdt = (EditText) view.findViewById(R.id.mustrestpaypwd_idcard_edt);
        getCodeBtn = (Button) view.findViewById(R.id.mustrestpaypwd_getcode_btn);
        getCodeBtn.setEnabled(true);
        largerText = (TextView) view.findViewById(R.id.mustrestpaypwd_larger_text);
        codeEdt = (EditText) view.findViewById(R.id.mustrestpaypwd_code_edt);
        getAginBtn = (Button) view.findViewById(R.id.mustrestpaypwd_getagin_btn);
        psw01 = (EditText) view.findViewById(R.id.mustrestpaypwd_pswedt01_edt);
        psw02 = (EditText) view.findViewById(R.id.mustrestpaypwd_pswedt02_edt);
        resetBtn = (Button) view.findViewById(R.id.mustrestpaypwd_reset_btn);
        tips_mobile = (TextView) view.findViewById(R.id.mustrestpaypwd_tips_mobile);
        // INVISIBLE keeps the tip's space in the layout until setTips fills it with the masked
        // phone number.
        tips_mobile.setVisibility(View.INVISIBLE);
        imageCode = (ImageView) view.findViewById(R.id.image_code);
        imageCode.setOnClickListener(this);
        // The image captcha is requested as soon as the form is built, and again on each tap of
        // the image.
        manager.toGetImageCode(imageCode);
        imageCodeEdit = (EditText) view.findViewById(R.id.image_edit);
        time = new TimeCount(30000, 1000);
    }
    
    @Override
    protected void clean() {
        super.clean();
        idCardEdt.setText("");
        codeEdt.setText("");
        psw01.setText("");
        psw02.setText("");
        imageCodeEdit.setText("");
    }
    
    public void startTime() {
        // Each restart of the countdown also replaces the displayed image captcha.
        time.start();
        manager.toGetImageCode(imageCode);
    }
    
    private void initButton() {
        idCardEdt.addTextChangedListener(mTextWatcher);
        getCodeBtn.setOnClickListener(this);
        getAginBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mustrestpaypwd_getcode_btn:
            onClickGetCodeBtn();
            break;
        case R.id.image_code:
            manager.toGetImageCode(imageCode);
            break;
        case R.id.mustrestpaypwd_getagin_btn:
            onClickGetAgainBtn();
            break;
        case R.id.mustrestpaypwd_reset_btn:
            onClickRestBtn();
            break;
    
        default:
            break;
        }
    }
    
    private void onClickGetCodeBtn() {
        // Kept in a field because the reset request at the end of onClickRestBtn sends this
        // first-stage value, not anything typed later.
        idCardNumber = idCardEdt.getText().toString();
        String idCard = AppContext.getDataManager().user().getIdCard();
        if(idCardNumber == null || idCardNumber.length() == 0) {
            Toast.makeText(getActivity(), "请输入身份证号码!", Toast.LENGTH_LONG).show();
            return;
        }
        else {
            // Exact, case-sensitive comparison against the ID card stored for the current user; a
            // match only switches panels and sends no request.
            if(!idCard.equals(idCardNumber)) {
                Toast.makeText(getActivity(), "身份证号码不正确！", Toast.LENGTH_LONG).show();
                return;
            }
            else {
                gotoResetView();
            }
        }
    }
    
    private void onClickGetAgainBtn() {
        getCode();
    }
    
    private void onClickRestBtn() {
        String codestr = codeEdt.getText().toString();
        String psw1 = psw01.getText().toString();
        String psw2 = psw02.getText().toString();
        // Checks run in a fixed order: code present, code exactly 4 characters, password present,
        // password rules, confirmation present, confirmation equal. The first failure shows a
        // toast and returns.
        if(codestr == null || codestr.length() == 0) {
            Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        else if(codestr.length() != 4) {
            Toast.makeText(getActivity(), "验证码为4位数，请重新输入", Toast.LENGTH_LONG).show();
            return;
        }
        else {
            if(psw1 == null || psw1.length() == 0) {
                Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_LONG).show();
                return;
            }
            else {
                // Accepted lengths are 6 to 16, and a value made only of digits, only of letters
                // or only of underscores is rejected: "123456" and "abcdef" fail, while "abc123"
                // and "a_1234" pass.
                if(psw1.length() < 6 || psw1.length() > 16
                        || Pattern.matches("[0-9]+",psw1)
                        || Pattern.matches("[a-zA-Z]+",psw1)
                        || Pattern.matches("[_]+",psw1)) {
                    Toast.makeText(getActivity(), "密码由6-16个字母加数字或下划线组成,不能单独使用字母、数字或符号", Toast.LENGTH_LONG).show();
                    return;
                }
                
                if(psw2 == null || psw2.length() == 0) {
                    Toast.makeText(getActivity(), "确认密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                else {
                    if(!psw1.equals(psw2)) {
                        Toast.makeText(getActivity(), "两次输入的密码不一致，请您重新输入", Toast.LENGTH_LONG).show();
                        return;
                    }
                    else {
                        // psw2 equals psw1 at this point, and the ID number sent is the one
                        // confirmed in the first stage.
                        manager.toMustResetPayPwd(idCardNumber,psw2,codestr);
                    }
                }
            
            }
        }
    }
    
    /**
     * The SMS code goes to the stored username as the phone number and needs the image captcha
     * typed first; an empty captcha shows an alert instead of sending.
     */
    public void getCode() {
        String phone = AppContext.getDataManager().user().getUsername();
        final String imageCodeStr = imageCodeEdit.getText().toString();
        if(imageCodeStr != null && imageCodeStr.length() > 0) {
            manager.toGetCode(imageCodeStr,phone);
        } else {
            AppContext.getViewManager().alert("请输入图片验证码！");
        }
    }
    
    public void setTips() {
        String phone = AppContext.getDataManager().user().getUsername();
        // Also switches to the reset panel, so calling this alone is enough to show it.
        gotoResetView();
        // Keeps the first three and last four characters, e.g. "12345678901" becomes
        // "123****8901"; a stored username shorter than four characters would make substring
        // throw.
        tips_mobile.setText("已发送至" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length())
                + ",请填写您收到\n的手机验证码");
        tips_mobile.setVisibility(View.VISIBLE);
    }
    
    private void gotoResetView() {
        getCodeView.setVisibility(View.GONE);
        resetView.setVisibility(View.VISIBLE);
    }
    
    private void gotoGetCodeView() {
        resetView.setVisibility(View.GONE);
        getCodeView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Drives the resend button: every tick makes it unclickable and shows the whole seconds left
     * (29999 ms reads as 29), and finishing restores its label and clickability.
     */
    class TimeCount extends CountDownTimer {
        
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
    
        @Override
        public void onFinish() {
            getAginBtn.setText("再次获取验证码");
            getAginBtn.setClickable(true);
        }
    
        @Override
        public void onTick(long millisUntilFinished) {
            getAginBtn.setClickable(false);
            getAginBtn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        }
    }

}
