/*
 * Screen for entering an invitation code, checking it and then confirming the account manager it
 * belongs to. One button serves both steps. While the manager row is hidden, a click checks the
 * code's length and asks the controller to verify it. After onNextBindManager shows the row, the
 * same click asks the controller to bind instead. updateInit and updateComplete set the screen to
 * the empty entry state or to a read-only result. All widget fields are assigned in doInit, so
 * these public methods only work after the UI has been created.
 */
package com.solneren.android.prometheus.view.InvitationCode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

public class InvitationCodeUI extends BaseUI<InvitationCodeView> implements  View.OnClickListener{
	
	private EditText invitenumber_edt;//输入邀请码
	private TextView managername_text;//客户经理名字显示
	private LinearLayout managername_linear;//客户经理布局
	private View verify_btn;//校验按钮
	private View view;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating must come before initView, which looks up every widget inside view.
		view=inflater.inflate(R.layout.invitationcode_fragment, container,
				false);
		initView();
		setButton();
		return view;
	}
	
	private void initView(){
		invitenumber_edt=(EditText)view.findViewById(R.id.invitationcode_invitenumber_edt);
		managername_text=(TextView)view.findViewById(R.id.invitationcode_managername_text);
		managername_linear=(LinearLayout)view.findViewById(R.id.invitationcode_managername_linear);
		verify_btn=view.findViewById(R.id.invitationcode_verify_btn);	
	}
	
	/**
	 * set the button
	 */
	private void setButton(){
		verify_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//验证
		case R.id.invitationcode_verify_btn:
			onClickVerifyBtn();
			break;
		default:
			break;
		}		
	}
	
	/**
	 * The manager row's visibility is the only record of the current step: INVISIBLE after
	 * updateInit means verify, VISIBLE after onNextBindManager means finish.
	 */
	private void onClickVerifyBtn(){
		if(managername_linear.getVisibility()==View.VISIBLE)
			onClickFinish();//完成
		else
			onClickVerify();//验证
	}

	
	/**
	 * 验证
	 */
	private void onClickVerify(){
		String inviteNumber=invitenumber_edt.getText().toString().trim();
		// Length is counted after trimming, so surrounding spaces are ignored. A 10-character code
		// gets the alert and no request is sent.
		if(inviteNumber.length()!=11){
			AppContext.getViewManager().alert("邀请码长度应为11位，请确认后输入");
			return;
		}
		manager.toVerifyInvitationCode(inviteNumber);
	}
	
	private void onClickFinish(){
		manager.toBindInvitationManager();		
	}
	
	/**
	 * 更新为初始化界面
	 */
	public void updateInit(){
		// Resets every flag that onNextBindManager and updateComplete change, so the screen can
		// return to entry from either state.
		invitenumber_edt.setText("");
		managername_text.setText("");
		managername_linear.setVisibility(View.INVISIBLE);
		invitenumber_edt.setEnabled(true);
		invitenumber_edt.setFocusable(true);
		invitenumber_edt.setClickable(true);
		invitenumber_edt.setFocusableInTouchMode(true);
		managername_text.setEnabled(true);
		verify_btn.setVisibility(View.VISIBLE);
		// Puts back the verify background that onNextBindManager swaps for the finish one.
		verify_btn.setBackgroundResource(R.drawable.invitationcode_verify_btnbg);
	}
	
	/**
	 * 验证成功下一步绑定客户经理
	 * @param managername 客户经理姓名
	 */
	public void onNextBindManager(String managername) {
		// Locks the field so the verified code cannot be edited before binding; its text is kept.
		invitenumber_edt.setClickable(false);//变为不可点 
		invitenumber_edt.setFocusable(false);//不可获取焦点,不可编辑

		managername_linear.setVisibility(View.VISIBLE);	
		managername_text.setText(managername);
		// From here a click goes to onClickFinish, because the manager row is now VISIBLE.
		verify_btn.setBackgroundResource(R.drawable.invitationcode_finish_btnbg);
	}
	
	/**
	 * 设置客户经理信息页面
	 * @param invitecode 客户经理邀请码
	 * @param managername 客户经理姓名
	 */
	public void updateComplete(String invitecode,String managername){
		invitenumber_edt.setText(invitecode);
		managername_text.setText(managername);
		managername_linear.setVisibility(View.VISIBLE);

		invitenumber_edt.setEnabled(false);
		managername_text.setEnabled(false);
		// GONE removes the button, so neither verify nor finish can be triggered in this read-only
		// state.
		verify_btn.setVisibility(View.GONE);		
	}
}
