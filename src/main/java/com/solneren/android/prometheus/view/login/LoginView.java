/*
 * Login popup controller that supplies LoginUI and prefills the stored username once the UI
 * exists. It forwards the UI's actions to the login controller or to the phone-registration and
 * forgot-password screens. The isCancel flag is set on add and cleared by the login, register and
 * forgot actions, and on removal it decides whether the view manager selects index 0.
 */
package com.solneren.android.prometheus.view.login;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

public class LoginView extends BaseView<LoginUI> {

    /**
     * True while the popup has been opened but not left through login, register or forgot;
     * toCancelLogin also sets it.
     */
    private boolean isCancel;

    @Override
    protected void doUICreated() {
        LoginUI ui = getDisplay();
        ui.setUsername(AppContext.getDataManager().user().getUsername());
    }

    @Override
    protected LoginUI doInit() {
        return new LoginUI();
    }

    @Override
    protected void doAdded() {
        isCancel = true;
    }

    @Override
    protected void doCached() {

    }

    @Override
    protected void doRestore() {

    }

    @Override
    protected void doRemoved() {
        if (isCancel) {
            AppContext.getViewManager().select(0);
        }
    }

    @Override
    protected void doRefresh() {

    }

    @Override
    protected void doAddViewAnimEnd() {

    }

    @Override
    public void show() {
        AppContext.getViewManager().popup(this, true);
    }

    @Override
    public void close() {
        AppContext.getViewManager().closePopup();
    }

    @Override
    public String getTitle() {
        return "登录";
    }

    @Override
    public void dispose() {

    }

    public void toLogin(String username, String password) {
        isCancel = false;
        AppContext.getControllerManager().login().toLogin(username, password);
    }

    public void toRegister(String username) {
        isCancel = false;
        // isCancel is cleared before close() so that the removal which follows does not trigger
        // select(0).
        close();
        AppContext.getViewManager().phone().show(username);
    }

    public void toForget(String username) {
		// Tracking failures are swallowed so they never block the navigation below.
		try {
	    	JSONObject eventObject=new JSONObject();
	    	eventObject.put("渠道", AppContext.getChannel());
	    	ZhugeSDK.getInstance().track(AppContext.getContext(), "测试", eventObject);
    	} catch(Exception e) {
    	}
        isCancel = false;
        close();
        AppContext.getViewManager().forget().show(username);
    }

    public void toCancelLogin() {
        isCancel = true;
        close();
    }
}
