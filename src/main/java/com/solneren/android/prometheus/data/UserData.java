/*
 * Keeps the signed-in user's state in memory and persists part of it to the "user"
 * SharedPreferences file. save and load cover only username, password, session, lock,
 * lastBankCard, isMasterOn and unReadMsgCount. Nickname, identity, manager details, bank cards and
 * the other two unread counters live only in memory, so a fresh instance starts them empty after
 * load. clean blanks every field except username and then saves, so the stored username survives
 * it. Login and card binding are derived from password and idCard rather than stored as flags.
 */
package com.solneren.android.prometheus.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.solneren.android.prometheus.core.BaseData;
import com.solneren.android.prometheus.data.item.BankCardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据
 */
public class UserData extends BaseData {

    // 用户名
    private String                username        = "";
    // 用户密码
    private String                password        = "";
    /**
     * Persisted under the key "session" and restored by load.
     */
    private String                session         = "";
    private String                nickname        = "";
    private String                idName          = "";
    private String                idCard          = "";
    // 经理信息
    private String                managerMobile   = "";
    private String                managerName     = "";
    private String                managerDep      = "";
    private String                managerLoginName = "";
    /**
     * Persisted under the key "isMasterOn"; load falls back to false.
     */
    private boolean               isMasterOn;                             // 是否是主经理
    private boolean               lock;
    private boolean               hasExPassword;                          // 是否有交易密码
    /**
     * Not persisted; clean empties this same list in place rather than replacing it.
     */
    private List<BankCardItem>    bankCards       = new ArrayList<BankCardItem>();
    private String                lastBankCard    = "";
    /**
     * Not persisted and separate from unReadMsgCount; clean resets it to 0.
     */
    private int                   unreadMessageCount;
    private int                   unreadChatCount;
    /**
     * The only unread counter that is persisted, under the key "unreadcount".
     */
    private int                  unReadMsgCount;						  // 未读互动

    /**
     * @Title: clean
     * @Description: 清空并保存用户数据
     */
    @Override
    public void clean(Context context) {
        // username is left as is, so after clean and save the stored username remains while the
        // password is emptied.
        password = "";
        session = "";
        nickname = "";
        idName = "";
        idCard = "";
        managerMobile = "";
        managerName = "";
        managerDep = "";
        managerLoginName = "";
        lock = false;
        hasExPassword = false;
        lastBankCard = "";
        unreadChatCount = 0;
        unreadMessageCount = 0;
        isMasterOn = false;
        // clear() empties the existing list, so any reference taken earlier from getBankCards also
        // becomes empty.
        bankCards.clear();
        unReadMsgCount = 0;
        // Saving here writes the emptied password, so a later load makes isOnline return false.
        save(context);
    }

    /**
     * @Title: dispose
     * @Description: 释放用户数据
     */
    @Override
    public void dispose() {

    }

    /**
     * @Title: save
     * @Description: 保存用户数据
     */
    @Override
    public void save(Context context) {
    	// The key names written here must match those read in load; a key renamed on one side only
    	// makes load fall back to its default.
    	SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();        
		editor.putString("username", this.username);
		editor.putString("password", this.password);
		editor.putString("session", this.session);
		editor.putBoolean("lock", this.lock);
		editor.putString("lastBankCard", this.lastBankCard);
		editor.putBoolean("isMasterOn", this.isMasterOn);
		editor.putInt("unreadcount", this.unReadMsgCount);
		// commit blocks until the write finishes; its success result is ignored.
		editor.commit();
    }

    /**
     * @Title: load
     * @Description: 加载用户数据
     */
    @Override
    public void load(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		this.username = prefs.getString("username", "");
		this.password = prefs.getString("password", "");
		this.session = prefs.getString("session", "");
		this.lock = prefs.getBoolean("lock", false);
		// The fallback is the current field value rather than "", so a missing key keeps whatever
		// lastBankCard already holds in memory.
		this.lastBankCard = prefs.getString("lastBankCard", lastBankCard);
		this.isMasterOn = prefs.getBoolean("isMasterOn", false);
		this.unReadMsgCount = prefs.getInt("unreadcount", 0);	
    }

    /*登录*/
    public boolean isOnline() {
        // Online means only that password is non-empty; session is not checked. After clean,
        // password is "" and this returns false.
        if (this.password != null && this.password.length() > 0)
            return true;
        else
            return false;
    }

    /*绑定投资银行卡*/
    public boolean isBindCard() {
        // Bound means idCard is non-empty. load never sets idCard, so this reflects only what was
        // set in memory since the object was created or last cleaned.
        if (this.idCard != null && this.idCard.length() > 0)
            return true;
        else
            return false;
    }

    /*用户名*/
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /*会话*/
    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /*密码*/
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /*身份证号*/
    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
    
    public String getNickname(){
    	return this.nickname;
    }
    
    public void setNickname(String nickname){
    	this.nickname = nickname;
    }
    
    public String getIdName(){
    	return this.idName;
    }
    
    public void setIdName(String idName){
    	this.idName = idName;
    }
    
    public String getManagerMobile(){
    	return this.managerMobile;
    }
    
    public void setManagerMobile(String mobile){
    	this.managerMobile = mobile;
    }
    
    public String getManagerName(){
    	return this.managerName;
    }
    
    public void setManagerName(String managerName){
    	this.managerName = managerName;
    }
    
    public String getManagerDep(){
    	return this.managerDep;
    }
    
    public void setManagerDep(String managerDep){
    	this.managerDep = managerDep;
    }
    
    public String getManagerLoginName(){
    	return this.managerLoginName;
    }
    
    public void setManagerLoginName(String managerLoginName){
    	this.managerLoginName = managerLoginName;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isHasExPassword() {
        return hasExPassword;
    }

    public void setHasExPassword(boolean hasExPassword) {
        this.hasExPassword = hasExPassword;
    }

    /**
     * Returns the live list; changes made through it alter this object but reach storage only
     * through code outside save, which never writes cards.
     */
    public List<BankCardItem> getBankCards() {
        return bankCards;
    }

    /**
     * Stores the reference as given. Keep it non-null, because clean calls clear() on it.
     */
    public void setBankCards(List<BankCardItem> bankCards) {
        this.bankCards = bankCards;
    }

    public String getLastBankCard() {
        return lastBankCard;
    }

    public void setLastBankCard(String lastBankCard) {
        this.lastBankCard = lastBankCard;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getUnreadChatCount() {
        return unreadChatCount;
    }

    public void setUnreadChatCount(int unreadChatCount) {
        this.unreadChatCount = unreadChatCount;
    }


    public boolean isMasterOn() {
        return isMasterOn;
    }

    public void setMasterOn(boolean isMasterOn) {
        this.isMasterOn = isMasterOn;
    }

	/**
	 * @return the unReadMsgCount
	 */
	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	/**
	 * @param unReadMsgCount the unReadMsgCount to set
	 */
	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}

}
