/*
 * Password-change form with old, new and confirm fields and a submit button. doInit inflates the
 * layout, binds the fields in initView and then attaches the click listener in setButton. On
 * submit, all three values are trimmed and checked with ValidateUtil. If the checks pass, the old
 * and confirmed passwords go to the owning view's toSubmit. clean empties the fields.
 */
package com.solneren.android.prometheus.view.changeLoginPsw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.util.ValidateUtil;

public class ChangeLoginPswUI extends BaseUI<ChangeLoginPswView> implements View.OnClickListener {
    private EditText oldpsw_edt;
    private EditText newpsw_edt;
    private EditText affirmpsw_edt;
    private Button submit_btn;
    private View view;

    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.changeloginpsw_fragment, container, false);
        // Must run before setButton, which dereferences submit_btn.
        initView();
        setButton();
        return view;
    }

	/*
     * 初始化界面元素
	 */

    private void initView() {
        oldpsw_edt = (EditText) view.findViewById(R.id.changeloginpsw_oldpsw_edt);
        newpsw_edt = (EditText) view.findViewById(R.id.changeloginpsw_newpsw_edt);
        affirmpsw_edt = (EditText) view.findViewById(R.id.changeloginpsw_affirmpsw_edt);
        submit_btn = (Button) view.findViewById(R.id.changeloginpsw_submit);
    }

	/*
     * 给button设置监听器
	 */

    private void setButton() {
        submit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button registers this listener, so other ids fall through silently.
        switch (v.getId()) {
            case R.id.changeloginpsw_submit:
                onClickSubmitBtn();
                break;
        }

    }

    @Override
    protected void clean() {
        super.clean();
        oldpsw_edt.setText("");
        newpsw_edt.setText("");
        affirmpsw_edt.setText("");
    }

    private void onClickSubmitBtn() {
        final String oldPswStr = oldpsw_edt.getText().toString().trim();
        final String psw1 = newpsw_edt.getText().toString().trim();
        final String psw2 = affirmpsw_edt.getText().toString().trim();

        // A true result from ValidateUtil.password aborts the submit; the pair check runs only if
        // the old password passes.
        if (ValidateUtil.password(oldPswStr) || ValidateUtil.password(psw1, psw2)){
            return;
        }
        // The confirmation value is sent; the new-password field is used only in the check.
        manager.toSubmit(oldPswStr , psw2);
    }
}
