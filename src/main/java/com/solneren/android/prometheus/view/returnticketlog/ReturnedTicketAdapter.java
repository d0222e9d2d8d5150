/*
 * List adapter for returned-ticket rows: addListData appends items and notifies the list, and
 * getView fills each row's day, time and count. Rows are inflated from the layout id given to the
 * constructor, and a ViewHolder kept in each row's tag caches its text views so recycled rows skip
 * the lookups.
 */
package com.solneren.android.prometheus.view.returnticketlog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.data.item.ReturnTicketDataItem;

import java.util.ArrayList;
import java.util.List;

public class ReturnedTicketAdapter extends BaseAdapter {
	private Context mContext;
	

	private LayoutInflater mInflater;
	/**
	 * Only grows; nothing here removes items, so repeated addListData calls accumulate.
	 */
	public List<ReturnTicketDataItem> mList;

	int mlayout;
	Boolean mInternetpic;

	public ReturnedTicketAdapter(Context context, Boolean Internetpic,
			int layout) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mInternetpic = Internetpic;
		mlayout = layout;
		mList = new ArrayList<ReturnTicketDataItem>();
	}

	public void addListData(List<ReturnTicketDataItem> list) {
		for (ReturnTicketDataItem singleItem : list) {
			mList.add(singleItem);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReturnTicketDataItem item = mList.get(position);
		ViewHolder holder;
		// Only a fresh row is inflated and its views looked up; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(mlayout, null);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.num = (TextView) convertView.findViewById(R.id.ticket_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.day.setText(item.getDate());
		holder.time.setText(item.getTime());
		holder.num.setText(item.getNum());
		
		return convertView;
	}

	static class ViewHolder {
		TextView day;
		TextView time;
		TextView num;
	}

}
