/*
 * Two-stage refund popup. In the first stage the user picks how many tickets to return, using the
 * add and plus buttons or by typing. The second stage warns what the annualized yield will become
 * before the refund is sent. The owning ReturnTicketPopView (manager) supplies the counts and
 * rates when the layout is built, and it receives the final count through goCancelTicket. The
 * TextWatcher keeps the text field and tickets in step, so every setText also reparses the count.
 */
package com.solneren.android.prometheus.view.popup;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

/**
 * 退票V
 */
public class ReturnTicketPopUI extends BaseUI<ReturnTicketPopView> implements View.OnClickListener,TextWatcher{

	private EditText ticketsNum;
	private Button addBtn;
	private Button plusBtn;
	private Button sureBtn;
	private Button cancelBtn;
	/**
	 * Chosen count, starting at 1; it is also rewritten from the field's text on every edit.
	 */
	private int tickets=1; //设置张数
	private View view;
	private double rate;
	private TextView returnRemind;  //退票提示
	private RelativeLayout ticketsNumPart;
	private LinearLayout btnGroup1;
	private LinearLayout btnGroup2;
	private Button sureBtn1;
	private Button cancelBtn1;
	private int size;
	private TextView title;
	
	
	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	
		view = inflater.inflate(R.layout.return_ticket_pop, container, false);
		
		// The counts and rates come from the manager, so they must already be parsed when the
		// layout is inflated. For example, 5 bought and 2 cancelled leaves size 3, and a yield of
		// 8.5 minus a refund rate of 5.25 gives rate 3.25.
		size =manager.getTotalSize()-manager.getCancelSize();
		rate=manager.getYearIrr()-manager.getCancelPayRate();
		initView();
		return view;
	}

	@Override
	protected void clean() {
		// Resetting the text also resets tickets to 1 through afterTextChanged.
		ticketsNum.setText("1");
		super.clean();
	}

	/**
	 * 
	 * 初始化视图
	 */
	private void initView(){
		title=(TextView)view.findViewById(R.id.title);
		addBtn =(Button) view.findViewById(R.id.add_btn);
		addBtn.setOnClickListener(this);
		plusBtn=(Button) view.findViewById(R.id.plus_btn);
		plusBtn.setOnClickListener(this);
		sureBtn = (Button)view.findViewById(R.id.okbtn);
		sureBtn.setOnClickListener(this);
		cancelBtn = (Button)view.findViewById(R.id.canclebtn);
		cancelBtn.setOnClickListener(this);
		sureBtn1 = (Button)view.findViewById(R.id.okbtn1);
		sureBtn1.setOnClickListener(this);
		cancelBtn1 = (Button)view.findViewById(R.id.canclebtn1);
		cancelBtn1.setOnClickListener(this);
		btnGroup1 = (LinearLayout)view.findViewById(R.id.btn_group1);
		btnGroup2 = (LinearLayout)view.findViewById(R.id.btn_group2);
		ticketsNumPart=(RelativeLayout)view.findViewById(R.id.tikets_num_part);
		returnRemind=(TextView)view.findViewById(R.id.return_remind);
		ticketsNum=(EditText)view.findViewById(R.id.tikets_mun_txt);
		ticketsNum.addTextChangedListener(this);
		ticketsNum.setSelection(1);
		ticketsNum.setText("1");
		// The fixed prefix is 18 characters long, so the spans from 18 to 22 colour and enlarge
		// the first four characters of the rate, e.g. "3.25".
		SpannableString sp=new SpannableString("选择退票操作后，此资产年化收益将变为"+rate+"%，请慎重选择");
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 18,22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(50), 18,22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		returnRemind.setText(sp);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			tickets+=1;
			ticketsNum.setText(tickets+"");
			break;
		case R.id.plus_btn:
			tickets-=1;
			// Floors the count at 1 and skips setText, leaving the field showing its previous
			// value.
			if(tickets<=0){
				tickets=1;
				break;
			}
			ticketsNum.setText(tickets+"");
			break;
		case R.id.canclebtn:
			manager.close();
			break;
		// First confirmation: checks that the count lies within 1..size, then swaps the count
		// picker and first button group for the warning and the second button group, without
		// sending anything.
		case R.id.okbtn:
			if(tickets<=0){
				AppContext.getViewManager().alert("请至少选择一张票！");
				return;
			}
			if(tickets>size){
				AppContext.getViewManager().alert("你可退票的最大张数为:"+size);
				return;
			}
			
			returnRemind.setVisibility(View.VISIBLE);
			ticketsNumPart.setVisibility(View.GONE);
			btnGroup2.setVisibility(View.VISIBLE);
			btnGroup1.setVisibility(View.GONE);
			title.setText("温馨提示");
			break;
		case R.id.okbtn1:
			// Re-checks the upper bound before the refund request is made with the count chosen in
			// the first stage.
			if(tickets>size){
				AppContext.getViewManager().alert("你可退票的最大张数为:"+size);
				return;
			}
			manager.goCancelTicket(tickets);
			break;
			
		case R.id.canclebtn1:
			// Puts the first-stage layout back before the popup closes.
			returnRemind.setVisibility(View.GONE);
			ticketsNumPart.setVisibility(View.VISIBLE);
			btnGroup1.setVisibility(View.VISIBLE);
			btnGroup2.setVisibility(View.GONE);
			manager.close();
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		// Empty or non-numeric text, e.g. after every digit is deleted, sets the count to 1
		// without changing the displayed text.
		try{
			tickets=Integer.parseInt(s.toString());
		}catch(Exception e){
			e.printStackTrace();
			tickets=1;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
