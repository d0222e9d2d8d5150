/*
 * Confirmation popup for placing a call. It inflates call_pop_view, shows the number set by
 * CallPhonePopView, and routes its two buttons back to the view. Cancel only closes the popup; OK
 * asks the view to close and dial.
 */
package com.solneren.android.prometheus.view.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

public class CallPhonePopUI extends BaseUI<CallPhonePopView> implements View.OnClickListener {
	
	
	private Button cancel;
	private Button call;
	private TextView phoneTxt;
	private View view;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.call_pop_view, container, false);
		initView();
		return view;
	}
	
	private void initView() {
		phoneTxt = (TextView) view.findViewById(R.id.contact_mobile);
		cancel = (Button) view.findViewById(R.id.canclebtn);
		call = (Button) view.findViewById(R.id.okbtn);
		cancel.setOnClickListener(this);
		call.setOnClickListener(this);	
	}

	/**
	 * Compares the clicked view by reference to the bound buttons rather than by id.
	 */
	@Override
	public void onClick(View v) {
		if (v==cancel) {
			onClickCancleBtn();
		}else if (v==call) {
			onClickOkBtn();
		}
	}

	private void onClickCancleBtn() {
		manager.close();
	}
	
	private void onClickOkBtn() {
		manager.toCall();
	}

	/**
	 * CallPhonePopView.doUICreated calls this after initView has bound phoneTxt.
	 */
	public void setPhoneTxt(String phone) {
		 phoneTxt.setText(phone);		
	}

}
