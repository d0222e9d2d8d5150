/*
 * Shows the user's bank cards in a list with an add button and reports card taps to
 * BankCardListView. Each tap toggles that card's mark in the adapter. The tap also sets or clears
 * the card as the unbind target, then passes it to choose. setSource builds a new adapter on every
 * call, so reloading the list also discards the old selection state.
 */
package com.solneren.android.prometheus.view.bank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.data.item.BankCardItem;
import com.solneren.android.prometheus.util.ViewUtils;

import java.util.List;

public class BankCardListUI extends BaseUI<BankCardListView> implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton addButton;
	private ListView bankCardListView;
	private BankListAdapter adapter;
	private View view;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bank_card_list, container, false);
		initView();
		return view;
	}

	private void initView() {
		addButton = (ImageButton) view.findViewById(R.id.add_card_btn);
		addButton.setOnClickListener(this);
		bankCardListView = (ListView) view.findViewById(R.id.bank_card_list);
		bankCardListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares by reference against the add button, the only widget given this listener.
		if (v == addButton) {
			manager.goAddBankCard();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent == bankCardListView) {
			// Tapping an unmarked card marks it and makes it the unbind target. Tapping the marked
			// card again unmarks it and clears the target. choose runs in both cases.
			BankCardItem item = adapter.getItem(position);
			if(adapter.setBankCardSelected(position)){
				manager.setUnbindCardItem(item);
			}else{
				manager.setUnbindCardItem(null);
			}
			manager.choose(item);
		}
	}

	public void setSource(List<BankCardItem> source) {
		// A fresh adapter starts with no marks and selectNum 0.
		adapter = new BankListAdapter(getActivity(), source);
		bankCardListView.setAdapter(adapter);
		ViewUtils.setListViewHeightBasedOnChildren(bankCardListView, false);
	}
	
	public void onUnbindRefresh(){
		// The adapter removes the card at its last selected position from the returned list.
		// setSource then rebuilds from getBankCards with no row marked.
		adapter.onUnbindRefresh(AppContext.getDataManager().user().getBankCards());
		setSource(AppContext.getDataManager().user().getBankCards());
	}
	
	public void finishRestore(){
		// Hides every row's mark and mask and clears the unbind target, so no stale card can be
		// unbound.
		adapter.finishRestore();
		manager.setUnbindCardItem(null);
	}
}
