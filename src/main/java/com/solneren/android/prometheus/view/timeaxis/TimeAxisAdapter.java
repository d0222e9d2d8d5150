/*
 * Backs the time-axis ListView, turning TimeAxisData entries into rows that alternate between a
 * left and a right layout. Data arrives by replacing the list or by appending to it. After each
 * change the adapter calls notifyDataSetChanged and then selects the last item of the ListView it
 * was given, which scrolls to the end. getView recycles rows through a ViewHolder stored as the
 * view tag, and it inflates a fresh row when the recycled one has the wrong side.
 */
package com.solneren.android.prometheus.view.timeaxis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.data.TimeAxisData;

import java.util.LinkedList;
import java.util.List;

public class TimeAxisAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts as an empty LinkedList. refreshList can later swap in the caller's own list, or null.
	 */
	private List<TimeAxisData> items;
	private LayoutInflater inflater;
	private ListView adapterList;
	
	
	/**
	 * 创建适配器
	 * @param context 上下文
	 */
	public TimeAxisAdapter(Context context,ListView listView) {
		this.context = context;
		this.items = new LinkedList<TimeAxisData>();
		this.adapterList = listView;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Takes the caller's list itself, so later changes to that list show in the adapter.
	 */
	public void refreshList(List<TimeAxisData> messages) {
		this.items = messages;
		this.notifyDataSetChanged();
		adapterList.setSelection(items.size() - 1);
	}

	public void addMessageDataItem(TimeAxisData msgData) {
		this.items.add(msgData);
		this.notifyDataSetChanged();
		adapterList.setSelection(items.size() - 1);
	}

	/**
	 * Appends every entry and then notifies once, not once per item.
	 */
	public void addMessageList(List<TimeAxisData> messages) {
		for (TimeAxisData timeAxisData : messages) {
			this.items.add(timeAxisData);
		}
		this.notifyDataSetChanged();
		adapterList.setSelection(items.size() - 1);
	}

	@Override
	public int getCount() {
		// Guards against a null list set by refreshList; the other methods do not check.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeAxisData item = items.get(position);
		ViewHolder viewHolder;
		// The side is chosen when a row is inflated: an even direction gives the left layout, an odd
		// one the right. A reused convertView of the other side is inflated anew.
		if (convertView == null || ((ViewHolder) convertView.getTag()).side != item.getDirection() % 2) {
			viewHolder = new ViewHolder();
			viewHolder.side = item.getDirection() % 2;
			if (item.getDirection() % 2 ==0) {
				convertView = inflater
						.inflate(
								R.layout.time_axis_item_left,
								null);
			} else if (item.getDirection() % 2 ==1) {
				convertView = inflater
						.inflate(
								R.layout.time_axis_item_right,
								null);
			}
			viewHolder.axisTitle = (TextView) convertView
					.findViewById(R.id.time_axis_title);
			viewHolder.axisContent = (TextView) convertView
					.findViewById(R.id.time_axis_content);

			viewHolder.time = (TextView) convertView
					.findViewById(R.id.time);

			viewHolder.yearTxt = (TextView) convertView
					.findViewById(R.id.year_txt);

			viewHolder.clockPart = convertView
					.findViewById(R.id.clock_part);


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// All three texts are set on each bind, because a recycled row still holds the previous
		// item's values.
		viewHolder.axisTitle.setText(item.getTimeAxisTitle());
		viewHolder.axisContent.setText(item.getTimeAxisContent());
		viewHolder.time.setText(item.getDay() + "\n"
				+ item.getTime());
		// The year is only written when the clock part is shown. A hidden clock part may keep a
		// stale year.
		if (item.isIfShowClock()) {
			viewHolder.clockPart.setVisibility(View.VISIBLE);
			viewHolder.yearTxt.setText(item.getYear());
		} else {
			viewHolder.clockPart.setVisibility(View.GONE);
		}

		return convertView;
	}
	/**
	 * side records which layout (0 = left, 1 = right) the row was inflated from, so getView can
	 * tell whether a recycled view fits the item.
	 */
	private static final class ViewHolder {

		TextView axisTitle;
		TextView axisContent;
		TextView time;
		TextView yearTxt;
		View clockPart;
		int side;

	}
}
