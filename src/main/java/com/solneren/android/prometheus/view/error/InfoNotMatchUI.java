/*
 * Inflates the info-mismatch error layout and makes its calltxt view clickable, passing that text
 * as the number to dial.
 */
package com.solneren.android.prometheus.view.error;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;

public class InfoNotMatchUI extends BaseUI<InfoNotMatchView> implements View.OnClickListener {

    private View view;
    private TextView call;

    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.infonotmatch_error_view, container, false);
        call = (TextView) view.findViewById(R.id.calltxt);
        call.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The visible text is used directly as the phone number handed to the call view.
        if (v == call) {
            AppContext.getViewManager().callPhone().show(call.getText().toString());
        }
    }
}
