/*
 * Drop-down popup holding an unbind-bank-card button, anchored below a given view. The content
 * view is inflated once in init, while each showPopupWindow call builds a new PopupWindow around
 * it. A click reads the card chosen in the bank list; with a card it opens the pay view in unbind
 * mode, otherwise it shows an alert, and it closes the popup in both cases.
 */
package com.solneren.android.prometheus.core.screen;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.Stage;
import com.solneren.android.prometheus.data.item.BankCardItem;

public class OptionPopupWindow implements View.OnClickListener {
	
	private Stage stage;
	private View contentView;
	private PopupWindow popupWindow;
	private BankCardItem bankCardItem;
	
	public OptionPopupWindow(Stage stage){
		this.stage = stage;
		
		init();
	}
	
	public void init(){
		contentView = LayoutInflater.from(stage).inflate(R.layout.unbindbankcard_popupwindow, null);
		Button unbindBtn = (Button) contentView.findViewById(R.id.popup_unbindbankcard_btn);
		unbindBtn.setOnClickListener(this);
	}
	
	private void setBankCardItem(){
		bankCardItem = AppContext.getViewManager().bankList().getUnbindCardItem();
	}
	
	public void showPopupWindow(View view){
		// The final true makes the window focusable.
		popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// Returning false leaves every touch to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		popupWindow.setBackgroundDrawable(stage.getResources().getDrawable(android.R.color.white));
		popupWindow.showAsDropDown(view);
	}
	
	/**
	 * Does nothing when the popup was never shown or is already dismissed.
	 */
	public void closePopupWindow(){
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_unbindbankcard_btn:
			onClickUnbindBankCard();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The card is read again on each click, so the latest choice in the bank list is used.
	 */
	private void onClickUnbindBankCard(){
		setBankCardItem();
		if(bankCardItem != null) {
			AppContext.getViewManager().pay().showForUnbindBankCard(true);
		} else {
			AppContext.getViewManager().alert("您未选中指定银行卡");
		}
		closePopupWindow();
	}
}
