/*
 * Full-height result popup. It inflates pay_success_pop, lets PaySucPopView replace the title and
 * body text, and closes through the view when the OK button is clicked.
 */
package com.solneren.android.prometheus.view.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

public class PaySucPopUI extends BaseUI<PaySucPopView> implements View.OnClickListener {
    private TextView title;
    private TextView content;
    private View view;

    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pay_success_pop, container, false);
        Button okBtn = (Button) view.findViewById(R.id.okbtn);
        title = (TextView) view.findViewById(R.id.title);
        content = (TextView) view.findViewById(R.id.content);
        okBtn.setOnClickListener(this);
        return view;
    }

    public void setContent(String title,String content){
        this.title.setText(title);
        this.content.setText(content);
    }

    @Override
    public void onClick(View view) {
            // Only okBtn registers this listener, so any click here means OK.
            this.manager.close();
    }

    public void setHeight(int h) {
        // Changes the existing layout params in place; PaySucPopView passes the screen height.
        view.getLayoutParams().height = h;
    }
}
