/*
 * Login form that inflates the login layout and binds the username and password fields. It routes
 * clicks on the login, register, forgot-password and close controls to the LoginView held as
 * manager. Register and forgot pass along whatever username is typed, while login passes both
 * fields only after the validation check.
 */
package com.solneren.android.prometheus.view.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.util.ValidateUtil;

public class LoginUI extends BaseUI<LoginView> implements View.OnClickListener {

    private View view;
    private EditText usernameText;
    private EditText passwordText;

    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.login_fragment, container, false);
        initView(view);
        setButton(view);
        return view;
    }

    private void initView(View view) {
        usernameText = (EditText) view.findViewById(R.id.teledt);
        passwordText = (EditText) view.findViewById(R.id.loginpswedt);
    }

    @Override
    protected void clean() {
        super.clean();
        // Only the password is wiped on clean; the username field keeps its text.
        passwordText.setText("");
    }

    private void setButton(View view) {
        view.findViewById(R.id.loginbtn).setOnClickListener(this);
        view.findViewById(R.id.registerbtn).setOnClickListener(this);
        view.findViewById(R.id.forget_pwd).setOnClickListener(this);
        view.findViewById(R.id.finish).setOnClickListener(this);
    }

    public void setUsername(String username) {
        // A null username is shown as an empty field rather than being passed straight to setText.
        username = username == null ? "" : username;
        usernameText.setText(username);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through the switch and are ignored.
        switch (view.getId()) {
            case R.id.registerbtn:
                onClickRegister();
                break;
            case R.id.loginbtn:
                onClickLogin();
                break;
            case R.id.forget_pwd:
                onClickForget();
                break;
            case R.id.finish:
                onClickClose();
                break;
        }
    }

    private void onClickLogin() {
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();
        // The request is sent only when both ValidateUtil checks return false; if either returns
        // true the click has no effect and nothing is shown.
        if (ValidateUtil.phone(username) || ValidateUtil.password(password)) {
            // TODO 不能登陆
        } else {
            manager.toLogin(username, password);
        }

    }

    private void onClickRegister() {
        String username = usernameText.getText().toString();
        // The typed username is forwarded even when it is empty.
        manager.toRegister(username);
    }

    private void onClickForget() {
        String username = usernameText.getText().toString();
        manager.toForget(username);
    }

    private void onClickClose() {
        manager.toCancelLogin();
    }
}
