/*
 * Inflates the form in doInit, takes stored values through setSource, and on submit checks the
 * trimmed entries. It then either moves on or asks manager to bind. clean clears both the stored
 * values and the fields, so the next use starts empty.
 */
package com.solneren.android.prometheus.view.bindIdCard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

/**
 * Name and ID number form. A user who is already bound gets the stored values; submitting them
 * unchanged moves on without binding again.
 */
public class BindIdCardUI extends BaseUI<BindIdCardView> implements View.OnClickListener {

	private EditText nameEdt;
	private EditText idCardEdt;
	// 已绑定的姓名和身份证号, 未绑定时为null
	private String sourceName;
	private String sourceIdCard;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bindidcard_fragment, container, false);
		nameEdt = (EditText) view.findViewById(R.id.bindidcard_name_edt);
		idCardEdt = (EditText) view.findViewById(R.id.bindidcard_idnumber_edt);
		view.findViewById(R.id.submitbtn).setOnClickListener(this);
		return view;
	}

	/**
	 * Call only after doInit, since it writes into the edit texts built there.
	 */
	public void setSource(String name, String idCard) {
		sourceName = name;
		sourceIdCard = idCard;
		nameEdt.setText(name);
		idCardEdt.setText(idCard);
	}

	@Override
	protected void clean() {
		sourceName = null;
		sourceIdCard = null;
		nameEdt.setText("");
		idCardEdt.setText("");
	}

	@Override
	public void onClick(View v) {
		// Entries are trimmed first, so spaces alone count as empty.
		String name = nameEdt.getText().toString().trim();
		String idCard = idCardEdt.getText().toString().trim();
		if (name.length() == 0) {
			AppContext.getViewManager().alert("请输入姓名");
		} else if (idCard.length() == 0) {
			AppContext.getViewManager().alert("请输入身份证号");
		} else if (name.equals(sourceName) && idCard.equals(sourceIdCard)) {
			// Both entries equal the stored ones, so no new bind is made. When nothing is stored,
			// sourceName is null, equals is false, and this branch is never reached.
			manager.toNext();
		} else {
			// Any edit ends here, and so do stored values with spaces that trimming removed.
			manager.toBindIdCard(name, idCard);
		}
	}
}
