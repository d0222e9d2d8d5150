/*
 * Drives a password-reset form: it fills the phone field from the owning view, loads an image
 * captcha for that number, requests an SMS code once a four-character image code is entered, and
 * then submits the SMS code with the new password. Clicks on the captcha image, the resend button
 * and the submit button all route through onClick, with one handler for each. Each handler reads
 * the fields and hands accepted input to the manager. After a code is requested, startTime locks
 * the resend button for a 30-second countdown and reloads the captcha.
 */
package com.solneren.android.prometheus.view.forget;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.util.ValidateUtil;

public class ForgetUI extends BaseUI<ForgetView> implements View.OnClickListener {

	private EditText phoneEdt, codeEdt, psw01, psw02,imgCodeEdt;
	private Button getAgainBtn, submitBtn;

	private ImageView imgGetAgainBtn;
	private TimeCount time;
	private View view;
	private TextView tips_mobile;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.forget_fragment, container, false);
		initView();
		setButton();
		return view;
	}

	private void initView() {
		phoneEdt = (EditText) view.findViewById(R.id.teledt);
		phoneEdt.setText(manager.username);
		// Leaving the phone field with exactly 11 characters reloads the captcha image for the
		// typed number; any other length keeps the old image.
		phoneEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1) {
					String phoneNumber = phoneEdt.getText().toString();
					if(phoneNumber.length() == 11){
						AppContext.getHttpBitmap(phoneNumber, imgGetAgainBtn);	
					}
				}

			}
		});
		
		imgCodeEdt = (EditText)view.findViewById(R.id.img_codeedt);
		imgGetAgainBtn = (ImageView) view.findViewById(R.id.img_getagin);
		AppContext.getHttpBitmap("43256563244", imgGetAgainBtn);
		codeEdt = (EditText) view.findViewById(R.id.codeedt);
		getAgainBtn = (Button) view.findViewById(R.id.getagin);
		psw01 = (EditText) view.findViewById(R.id.pswedt01);
		psw02 = (EditText) view.findViewById(R.id.pswedt02);
		submitBtn = (Button) view.findViewById(R.id.registerbtn);

		tips_mobile = (TextView) view.findViewById(R.id.tips_mobile);
		tips_mobile.setVisibility(View.INVISIBLE);

		// 30000 ms in total with 1000 ms ticks, so the resend button counts down once a second for
		// 30 seconds.
		time = new TimeCount(30000, 1000);
		
		// A prefilled 11-character username gets its captcha at once; manager.username is read
		// directly, so it must be non-null here.
		if (manager.username.length() == 11) {
			getImgValidateCode();
		}

	}
	
	private void getImgValidateCode(){
		String phoneNumber = phoneEdt.getText().toString();
		// Loads only when ValidateUtil.phone returns false; that result decides, not the field
		// length.
		if (!ValidateUtil.phone(phoneNumber)){
			AppContext.getHttpBitmap(phoneNumber, imgGetAgainBtn);
		}
	}

	@Override
	protected void clean() {
		codeEdt.setText("");
		imgCodeEdt.setText("");
		psw01.setText("");
		psw02.setText("");
	}

	private void setButton() {
		imgGetAgainBtn.setOnClickListener(this);
		getAgainBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}
	
	private void onClickGetImgAgain(){
		getImgValidateCode();
	}

	private void onClickGetAgain() {
		String phoneNumber = phoneEdt.getText().toString();
		String imgCode = imgCodeEdt.getText().toString();
		// The image code must be exactly four characters and is upper-cased before sending, so
		// 'ab3k' goes out as 'AB3K'.
		if (imgCode.length() != 4) {
			AppContext.getViewManager().alert("请先输入图片验证码");
		} else if (!ValidateUtil.phone(phoneNumber)) {
			manager.toGetValidateCode(imgCode.toUpperCase(), phoneNumber);
		}
	}

	/**
	 * Starts the resend lockout and reloads the captcha for the current phone field.
	 */
	public void startTime() {
		time.start();
		getImgValidateCode();
	}

	private void onClickSubmit() {
		String codestr = codeEdt.getText().toString();
		String psw1 = psw01.getText().toString();
		String psw2 = psw02.getText().toString();
		String phoneNumber = phoneEdt.getText().toString();
		// The checks short-circuit, and submission happens only when all three return false; the
		// second password field is the one sent.
		if (!ValidateUtil.phone(phoneNumber)
				&& !ValidateUtil.phoneCode(codestr)
				&& !ValidateUtil.password(psw1, psw2))
			manager.toForget(codestr, psw2, phoneNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_getagin:
			onClickGetImgAgain();
			break;
		case R.id.getagin:
			onClickGetAgain();
			break;
		case R.id.registerbtn:
			onClickSubmit();
			break;
		}

	}

	public void setPhone(String phone) {
		phoneEdt.setText(phone);
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getAgainBtn.setText("再次获取验证码");
			getAgainBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getAgainBtn.setClickable(false);
			// Shows whole seconds left, truncated, so 29500 ms displays as 29.
			getAgainBtn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
	}

}
