/*
 * Builds the share panel: image buttons pick a numeric share type, a back button closes, and a URL
 * label opens a browser. Clicks are forwarded to the owning ShareView through manager, which
 * either closes the popup or calls toShare with the chosen type. ShareView also sizes the panel
 * and fills in its message text once this UI exists.
 */
package com.solneren.android.prometheus.view.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

public class ShareUI extends BaseUI<ShareView> implements View.OnClickListener
{
	private View view;
	private ImageButton message;// 短息
	private ImageButton wxFriend;// 微信好友
	private ImageButton wxFriendLine;// 朋友圈
	/**
	 * Share type passed to manager.toShare: 2 for message_btn, 0 for wechat_btn, 1 for
	 * wechat_friend_btn.
	 */
	private int type;
	private TextView shareTxt;
	private Button backBtn;
	private TextView urlTxt;
	
	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    view =inflater.inflate(R.layout.share_view, container, false);
	    initView();
	    return view;
	}
	
	private void initView(){
				
		message = (ImageButton)view.findViewById(R.id.message_btn);
		wxFriend = (ImageButton)view.findViewById(R.id.wechat_btn);
		wxFriendLine = (ImageButton)view.findViewById(R.id.wechat_friend_btn);
		shareTxt = (TextView)view.findViewById(R.id.sharetxt);
		backBtn = (Button)view.findViewById(R.id.backbtn);
		
		message.setOnClickListener(this);
		wxFriend.setOnClickListener(this);
		wxFriendLine.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		urlTxt = (TextView)view.findViewById(R.id.urltxt);
        urlTxt.setOnClickListener(this);
	}
	
	/**
	 * Overwrites the inflated root's layout height, so it only works after doInit has set view;
	 * ShareView calls it from doUICreated.
	 */
	public void setHeight(int value){
	    view.getLayoutParams().height = value;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.message_btn: type = 2; break;
	        case R.id.wechat_btn: type = 0; break;
	        case R.id.wechat_friend_btn: type = 1; break;
	        // Opens the fixed address with an ACTION_VIEW intent, then returns so the close and
	        // share handling below is skipped.
	        case R.id.urltxt: {
	            Intent intent = new Intent();
	            intent.setData(Uri.parse("http://app.example/"));//Url 就是代表URL 定位符的字符串
	            intent.setAction(Intent.ACTION_VIEW);
	            getActivity().startActivity(intent);
	            return;
	        }
        // backbtn has no case of its own; it falls through here and is matched by identity below.
        default:
            break;
	    }
	    if (v == backBtn){
            manager.close();
        } else {
            manager.toShare(type);
        }
	}
	public void setShareTxt(String content){
		shareTxt.setText(content);
	}
	
}
