/*
 * Builds the offline product application screen: it inflates the layout, connects the submit
 * button, the service-phone text and the product list to itself, and forwards each user action to
 * its OfflineApplyView manager. Each product item takes its state from the manager's states array
 * by position before the adapter is built, so the manager's states must be set before this screen
 * is initialized. The chosen product is kept both in the adapter and in the manager's
 * productChoiceId, which the manager reads when the form is submitted.
 */
package com.solneren.android.prometheus.view.offline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.data.item.OfflineProductItem;
import com.solneren.android.prometheus.util.ViewUtils;

import java.util.List;

public class OfflineApplyUI extends BaseUI<OfflineApplyView> implements
		View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	private View view;
	private Button submitBtn;
	private ListView productListView; // 产品
	private TextView servicePhone;
	private EditText phone, city;
	private List<OfflineProductItem> list;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.offline_apply, container, false);
		initView();
		return view;
	}

	private void initView() {
		submitBtn = (Button) view.findViewById(R.id.submitbtn);
		submitBtn.setOnClickListener(this);
		phone = (EditText) view.findViewById(R.id.phonetxt);
		city = (EditText) view.findViewById(R.id.citytxt);
		servicePhone = (TextView) view.findViewById(R.id.calltxt);
		servicePhone.setOnClickListener(this);
		productListView = (ListView) view.findViewById(R.id.product_list);
		productListView.setOnItemClickListener(this);
		list = AppContext.getDataManager().setting().getOfflineProducts();

		// Copies state i onto item i, so the states array needs at least as many entries as the
		// product list.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setStates(manager.getStates()[i]);
		}
		OfflineProductAdapter productAdapter = new OfflineProductAdapter(
				getActivity(), list, manager.getProductChoiceId());
		productListView.setAdapter(productAdapter);
		ViewUtils.setListViewHeightBasedOnChildren(productListView, false);
	}

	public void setPhone(String value) {
		phone.setText(value);
	}

	public void setCity(String cityStr) {
		city.setText(cityStr);
	}

	@Override
	protected void clean() {
		// Only the city is reset; the phone field keeps its text.
		city.setText("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// 点击产品列表
		if (parent == productListView) {
			// Only items whose state is 0 can be chosen; tapping any other item leaves both the
			// adapter and the manager's choice unchanged.
			if(list.get(position).getStates()==0){
				((OfflineProductAdapter) parent.getAdapter())
					.changeChoice(position);
				manager.setProductChoiceId(position);				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitbtn:
			// Both fields go through as raw text; the check on the chosen product happens in the
			// manager.
			manager.applyOfflineProduct(phone.getText().toString(), city
					.getText().toString());
			break;
		case R.id.calltxt:
			manager.call(servicePhone.getText().toString());
			break;
		}
	}

}
