/*
 * Controls the nickname screen. Once the UI exists, doUICreated loads the current nickname from
 * user data into the field. Submits are forwarded to the account controller. The screen is pushed
 * from the right and popped to the right through the view manager, and the other hooks do nothing.
 */
package com.solneren.android.prometheus.view.changeNick;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.UserData;

public class ChangeNickView extends BaseView<ChangeNickUI> {

    @Override
    protected void doUICreated() {
        // Runs after the UI is created, so getDisplay() already has its field; a null user throws
        // NullPointerException.
        UserData user = AppContext.getDataManager().user();
        getDisplay().setNick(user.getNickname());
    }

    @Override
    protected ChangeNickUI doInit() {
        return new ChangeNickUI();
    }

    @Override
    protected void doAdded() {
    }

    @Override
    protected void doCached() {
    }

    @Override
    protected void doRestore() {
    }

    @Override
    protected void doRemoved() {
    }

    @Override
    protected void doRefresh() {
    }

    @Override
    protected void doAddViewAnimEnd() {
    }

    @Override
    public void show() {
        AppContext.getViewManager().pushFromRight(this);
    }

    @Override
    public void close() {
        AppContext.getViewManager().popToRight();
    }

    @Override
    public String getTitle() {
        return "修改昵称";
    }

    @Override
    public void dispose() {

    }

    public void toChangeNick(String nickname){
        // No check happens here; the nickname reaches the account controller exactly as the UI
        // passed it.
        AppContext.getControllerManager().account().toChangeNick(nickname);
    }
}
