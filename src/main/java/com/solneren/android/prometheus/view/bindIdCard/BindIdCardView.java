/*
 * Screen controller for binding an identity card. When the UI is created it fills the form from
 * the current user if a card is already bound, otherwise it clears it. The binding request goes to
 * the login controller. The int given to show picks what onBind and toNext do afterwards: either
 * close the screen or move on to bank card binding.
 */
package com.solneren.android.prometheus.view.bindIdCard;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.UserData;

public class BindIdCardView extends BaseView<BindIdCardUI> {

    /**
     * Flow selector from show(int): 0 and 1 are tested below.
     */
    private int type;

    @Override
    protected void doUICreated() {
        UserData user = AppContext.getDataManager().user();
        if (user.isBindCard()) {
            getDisplay().setSource(user.getIdName(), user.getIdCard());
        } else {
            getDisplay().clean();
        }
    }

    @Override
    protected BindIdCardUI doInit() {
        return new BindIdCardUI();
    }

    @Override
    protected void doAdded() {

    }

    @Override
    protected void doCached() {

    }

    @Override
    protected void doRestore() {
        // Restoring this view closes it, so it is not shown again when navigation returns to it.
        close();
    }

    @Override
    protected void doRemoved() {

    }

    @Override
    protected void doRefresh() {

    }

    public void show(int type) {
        this.type = type;
        show();
    }

    @Override
    public void show() {
        // The UI returned here is discarded; the push below is what puts the view on screen.
        doInit();

        AppContext.getViewManager().pushFromRight(this);
    }

    @Override
    public void close() {
        AppContext.getViewManager().popToRight();
    }

    @Override
    public String getTitle() {
        return "绑定身份证";
    }

    @Override
    public void dispose() {

    }

    public void toBindIdCard(String _name, String _idCardCode) {
        AppContext.getControllerManager().login().toBindIdCard(_name, _idCardCode);
    }

    public void onBind() {
        // Any type other than 0 continues to bank card binding, while toNext continues only for 1:
        // type 2 goes on here but closes in toNext.
        if (type == 0) {
            AppContext.getViewManager().alert("恭喜，绑定身份证成功");
            close();
        } else {
            AppContext.getViewManager().bindBankCard().showForBindId(true);
        }
    }

    public void toNext() {
        if (type == 1) {
            AppContext.getViewManager().bindBankCard().showForBindId(true);
        } else {
            close();
        }
    }

    @Override
    protected void doAddViewAnimEnd() {

    }
}
