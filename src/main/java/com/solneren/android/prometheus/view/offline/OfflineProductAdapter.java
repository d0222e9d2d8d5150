/*
 * Serves a list of offline products to a ListView, drawing each row's icon, name and term. It
 * keeps one choice index, which only the caller moves, through changeChoice. isEnabled decides
 * which rows can be tapped and getView dims the same rows, because both read the item's state.
 */
package com.solneren.android.prometheus.view.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.data.item.OfflineProductItem;

import java.util.List;

/**
 * Offline product rows with a choice mark on the chosen one. Rows whose state is not 0 are
 * disabled, so they cannot be tapped and chosen.
 */
public class OfflineProductAdapter extends BaseAdapter {

	private Context context;
	private List<OfflineProductItem> list;
	/**
	 * Position of the marked row. A value that matches no position, such as -1, leaves every row
	 * unmarked.
	 */
	private int choice;

	public OfflineProductAdapter(Context context, List<OfflineProductItem> list, int choice) {
		this.context = context;
		this.list = list;
		this.choice = choice;
	}

	public void changeChoice(int position) {
		choice = position;
		// Redraws the rows so the mark moves.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OfflineProductItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// false makes ListView ask isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return list.get(position).getStates() == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old icon, mark and alpha, so getView sets every one of them
		// each time.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.offline_apply_adapter, parent, false);
		}
		OfflineProductItem item = list.get(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(Config.loadDrawable(context, item.getIconPath()));
		((TextView) convertView.findViewById(R.id.product_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.tiantxt)).setText(item.getDays() + "天");
		((ImageView) convertView.findViewById(R.id.product_choice)).setImageResource(
				position == choice ? R.drawable.apply_choice : R.drawable.apply_choice_no);
		// Rows that cannot be chosen are drawn at half opacity.
		convertView.setAlpha(item.getStates() == 0 ? 1f : 0.5f);
		return convertView;
	}
}
