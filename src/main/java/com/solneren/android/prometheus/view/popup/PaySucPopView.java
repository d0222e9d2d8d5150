/*
 * Shows the success popup. show(title, content) stores the texts and opens PaySucPopUI, whose
 * height is set to the screen height when it is created. Closing returns the app to its root: it
 * closes the popup, pops all pushed pages and selects index 1.
 */
package com.solneren.android.prometheus.view.popup;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;

public class PaySucPopView extends BaseView<PaySucPopUI> {

    private String content;
    private String title;

    @Override
    protected void doUICreated() {
        PaySucPopUI ui = getDisplay();
        ui.setHeight(AppContext.getViewManager().getScreenHeight());
        // Both texts must be non-null and longer than 2 characters; otherwise the layout's own
        // texts stay. For example, 提交成功 (4 characters) passes.
        if (title!=null&&title.length()>2&&content!=null&&content.length()>2) {
            ui.setContent(title,content);
        }
    }

    @Override
    protected PaySucPopUI doInit() {
        return new PaySucPopUI();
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
        AppContext.getViewManager().popup(this);
    }

    @Override
    public void close() {
        AppContext.getViewManager().closePopup();
        AppContext.getViewManager().popAllToRight();
        AppContext.getViewManager().select(1);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void dispose() {

    }

    public void show(String title, String content) {
        this.title = title;
        this.content = content;
        show();
    }

}
