/*
 * Drives the share popup: it creates ShareUI, sizes it to the screen height, fills in the text,
 * and opens or closes it through the view manager's popup slot. A chosen share type becomes an
 * Intent with type, title, content, url and iconUrl extras, which is handed to WXEntryActivity.
 * setContent or show(String) supply the message beforehand.
 */
package com.solneren.android.prometheus.view.share;

import android.content.Intent;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.wxapi.WXEntryActivity;

public class ShareView extends BaseView<ShareUI>
{
	/**
	 * Share message; doUICreated copies it into the UI label, and toShare uses it once it is
	 * longer than two characters.
	 */
	private String content;

	public ShareView(){}
	
	@Override
	protected ShareUI doInit() {
		return new ShareUI();
	}

	@Override
	protected void doUICreated() {
	    ShareUI ui = getDisplay();
	    ui.setHeight(AppContext.getViewManager().getScreenHeight());
		ui.setShareTxt(content);
	}

	@Override
	protected void doAdded() {}

	@Override
	protected void doCached() {}

	@Override
	protected void doRestore() {}

	@Override
	protected void doRemoved() {}

	@Override
	protected void doRefresh() {}

	@Override
	protected void doAddViewAnimEnd() {}

	/***map接口*************/

	@Override
	public void show() {
	    AppContext.getViewManager().popup(this);
	}

	@Override
	public void close() {
	    AppContext.getViewManager().closePopup();
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void dispose() {}

	public void toShare(int type) {
        String shareContent = "生财有鹿，指引我的财富成长计划，一起来成为理财达人吧！";
        // Null content, or content of two characters or fewer, falls back to the default text; for
        // example "ab" is replaced, but "abc" is kept.
        if(content != null && content.length() > 2){
            shareContent = content;
        }
       
        String shareTitle = "生财有鹿";
        toShare(type, shareTitle, shareContent, "http://app.example/index.html", "");
    }
    
    public static void toShare(int type, String title, String content, String url, String iconUrl){
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("url", url);
        intent.putExtra("iconUrl", iconUrl);
        AppContext.startAnotherActive(intent, WXEntryActivity.class);
    }
    
    /**
     * Stores the message first, so both the label and later toShare calls use it.
     */
    public void show(String content) {
        this.content = content;
        show();
    }
	
	public void setContent(String project_name,String expect_year_yield,String stay_day,String request_people){
	    content = "生财有鹿，财富推荐：" + project_name + "，预期年化：" + expect_year_yield + "%," + "理财期限：" + stay_day +
                "天，" + request_people + "人已申购，一起来成为理财达人吧！";
	}

    public void goBrowser(String url) {
        AppContext.goBrowser(url); 
    }
}
