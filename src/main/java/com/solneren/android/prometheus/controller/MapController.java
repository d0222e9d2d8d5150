package com.solneren.android.prometheus.controller;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.controller.http.GetNetSiteTask;
import com.solneren.android.prometheus.core.BaseController;
import com.solneren.android.prometheus.data.item.NetSite;

import java.util.List;

public class MapController extends BaseController{
    
    // 获取营业网点
    public void toGetNetSite(int pageNo, double longtude, double latitude) {
        // Page number and coordinates are passed on unchanged. onGetNetSite gives the branch view
        // both the sites and the page total.
        new GetNetSiteTask(pageNo, longtude, latitude).submit();
    }
    
    public void onGetNetSite(List<NetSite> netSites, int totalPages) {
        AppContext.getViewManager().branch().onGetNetSite(netSites, totalPages);
    }
    
    @Override
    public void dispose() {
        
    }
}
