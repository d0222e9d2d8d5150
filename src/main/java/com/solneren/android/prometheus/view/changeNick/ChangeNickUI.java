/*
 * Nickname form: doInit inflates the layout, keeps the name field and makes this the submit
 * button's listener. setNick fills the field, and onClick sends its text to
 * ChangeNickView.toChangeNick.
 */
package com.solneren.android.prometheus.view.changeNick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

public class ChangeNickUI extends BaseUI<ChangeNickView> implements View.OnClickListener {
    private EditText name;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.change_nick_fragment, container, false);
		
		name = (EditText) view.findViewById(R.id.nametxt);

		view.findViewById(R.id.submitbtn).setOnClickListener(this);
		
		return view;
	}

    public void setNick(String value){
        // Needs doInit to have run first, or name is null.
        name.setText(value);
    }

    @Override
    public void onClick(View v) {
        // Sent as typed, with no trim and no empty check.
        String value = name.getText().toString();

        manager.toChangeNick(value);
    }
}
