/*
 * Controller for ErrorUI: show(int) stores the status and installs this view as content; when the
 * UI is created, doUICreated hands that status to setAnim, and doRemoved releases the animation.
 * Most other lifecycle hooks are empty.
 */
package com.solneren.android.prometheus.view.error;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

public class ErrorView extends BaseView<ErrorUI> {

    private int status;

    @Override
    protected void doUICreated() {
        getDisplay().setAnim(status);
    }

    @Override
    protected ErrorUI doInit() {
        return new ErrorUI();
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
        getDisplay().cleanCallBack();//手动释放动画
    }

    @Override
    protected void doRefresh() {

    }

    @Override
    protected void doAddViewAnimEnd() {

    }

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


    /**
     * The status must be stored before show(), since doUICreated reads it once the UI exists; a
     * plain show() leaves it at 0.
     */
    public void show(int status){
        this.status=status;
        show();
    }
}
