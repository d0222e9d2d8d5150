/*
 * Hosts barcode scanning: it creates ScanUI, hides the header while shown and holds the
 * CaptureActivityHandler that ScanUI creates and clears. handleDecode stores a non-empty decoded
 * text and closes the page. When the page is removed, doRemoved passes that text as JSON to the
 * HtmlSubPageView then showing, clears it and shows the header again.
 */
package com.solneren.android.prometheus.view.scan;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.zxing.Result;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;
import com.solneren.android.prometheus.view.widget.ViewfinderView;
import com.solneren.android.prometheus.zxing.decoding.CaptureActivityHandler;

import org.json.JSONObject;

/**
 * 二维码扫描页面
 */

public class ScanView extends BaseView<ScanUI> {

    /**
     * Last non-empty decoded text; null means there is nothing to deliver when the page is
     * removed.
     */
    private String result;
    private CaptureActivityHandler handler;

    public ScanView() {
        super();
    }

    public ViewfinderView getViewfinderView() {
        return getDisplay().getViewFinderView();
    }

    public CaptureActivityHandler getHandler() {
        return handler;
    }

    public void setHandler(CaptureActivityHandler handler) {
        this.handler = handler;
    }

    @Override
    protected void doUICreated() {
        AppContext.getViewManager().showHead(false);
        // ScanUI.initView depends on the inflated layout, so it is called here after the UI is
        // created rather than in doInit.
        getDisplay().initView();
    }

    @Override
    protected ScanUI doInit() {
        return new ScanUI();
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
        // The result is delivered only when the current content is an HtmlSubPageView; otherwise
        // it is dropped but still cleared below. Example: result a"b gives the JSON
        // {"result":"a\"b"}.
        if (result != null) {
            BaseView<?> curContent = AppContext.getViewManager().getContent();
            if (curContent instanceof HtmlSubPageView) {
                HtmlSubPageView subHtml = (HtmlSubPageView) curContent;
                // 扫描内容需转义后再拼入JSON
                String json = "{\"result\":" + JSONObject.quote(result) + "}";
                AppLog.v("ScanView", "回调页面:" + json);
                subHtml.callback(json);
            }
            // Clearing here stops a later removal from sending the same result again.
            result = null;
        }
        AppContext.getViewManager().showHead(true);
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
        return "更多";
    }

    @Override
    public void dispose() {

    }

    public void drawViewfinder() {
        getDisplay().getViewFinderView().drawViewfinder();
    }

    /**
     * Records activity on the inactivity timer, then closes the page whether or not decoding
     * produced text. Empty text shows a toast and leaves result null, so doRemoved delivers
     * nothing.
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        getDisplay().getInactivityTimer().onActivity();
        String resultString = obj.getText();
        if (resultString.equals("")) {
            Toast.makeText(AppContext.getContext(), "Scan failed!",
                    Toast.LENGTH_SHORT).show();
            resultString = "扫描失败!";
        } else {
            result = resultString;
        }
        close();
    }
}
