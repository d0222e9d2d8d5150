/*
 * Links the chat UI, the local message database and the sending handlers, and keeps the unread
 * counters in UserData. Outgoing messages are stamped with the user and the manager, stored, then
 * sent as text or as a file. Incoming or downloaded messages are shown at once if the chat view is
 * visible, otherwise they are counted as unread. Every count change ends in updateUnreadTips,
 * which sets the footer badge and refreshes an open HtmlSubPageView. _skipCount holds back badge
 * refreshes for messages already added by onUnreadChat.
 */
package com.solneren.android.prometheus.controller;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.controller.protocol.ChatHandler;
import com.solneren.android.prometheus.core.BaseController;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.ChatMessage;
import com.solneren.android.prometheus.service.TcpService;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;

import java.util.List;

public class ChatController extends BaseController {

	// 用于跳过未读提示刷新
	private int _skipCount;

	@Override
	public void dispose() {
	}

	/**
	 * 
	 * 获取消息列表
	 * 
	 * 
	 * @param pageNum
	 * @param pageSize
	 * @param offsize
	 * @return
	 */
	public List<ChatMessage> getMessageList(int pageNum, int pageSize,
			int offsize) {

		// Opening the list marks chat unread as read. Example: unread messages 5 and chat unread 3
		// become 2 and 0, and the badge is refreshed before the query.
		UserData user = AppContext.getDataManager().user();

		int count = user.getUnreadChatCount();
		user.setUnReadMsgCount(user.getUnReadMsgCount() - count);
		user.setUnreadChatCount(0);

		updateUnreadTips();

		return AppContext.getControllerManager().db()
				.getMessageList(user.getUsername(), pageNum, pageSize, offsize);
	}

	/**
	 * 发送消息
	 */
	public void sendChat(ChatMessage item) {
		UserData user = AppContext.getDataManager().user();

		// 注入
		item.setFrom(user.getUsername());
		// The sender is the current user and the recipient is the user's manager; the message is
		// stored before either send path runs.
		item.setFromname(user.getIdName());
		item.setTo(user.getManagerLoginName());
		item.setToName(user.getManagerName());

		// 存储
		AppContext.getControllerManager().db().newChatMessage(item);

		// 11 为文字消息，其余按文件发送
		if (item.getType() == 11) {
			ChatHandler.toSendChat(item);
		} else {
			ChatHandler.toSendFile(item);
		}
	}

	/**
	 * 标记消息已读
	 * @param msgID
	 */
	public void readChat(int msgID){
		AppContext.getControllerManager().db().read(msgID) ;
	}
	
	/**
	 * 根據消息ID刪除數據
	 * @param msgID
	 */
	public void deleteById(int msgID){
		AppContext.getControllerManager().db().deleteById(msgID) ;
	}
	
	/**
	 * 收到消息反馈(文字，图片)
	 * 
	 * @param item
	 *            消息实体
	 */
	public void onReceivedChat(ChatMessage item) {

		// Each arrival uses up one of the skips granted by onUnreadChat(count).
		_skipCount--;

		AppContext.getControllerManager().db().newChatMessage(item);
		// Types 12 and 13 also start a download through TcpService.
		if (item.getType() == 12 || item.getType() == 13)
			TcpService.getInstance().connectForDownload(item);

		if (AppContext.getViewManager().chat().visible()) {
			AppContext.getViewManager().chat().receivedMsg(item);
			// Passing -1 only recomputes the chat count from unread messages, without adding to
			// it.
			onUnreadChat(-1);
		} else {
			UserData user = AppContext.getDataManager().user();
			user.setUnReadMsgCount(user.getUnReadMsgCount() + 1);

			// Example: after onUnreadChat(2) while the chat is hidden, the first two arrivals
			// bring _skipCount to 1 and then 0 with no refresh, and the third reaches -1 and
			// refreshes.
			if (_skipCount < 0) {
				onUnreadChat(0);
			}
		}

		AppContext.playTipMusic();
	}

	/**
	 * 下载消息完毕
	 */
	public void onDownloadOver(ChatMessage item) {
		// Shares the same skip counter and unread logic as onReceivedChat.
		_skipCount--;

		if (AppContext.getViewManager().chat().visible()) {
			AppContext.getViewManager().chat().downloadOverMsg(item);
			onUnreadChat(-1);
		} else {
			UserData user = AppContext.getDataManager().user();
			user.setUnReadMsgCount(user.getUnReadMsgCount() + 1);

			if (_skipCount < 0) {
				onUnreadChat(0);
			}
		}

		AppContext.playTipMusic();
	}

	/** 刷新未读消息 */
	public void onUnreadChat(int count) {
		// Chat unread becomes unread messages plus a positive count. Example: 4 unread messages
		// and count 2 give 6, with _skipCount set to 2; a count of zero or less adds nothing.
		UserData user = AppContext.getDataManager().user();

		int unreadChat = user.getUnReadMsgCount();

		if (count > 0) {
			_skipCount = count;
			unreadChat += count;
		}

		user.setUnreadChatCount(unreadChat);

		updateUnreadTips();
	}

	// 更新消息列表
	public void updateUnreadTips() {
		UserData user = AppContext.getDataManager().user();
		// The badge shows chat unread plus the separate unread message count.
		AppContext.getViewManager().setFootNo(user.getUnreadChatCount()+user.getUnreadMessageCount());

		// 更新消息列表
		BaseView<?> currView = AppContext.getViewManager().getContent();
		// Only an HtmlSubPageView content gets its tips refreshed, and a failure there is printed
		// and ignored.
		if (currView instanceof HtmlSubPageView) {
			try {
				((HtmlSubPageView) currView).updateTips();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
