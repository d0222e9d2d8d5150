/*
 * Controls the chat screen's ChatUI and pages its history from the chat controller. Creating the
 * UI zeroes the user's unread counters, the end of the entry animation loads page 1, and each
 * addMoreMessage call loads the next page. pageNum and offsize go to getMessageList together, and
 * offsize counts messages appended through receivedMsg since the last initial load. Sent messages
 * are forwarded to the controller and then echoed into the UI.
 */
package com.solneren.android.prometheus.view.chat;

import android.view.View;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.ChatMessage;

import java.util.Collections;
import java.util.List;

public class ChatView extends BaseView<ChatUI>{
	
	private static final int pageSize = 20;
	
	/**
	 * Number of messages appended through receivedMsg since doAddViewAnimEnd reset it to 0.
	 */
	private int offsize;
	
	private int pageNum;
	
	@Override
	protected void doUICreated() {
		UserData user = AppContext.getDataManager().user();
		user.setUnreadChatCount(0);
		user.setUnReadMsgCount(0);
		getDisplay().initView();
	}

	@Override
	protected ChatUI doInit() {
		return new ChatUI();
	}

	@Override
	protected void doAdded() {	}

	@Override
	protected void doCached() { }

	@Override
	protected void doRestore() { }

	@Override
	protected void doRemoved() {
		getDisplay().recycle();
	}

	@Override
	protected void doRefresh() { }

	@Override
	public void show() {
		AppContext.getViewManager().pushFromRight(this);
	}

	@Override
	public void close() {
		AppContext.getViewManager().popToRight();
	}
	
	@Override
	public String getTitle() {
		String title = AppContext.getDataManager().user().getManagerName();
		if (title == null || title.length() <= 0) {
			title = "示例理财客服";
		}
		return title;   
	}

	@Override
	public void dispose() { 
	}

	
	public void sendChat(ChatMessage newMessage) {
		AppContext.getControllerManager().chat().sendChat(newMessage);
		// Echoes the sent message into the list and raises offsize.
		receivedMsg(newMessage);
	}

	
	public void inputSmiley(int position) {
		getDisplay().inputSmilely(position);		
	}

	public void switchViewBg(View v,int bgOne,int bgTwo){
		// The tag must be an Integer; 1 switches to bgTwo and sets 2, 2 switches to bgOne and sets
		// 1, and any other value leaves the view unchanged.
		if(((Integer)v.getTag())==1){ 
			v.setBackgroundResource(bgTwo);
			v.setTag(2); 			
		}else if(((Integer)v.getTag())==2){
			v.setBackgroundResource(bgOne);
			v.setTag(1); 
		}
	}
	
	
	public void receivedMsg(ChatMessage item) {
		offsize++;		
		getDisplay().received(item);
	}
	
	public void downloadOverMsg(ChatMessage item){
		getDisplay().downloadOverMsg(item);
	}
	
	@Override
	protected void doAddViewAnimEnd() {
		offsize=0;
		// Every entry restarts paging at page 1 with offsize 0, and the next call then asks for
		// page 2.
		pageNum=1;
		List<ChatMessage>  messageList=
				AppContext.getControllerManager().chat().getMessageList(pageNum, pageSize,offsize);
		pageNum++;
		if(messageList!=null){
			if(messageList.size()>0)
			  Collections.sort(messageList);
			getDisplay().received(messageList);
			getDisplay().setListViewListener();
		}		
	}
	
	public void addMoreMessage(){
		AppLog.v("debug", "pageNum:" + pageNum + "pageSize:" + pageSize + "offsize:" + offsize);
		List<ChatMessage>  messageList=
				AppContext.getControllerManager().chat().getMessageList(pageNum, pageSize,offsize);
		// Advances even when the page comes back empty or null.
		pageNum++;
		if(messageList!=null&&messageList.size()>0){
			Collections.sort(messageList);			
			getDisplay().loadMoreMessage(messageList);
		}
	}		
}
