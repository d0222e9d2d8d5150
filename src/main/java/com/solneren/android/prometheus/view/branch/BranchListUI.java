/*
 * Displays nearby branch sites in a list, found from the device location. On creation it starts a
 * Baidu LocationClient. On the first fix it stores latitude and longitude, stops the client and
 * asks its manager for site data. Scrolling to the bottom asks again, and the manager handles
 * paging and hands back the accumulated list through setSource. setSource switches between the
 * list and an empty state with a contact button.
 */
package com.solneren.android.prometheus.view.branch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.data.item.NetSite;

import java.util.List;

public class BranchListUI extends BaseUI<BranchListView> implements
        View.OnClickListener, BDLocationListener, AbsListView.OnScrollListener {
    private View view;
    private ListView branchList;
    private MoneyBranchListAdapter branchListAdapter = null;
    private double latitude;
    private double longitude;

    private View noBranchImg;
    private View contactBtn;
    private LocationClient mLocClient;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactus:
                manager.call("");
                break;
        }
    }

    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.branch_list_view, container, false);
        initContentView();
        initAdapter();
        getLocationInfo();
        return view;
    }

    private void initContentView() {
        branchList = (ListView) view.findViewById(R.id.branchlist);
        branchList.setOnScrollListener(this);
        contactBtn = view.findViewById(R.id.contactus);
        contactBtn.setOnClickListener(this);
        noBranchImg = view.findViewById(R.id.nobranchimg);
    }

    private void initAdapter() {
        branchListAdapter = new MoneyBranchListAdapter(getActivity());
        branchList.setAdapter(branchListAdapter);
    }

    private void getLocationInfo() {
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // Requests coordinates in the bd09ll system with a scan span of 60 * 1000 = 60000 ms,
        // though the client is stopped after the first fix.
        option.setCoorType("bd09ll");
        option.setScanSpan(60 * 1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void getListData() {
        // Both values start at 0.0, so requests from scrolling are ignored until a fix with
        // positive latitude and longitude arrives.
        if (longitude > 0 && latitude > 0) {
            manager.toGetNetSite(longitude, latitude);
        }
    }

    public void setSource(List<NetSite> sourceList) {
        // Null or empty results hide the list and show the empty image and the contact button
        // instead.
        if (sourceList == null || sourceList.size() == 0) {
            contactBtn.setVisibility(View.VISIBLE);
            noBranchImg.setVisibility(View.VISIBLE);
            branchList.setVisibility(View.GONE);
        } else {
            contactBtn.setVisibility(View.GONE);
            noBranchImg.setVisibility(View.GONE);
            branchList.setVisibility(View.VISIBLE);
            // The adapter receives the full accumulated list, not only the newest page.
            branchListAdapter.refresh(sourceList);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 5 plus 5 visible against 10 total counts as bottom. An empty list
        // (0 + 0 >= 0) also counts.
        boolean isBottom = ((firstVisibleItem + visibleItemCount) >= totalItemCount);
        if(isBottom)
            getListData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Stopping after the first fix keeps the coordinates fixed for every later page
            // request.
            mLocClient.stop();
            getListData();
        }
    }

    @Override
    public void onReceivePoi(BDLocation poiLocation) {

    }

}
