/*
 * Requests a page of timeline data over HTTP, and passes the result that arrives through
 * getSuccess to the time-axis view's display.
 */
package com.solneren.android.prometheus.controller;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.controller.http.GetTimeAxisTask;
import com.solneren.android.prometheus.core.BaseController;
import com.solneren.android.prometheus.data.TimeAxisData;

public class GetTimeAxisController extends BaseController {

    // 获取时间轴
    public void toGetTimeAxis(int start, int pageSize) {
        new GetTimeAxisTask(start, pageSize).submit();
    }

    public void getSuccess(TimeAxisData timeAxisData) {
        // Forwards the data as received, with no checks or copying.
        AppContext.getViewManager().timeAxis().getDisplay().fetchTimeAxisData(timeAxisData);
    }
    
    @Override
    public void dispose() {
        
    }
}
