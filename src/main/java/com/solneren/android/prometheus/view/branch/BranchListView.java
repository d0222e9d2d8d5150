/*
 * Keeps the paging state for the branch list: the sites collected so far, pages fetched, the page
 * limit last reported and an in-flight flag. toGetNetSite asks the map controller for the next
 * page unless a request is pending or the limit is reached. onGetNetSite appends the results,
 * advances the page and pushes the whole list to the UI. doRemoved resets everything so the next
 * showing starts over.
 */
package com.solneren.android.prometheus.view.branch;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.item.NetSite;

import java.util.ArrayList;
import java.util.List;

public class BranchListView extends BaseView<BranchListUI> {
    private List<NetSite> source = new ArrayList<NetSite>();
    private int page = 0;
    /**
     * Starting at 1 lets the first request through, since page 0 < 1.
     */
    private int limit = 1;
    private boolean isLoading = false;

    @Override
    protected void doUICreated() {

    }

    @Override
    protected BranchListUI doInit() {
        return new BranchListUI();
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
        page = 0;
        limit = 1;
        isLoading = false;
        source.clear();
    }

    @Override
    protected void doRefresh() {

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
        return "网点";
    }

    @Override
    public void dispose() {

    }

    public void toGetNetSite(double lon, double lat){
        // Example: after a reply with _limit 3, page is 1; two more calls fetch pages 2 and 3,
        // then page 3 >= 3 stops further calls.
        if(isLoading || page >= limit) return;
        isLoading = true;
        AppContext.getControllerManager().map().toGetNetSite(page+1, lon, lat);
    }

    public void onGetNetSite(List<NetSite> sites, int _limit){
        isLoading = false;
        // The page advances even when sites is null, so an empty reply still uses up a page.
        page++;
        limit = _limit;
        if(sites != null) {
            source.addAll(sites);
        }
        getDisplay().setSource(source);
    }

    @Override
    protected void doAddViewAnimEnd() {

    }
}
