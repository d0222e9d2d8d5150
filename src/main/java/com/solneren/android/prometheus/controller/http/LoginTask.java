/*
 * Logs a user in with a username and the MD5 digest of the password, then on status 0 fills the
 * shared UserData from the response, saves it, and starts a status lookup and a message-center
 * request. The bank cards in the response are matched against SettingData. When a follow-up task
 * is set with setNext, every outcome, success or error, goes to it through continueByLogin instead
 * of a UI update. Otherwise the bundle goes through dispatchHttp to doUpdateUI, which connects
 * chat on success and alerts respDesc on failure.
 */
package com.solneren.android.prometheus.controller.http;

import android.os.Bundle;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.data.SettingData;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.BankCardItem;
import com.solneren.android.prometheus.service.TcpService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends BaseHttpTask {
	
	private static final String URL = "account/appLogin";

	private String username;
	private String password;
	private boolean auto; // 是否自动登录
	
	/**
	 * Optional task waiting on this login. While it is set, this task never dispatches its own UI
	 * update and reports only a success flag to it.
	 */
	private BaseHttpTask next;
	
	public LoginTask(String username, String password) {
		this(username, password, false);
	}
	
	public LoginTask(String username, String password, boolean auto) {
		super();
		this.username = username;
		this.password = password;
		this.auto = auto;
	}
	
	public void setNext(BaseHttpTask next) {
		this.next = next;
	}

	@Override
	protected void doPrepared() {
		setAPI(URL);
		addParam("userName", username);
		addParam("password", CodeUtil.MD5(password));
	}
	
	@Override
	protected void doHandleSuccess(JSONObject json) throws JSONException {
		
		int status = json.getInt("status");
		String respDesc = json.getString("respDesc");
		
		Bundle data = new Bundle();
		data.putInt("status", status);
		data.putString("respDesc", respDesc);
		
		if (status == 0) {
			UserData user = AppContext.getDataManager().user();
			user.setUsername(username);
			user.setPassword(password);
			user.setNickname(json.getString("nickName"));
			// An absent or JSON-null mrName falls back to the nickname set just above, so idName
			// is filled on every successful login.
			if (!json.isNull("mrName")) {
				user.setIdName(json.getString("mrName"));
			} else {
				user.setIdName(user.getNickname());
			}
			if (!json.isNull("idCardCode")) {
				user.setIdCard(json.getString("idCardCode"));
			}
			user.setHasExPassword(!json.getString("exPassword").equals("0")); // 仅当存在并且不为0时才能视为设置了交易密码
			// bankCards gives the loop count, not the length of banks, so a banks array with fewer
			// entries makes getJSONObject throw JSONException. A count of 0 skips the block and
			// leaves the stored cards as they were.
			int bankNum = json.getInt("bankCards");
			if (bankNum > 0) {
				SettingData setting = AppContext.getDataManager().setting();
				List<BankCardItem> bankCardList = new ArrayList<BankCardItem>();
				JSONArray array = json.getJSONArray("banks");
				for (int i = 0; i < bankNum; i++) {
					JSONObject obj = array.getJSONObject(i);
					BankCardItem item = new BankCardItem();
					item.setId(obj.getLong("id"));
					item.setCardNum(obj.getString("accountNumber"));
					item.setBankName(obj.getString("bank"));
					item.setSource(setting.getSupportBank(item.getBankName()));
					bankCardList.add(item);
				}
				user.setBankCards(bankCardList);
			}
			AppContext.getDataManager().save(user);
			// 登录成功后查询状态
			AppContext.getControllerManager().login().toLookupStatus();
			// 请求消息数据
			new GetMessageCenter(1, 15).submit();
		}
		
		// A non-zero status still reaches next, as false, so the chained task decides how to go
		// on.
		if (next != null) {
			next.continueByLogin(status == 0);
		} else {
			dispatchHttp(data);
		}
	}
	
	@Override
	protected void doHandleNetworkError(int status, String log) {
		if (next != null) {
			next.continueByLogin(false);
		} else {
			super.doHandleNetworkError(status, log);
		}
	}
	
	@Override
	protected void doHandleServerError() {
		if (next != null) {
			next.continueByLogin(false);
		} else {
			super.doHandleServerError();
		}
	}
	
	@Override
	protected void doUpdateUI(Bundle data) {
		int status = data.getInt("status");
		if (status == 0) {
			TcpService.getInstance().connectChat();
			// Automatic logins stay silent; only a manual login goes on to onLogin.
			if (!auto) {
				AppContext.getControllerManager().login().onLogin();
			}
		} else {
			AppContext.getViewManager().alert(data.getString("respDesc"));
		}
	}
}
