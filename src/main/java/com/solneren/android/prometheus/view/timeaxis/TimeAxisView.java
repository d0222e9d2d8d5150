/*
 * Controller side of the time-axis screen, paired with TimeAxisUI. Once its add animation ends, it
 * asks the time-axis controller for data. Results come back through fetchTimeAxis, which passes
 * them to the UI for display.
 */
package com.solneren.android.prometheus.view.timeaxis;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.TimeAxisData;

public class TimeAxisView extends BaseView<TimeAxisUI>{

	@Override
	protected void doUICreated() {

	}

	@Override
	protected void doAddViewAnimEnd() {
		// Asks for page 1 with up to 100 entries per page.
		getTimeAxis(1,100);
	}

	@Override
	protected TimeAxisUI doInit() {
		return new TimeAxisUI();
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
	public void show() {
		// Shown by pushing the screen in from the right through the global view manager.
		AppContext
		.getViewManager()
		.pushFromRight(this);

	}

	@Override
	public void close() {

	}

	@Override
	public String getTitle() {
		return "时光轴";
	}

	@Override
	public void dispose() {

	}

	public void getTimeAxis(int currentPage,int numbersPerPage){
		AppContext.getControllerManager()
		.getTimeAxis()
		
		.toGetTimeAxis(currentPage,numbersPerPage);
	}
	/**
	 * Forwards the loaded data to the TimeAxisUI that doInit created.
	 */
	public void fetchTimeAxis(final TimeAxisData timeAxisData){
		getDisplay().fetchTimeAxisData(timeAxisData);
	}
}
