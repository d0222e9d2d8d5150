/*
 * Adapter that draws each bank card as a row with the bank name, a tail-number label and a
 * per-bank background, and tracks one marked row. getView stores each row's ViewHolder in
 * holderList at the row's position. setBankCardSelected, holderListRefresh and finishRestore show
 * or hide each row's selected icon and mask through that list. selectNum keeps the last tapped
 * position, so onUnbindRefresh knows which card to drop after an unbind succeeds.
 */
package com.solneren.android.prometheus.view.bank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.data.item.BankCardItem;
import com.solneren.android.prometheus.data.item.SupportedBankItem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BankListAdapter extends BaseAdapter {

	private List<BankCardItem> source;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Set on every setBankCardSelected call, including taps that unmark; starts at 0 before any
	 * tap.
	 */
	private int selectNum;
	/**
	 * Index is meant to equal row position; entries are replaced as rows are bound again.
	 */
	private LinkedList<ViewHolder> holderList = new LinkedList<ViewHolder>();

	public BankListAdapter(Context activity, List<BankCardItem> source) {
		this.context = activity;
		this.source = source;
	}

	@Override
	public int getCount() {
		return source.size();
	}

	@Override
	public BankCardItem getItem(int position) {
		return source.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void onUnbindRefresh(List<BankCardItem> source){
		// Removes from the list passed in, not the current one, then adopts it. The index is
		// selectNum even if the last tap unmarked the row.
		source.remove(selectNum);
		this.source = source;
		notifyDataSetChanged();
	}
	
	public void finishRestore(){
		ViewHolder mholder;
		Iterator<ViewHolder> it = holderList.iterator();
		while(it.hasNext()){
			mholder = it.next();
			mholder.bankSelected.setVisibility(View.GONE);
			mholder.bankMasking.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Other rows are cleared first, so at most one row is marked. Returns true when this row
	 * becomes marked, false when a second tap unmarks it. Needs position < holderList.size().
	 */
	public boolean setBankCardSelected(int position){
		holderListRefresh(position);
		selectNum = position;
		if(holderList.get(position).bankSelected.getVisibility()==View.VISIBLE){
			holderList.get(position).bankSelected.setVisibility(View.GONE);
			holderList.get(position).bankMasking.setVisibility(View.GONE);
			return false;
		}else{
			holderList.get(position).bankSelected.setVisibility(View.VISIBLE); 
			holderList.get(position).bankMasking.setVisibility(View.VISIBLE); 
			return true;
		}
		
	}
	
	private void holderListRefresh(int position){
		ViewHolder mholder;
		Iterator<ViewHolder> it = holderList.iterator();
		while(it.hasNext()){
			mholder = it.next();
			// Compares by reference with the holder stored for the tapped position.
			if(mholder != holderList.get(position)){
				mholder.bankSelected.setVisibility(View.GONE);
				mholder.bankMasking.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		// Fetched from the context on every call; it is only used to inflate new rows.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.bank_card_list_adapter,
					null);
			viewHolder.bankItem = convertView.findViewById(R.id.banklist_itemview);
			viewHolder.bankName = (TextView) convertView
					.findViewById(R.id.bankname);
			viewHolder.bankNum = (TextView) convertView
					.findViewById(R.id.banknumber);
			viewHolder.bankMasking = convertView.findViewById(R.id.bankmasking);
			viewHolder.bankSelected=(ImageView) convertView.findViewById(R.id.bankselected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BankCardItem item = source.get(position);
		String name = item.getBankName();
		String number = item.getCardNum();
		// A number ending 5678 shows as 尾号5678 followed by spaces and 储蓄卡. A number shorter than
		// four characters would make substring throw.
		number = "尾号" + number.substring(number.length() - 4) + "     储蓄卡";
		viewHolder.bankName.setText(name);
		viewHolder.bankNum.setText(number);
		setBankBg(item.getSource(),viewHolder.bankItem);
		// With three holders stored, binding position 1 replaces entry 1 and position 3 is
		// appended as entry 3. Any position past the end is also appended at the end, so indices
		// match positions only when rows are bound in order.
		if(holderList.size()-1>=position){
			holderList.remove(position);
			holderList.add(position, viewHolder);
		}else{
			holderList.add(viewHolder);
		}
		
		return convertView;
	}

	@SuppressLint("NewApi")
	private void setBankBg(SupportedBankItem bank, View itemView) {
		if (bank != null) {
			Drawable drawable01 = Config.loadDrawable(context,
					bank.getIconname());
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { -android.R.attr.state_pressed },
					drawable01);
			itemView.setBackgroundDrawable(drawable);
		}
	}

	private final static class ViewHolder {
		View bankItem;
		TextView bankName;
		TextView bankNum;
		View bankMasking;
		ImageView bankSelected;
	}
}
