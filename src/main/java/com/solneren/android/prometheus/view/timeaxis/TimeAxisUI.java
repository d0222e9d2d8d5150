/*
 * Fragment-style screen for the time axis. It inflates the layout, puts a FlakeView animation into
 * the animation container and wires a TimeAxisAdapter to the list. Loaded data reaches it through
 * fetchTimeAxisData, which appends the entries to the adapter.
 */
package com.solneren.android.prometheus.view.timeaxis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.data.TimeAxisData;

public class TimeAxisUI extends BaseUI<TimeAxisView> {
	
	private FlakeView flakeView;
	
	private View view;
	private ListView listView;
	private TimeAxisAdapter adapter;
	private TimeAxisData timeAxisData;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the caller is given the view through the return value.
		view = inflater.inflate(R.layout.time_axis, container, false);
		initView();
		return view;
	}

	private void initView() {
		LinearLayout containerLayout = (LinearLayout)view.findViewById(R.id.animation_container);
        flakeView = new FlakeView(getActivity());
        containerLayout.addView(flakeView);
        
		listView = (ListView) view.findViewById(R.id.time_axis_list);
		// The ListView is passed in so that the adapter can scroll to the newest row after each
		// update.
		adapter = new TimeAxisAdapter(getActivity(), listView);
		listView.setAdapter(adapter);
	}

	public void fetchTimeAxisData(TimeAxisData timeAxisData) {
		this.timeAxisData = timeAxisData;
		// Appends rather than replaces, so delivering the same data twice shows its rows twice.
		adapter.addMessageList(timeAxisData.getTimeAxisDataList());
	}
}
