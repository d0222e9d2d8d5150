/*
 * Drives the registration form: it wires the fields and buttons to the RegisterView manager, which
 * requests the image code, SMS code and registration. Requesting an SMS code needs a non-empty
 * image-code entry. Submitting goes ahead only when all three validators return false. A 30-second
 * countdown timer locks the resend button between requests, and startTime both starts it and
 * reloads the image code.
 */
package com.solneren.android.prometheus.view.register;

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

public class RegisterUI extends BaseUI<RegisterView>implements
		View.OnClickListener {
	/**
	 * Countdown that drives the resend button's label and clickability; it touches getAgainBtn, so
	 * it must only run after initView has found the button.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getAgainBtn.setText("再次获取验证码");
			getAgainBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getAgainBtn.setClickable(false);
			// Whole seconds are left by integer division, e.g. 29500 ms left shows 29.
			getAgainBtn.setText(millisUntilFinished / 1000 + "秒后可重新发送");

		}
	}

	/**
	 * Static, so all instances share one timer, and initView replaces it with a new one each time.
	 */
	private static TimeCount time;
	private View view;
	private EditText codeEdt, psw01, psw02, nickName;
	private Button getAgainBtn, registerBtn;
	private TextView tips_mobile;
	private ImageView imageCode;
	private EditText imageCodeInput;

	/**
	 * The tips view starts INVISIBLE in initView, and this only sets its text.
	 */
	public void setPhone(String phone) {
		tips_mobile.setText("已成功发送验证码短信（免费）到号码" + phone);
	}

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.register_fragment, container, false);
		initView();
		setButton();
		return view;
	}

	public void setHeight(int height) {
		// Only valid after doInit has inflated view and the view has layout params from its
		// parent.
		view.getLayoutParams().height = height;
	}

	private void setButton() {
		getAgainBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}

	private void onClickGetAginBtn() {
		String code = imageCodeInput.getText().toString();
		// Only a non-empty image code is sent; otherwise an alert asks for one and no request is
		// made.
		if (code != null && code.length() > 0) {
			manager.toGetValidateCode(code);
		} else {
			AppContext.getViewManager().alert("请输入图片验证码！");
		}
	}

	private void onClickRegisterBtn() {
		String code = codeEdt.getText().toString(), password01 = psw01
				.getText().toString(), password02 = psw02.getText().toString(), nickname = nickName
				.getText().toString();
		// Registration runs only when all three ValidateUtil calls return false; only the second
		// password is passed on.
		if (!ValidateUtil.phoneCode(code)
				&& !ValidateUtil.password(password01, password02)
				&& !ValidateUtil.nickname(nickname)) {
			manager.toRegister(code, password02, nickname);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.getagin:
			onClickGetAginBtn();
			break;
		case R.id.registerbtn:
			onClickRegisterBtn();
			break;
		// Tapping the image asks the manager for a fresh image code.
		case R.id.code_image:
			manager.toGetImageCode(imageCode);
			break;
		}
	}

	private void initView() {
		nickName = (EditText) view.findViewById(R.id.nick_name);
		codeEdt = (EditText) view.findViewById(R.id.codeedt);
		getAgainBtn = (Button) view.findViewById(R.id.getagin);
		psw01 = (EditText) view.findViewById(R.id.pswedt01);
		psw02 = (EditText) view.findViewById(R.id.pswedt02);
		registerBtn = (Button) view.findViewById(R.id.registerbtn);
		tips_mobile = (TextView) view.findViewById(R.id.tips_mobile);
		tips_mobile.setVisibility(View.INVISIBLE);
		imageCode = (ImageView) view.findViewById(R.id.code_image);
		imageCodeInput = (EditText) view.findViewById(R.id.iamge_code_input);
		// The first image code is loaded as soon as the view exists, before any click.
		manager.toGetImageCode(imageCode);
		imageCode.setOnClickListener(this);
		// 30000 ms total with a tick every 1000 ms.
		time = new TimeCount(30000, 1000);// 构造CountDownTimer对象
	}

	@Override
	protected void clean() {
		super.clean();
		// Empties every input and the tips text after the base cleanup.
		nickName.setText("");
		codeEdt.setText("");
		psw01.setText("");
		psw02.setText("");
		tips_mobile.setText("");
		imageCodeInput.setText("");
	}

	public void startTime() {
		time.start();
		// The image code is reloaded together with the timer start, so a new one is needed for the
		// next request.
		manager.toGetImageCode(imageCode);
	}
}
