/*
 * Popup that tells the user to reset the trade password. It inflates must_reset_pwd_pop, and its
 * one button closes the popup and then calls toShowResetPayPwd on ResetPwdPopView.
 */
package com.solneren.android.prometheus.view.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

public class ResetPwdPopUI extends BaseUI<ResetPwdPopView> implements View.OnClickListener {
    private Button sureBtn;
    private View view;

    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.must_reset_pwd_pop, container, false);
        sureBtn = (Button) view.findViewById(R.id.okbtn);
        sureBtn.setOnClickListener(this);
        return view;
    }

    /**
     * Overwrites the height in the view's existing layout params.
     */
    public void setHeight(int h) {
        view.getLayoutParams().height = h;
    }

    @Override
    public void onClick(View view) {
        manager.close();
        manager.toShowResetPayPwd();
    }
}
