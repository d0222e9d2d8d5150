/*
 * Wraps the title bar: it looks up the bar's widgets from the Stage, toggles their visibility and
 * routes clicks on back, more, log, share and unbind-card to the app's view manager. The title,
 * back and optional more buttons come by id from the caller; the others use fixed ids.
 */
package com.solneren.android.prometheus.core.screen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.Stage;

public class Head implements View.OnClickListener {
	private ViewGroup desktop;
	private View display;
	private TextView title;
	private Button more;
	private TextView logBtn;
	private Button back;
	private RelativeLayout rightOption;
	private Button share;
	private ImageButton unbindBankCard;

	public Head(Stage stage, int titleBtnId, int backBtnId, int moreBtnId) {
		desktop = (ViewGroup) stage.findViewById(R.id.desktop);
		display = stage.findViewById(R.id.head);
		title = (TextView) stage.findViewById(titleBtnId);
		back = (Button) stage.findViewById(backBtnId);
		rightOption = (RelativeLayout) stage.findViewById(R.id.right_option);
		share = (Button) stage.findViewById(R.id.share_btn);
		unbindBankCard = (ImageButton) stage.findViewById(R.id.unbindbankcard_btn);
		
		logBtn = (TextView) stage.findViewById(R.id.logbtn);
		back.setOnClickListener(this);
		logBtn.setOnClickListener(this);
		share.setOnClickListener(this);
		unbindBankCard.setOnClickListener(this);
		// A moreBtnId of zero or less means there is no more button; the field stays null.
		if (moreBtnId > 0) {
			more = (Button) stage.findViewById(moreBtnId);
			more.setOnClickListener(this);
		}
	}

	public String getTitle() {
		return (String) title.getText();
	}

	public void showHead(boolean toShow) {
		display.setVisibility(toShow ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 显示返回按钮
	 * 
	 * @param toShow
	 */
	public void showBack(boolean toShow) {
		// INVISIBLE keeps the button's layout space, unlike the GONE used by the other toggles.
		back.setVisibility(toShow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 显示右侧的更多按钮组
	 * 
	 * @param toShow
	 */
	public void showRightOption(boolean toShow) {
		rightOption.setVisibility(toShow ? View.VISIBLE : View.GONE);
	}

	public void showShare(boolean toShow) {
		share.setVisibility(toShow ? View.VISIBLE : View.GONE);
	}
	
	public void showUnbindBankCard(boolean toShow) {
		unbindBankCard.setVisibility(toShow ? View.VISIBLE : View.GONE);
	}
	
	public void showLogBtn(boolean toShow) {
		logBtn.setVisibility(toShow ? View.VISIBLE : View.GONE);
	}



	/**
	 * A null title is ignored; one longer than 7 characters is cut to its first 7 plus "...", e.g.
	 * "Transaction history" becomes "Transac...".
	 */
	public void setTitle(String title) {
		if (title != null) {
			if (title.length() > 7) {
				title = new StringBuilder(title.substring(0, 7)).append("...")
						.toString();
			}
			this.title.setText(title);
		}
	}

	public void setRightOption(View option) {
	}

	/**
	 * Each widget is matched by identity in separate checks, so one click triggers at most the
	 * action of the view that was tapped.
	 */
	@Override
	public void onClick(View v) {
		AppLog.w("debug", "on click head button");
		if (v == back) {
			AppContext.getViewManager().popToRight();

		}
		if (v == more) {
			AppContext.getViewManager().showMore();
		}
		if (v == logBtn) {
			AppContext.getViewManager().returnTicketLog().show();
		}
		if (v == share) {
			AppContext.getViewManager().shareView().show();
		}
		if (v == unbindBankCard) {
			AppContext.getViewManager().showPopupWindow(unbindBankCard);
		}
	}
}
