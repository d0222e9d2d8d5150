/*
 * Controller for the invitation-code screen. When added, it decides whether to show code entry or
 * the existing manager, then relays verify and bind requests to the login controller. doAdded
 * fills title, inviteCode and managerName. doUICreated then chooses updateInit when inviteCode is
 * null, otherwise updateComplete. A verify reply stores the returned id, which the later bind
 * request sends, so binding relies on a prior successful verify.
 */
package com.solneren.android.prometheus.view.InvitationCode;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.UserData;

public class InvitationCodeView extends BaseView<InvitationCodeUI> {
	
	private String inviteCode; //客户经理邀请码
	private String managerName; //客户经理姓名
	private String title; //标题
	private String id;

	@Override
	protected void doUICreated() {
		if(inviteCode==null)
			getDisplay().updateInit();
		else
			getDisplay().updateComplete(inviteCode, managerName);
	}

	@Override
	protected InvitationCodeUI doInit() {
		return new InvitationCodeUI();
	}

	@Override
	protected void doAdded() {
		UserData user = AppContext.getDataManager().user();
		// For either of the two listed manager login names, the code is cleared so the entry flow
		// appears. Any other user sees the manager's mobile number and name read-only.
		if (user.getManagerLoginName().equals("yltx001")||user.getManagerLoginName().equals("garnoro_cs")) {
			title = "输入邀请码";
			inviteCode=null;
			managerName=null;
		} else {
			title = "我的邀请码";	
			inviteCode=user.getManagerMobile();	
			managerName=user.getManagerName();
		}
	}

	@Override
	protected void doCached() {

	}

	@Override
	protected void doRestore() {

	}

	@Override
	protected void doAddViewAnimEnd() {

	}

	@Override
	protected void doRemoved() {

	}

	@Override
	protected void doRefresh() {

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
	public void dispose() {

	}

	@Override
	public String getTitle() {
		return title;
	}
	
	/**
	 * 验证邀请码
	 * @param inviteNumber 邀请码
	 */
	public void toVerifyInvitationCode(String inviteNumber){
		AppContext.getControllerManager().login().toVerifyInvitationCode(inviteNumber);		
	}
	
	public void onVerifyInvitationCode(String id,String managername){
		// This id is what toBindInvitationManager sends; until a verify succeeds it is null.
		this.id=id;
		getDisplay().onNextBindManager(managername);
	}
	
	/**
	 * 绑定客户经理
	 */
	public void toBindInvitationManager(){
		AppContext.getControllerManager().login().toBindInvitationManager(id);		
	}
	
	public void onBindInvitationManager(){		
		AppContext.getViewManager().alert("恭喜，成功设置客户经理");
		// Closing after the alert pops the screen off to the right.
		close();
	}
}
