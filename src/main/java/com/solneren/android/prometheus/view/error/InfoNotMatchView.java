/*
 * Minimal controller that creates an InfoNotMatchUI and installs this view as content on show;
 * every lifecycle hook, close and dispose is empty and the title is null.
 */
package com.solneren.android.prometheus.view.error;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

public class InfoNotMatchView extends BaseView<InfoNotMatchUI> {

    @Override
    protected void doUICreated() {

    }

    @Override
    protected InfoNotMatchUI doInit() {
        return new InfoNotMatchUI();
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

    /**
     * Showing is just setting this view as the content of the shared view manager.
     */
    @Override
    public void show() {
        AppContext.getViewManager().setContent(this);
    }

    @Override
    public void close() {

    }


    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void dispose() {

    }
}
