/*
 * Popup that estimates earnings for a product. On init it reads the term, yield and name from
 * CalculatePopView.data. When the calculate button is pressed, it computes two income figures from
 * the entered amount and term. Cancel closes the popup through the view, and clean empties both
 * inputs when the view is removed.
 */
package com.solneren.android.prometheus.view.popup;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

import java.text.DecimalFormat;

public class CalculatePopUI extends BaseUI<CalculatePopView> implements View.OnClickListener {

	private ImageButton cancel;
	private ImageButton calculate;
	private EditText amtEdt;
	private EditText timeEdt;
	private TextView incomeTxt;
	private TextView aliyIncomeTxt;
	private View view;
	private Long  proDeadlineDays;
	private Double proYield;
	private String proName;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.calculate_profit, container, false);
		// Reads the view's Bundle, so CalculatePopView.setParams must run before the UI is
		// created.
		proDeadlineDays = manager.data.getLong("dead_line_month");
		proYield = manager.data.getDouble("yield");
		proName = manager.data.getString("name");
		initView();
		return view;
	}
	
	private void initView() {
		amtEdt = (EditText) view.findViewById(R.id.amt);
		timeEdt = (EditText) view.findViewById(R.id.time);
		incomeTxt = (TextView) view.findViewById(R.id.income);
		aliyIncomeTxt = (TextView) view.findViewById(R.id.aliyincome);
		cancel = (ImageButton) view.findViewById(R.id.canclebtn);
		calculate = (ImageButton) view.findViewById(R.id.calculatebtn);
		TextView title = (TextView) view.findViewById(R.id.title);
		// Puts the product name in front of the title text defined in the layout.
		title.setText(proName+title.getText());
		cancel.setOnClickListener(this);
		calculate.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		if (v == cancel) {
			manager.close();
		}
		if (v == calculate) {
			calculateProfit();
		}
	}

	@Override
    protected void clean() {
        amtEdt.setText("");
        timeEdt.setText("");
    }
	
	private void calculateProfit() {
		String amtStr = amtEdt.getText().toString();
		String timeStr = timeEdt.getText().toString();
		// Checks the amount first, so only the first empty field gets an error mark.
		if (amtStr.isEmpty()) {
			amtEdt.setError(Html.fromHtml("<font color=#E10979>理财金额不能为空！</font>"));
		}else if (timeStr.isEmpty()) {
			timeEdt.setError(Html.fromHtml("<font color=#E10979>理财期限不能为空！</font>"));
		}else{
			double amt = Double.parseDouble(amtStr);
			double time = Double.parseDouble(timeStr);
			// Example: yield 0.08, term 360, time 90 and amount 10000 give 0.08/360*90*10000 =
			// 200, shown as 200.00. Input that Double.parseDouble rejects throws
			// NumberFormatException out of this method.
			double income = proYield/proDeadlineDays * time * amt;
			double aliyIncome = 0.04659/365 * time * amt;
			
			// The pattern has no required integer digit, so 0.5 formats as .50. The branches below
			// add a leading 0 to give 0.50 for values under 1.
			DecimalFormat df = new DecimalFormat("###.00");
			if (income<1) {
				incomeTxt.setText("0" + df.format(income));
			}else{
				incomeTxt.setText(df.format(income));
			}
			if (aliyIncome<1) {
				aliyIncomeTxt.setText("0" + df.format(aliyIncome));
			}else{
				aliyIncomeTxt.setText(df.format(aliyIncome));
			}
		}
	}

}
