/*
 * Presents an IntroduceUI as a popup: show() hands this view to the view manager's popup and
 * close() asks it to close the current popup. Once the view is removed, doRemoved calls the view
 * manager's no-argument show(), so leaving the introduction always leads on to that call. The
 * other lifecycle hooks do nothing.
 */
package com.solneren.android.prometheus.view.introduct;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

public class IntroductView extends BaseView<IntroduceUI> {

    @Override
    protected void doUICreated() {

    }

    @Override
    protected IntroduceUI doInit() {
        return new IntroduceUI();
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
        AppContext.getViewManager().show();
    }

    @Override
    protected void doRefresh() {

    }

    @Override
    protected void doAddViewAnimEnd() {

    }

    @Override
    public void show() {
        AppContext.getViewManager().popup(this);
    }

    @Override
    public void close() {
        AppContext.getViewManager().closePopup();
    }


    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void dispose() {

    }
}
