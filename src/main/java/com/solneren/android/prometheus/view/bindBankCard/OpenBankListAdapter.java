/*
 * Shows a list of bank-name strings in a ListView, one inflated row per string with the text
 * placed in its bank_name view. Each row's click calls the listener from setOnItemClickListener
 * with the row view, its position and the string at that position. The list can be replaced or
 * extended through several methods. Each of them notifies the adapter and then scrolls the
 * ListView given to the constructor, so that ListView must be the one showing this adapter.
 */
package com.solneren.android.prometheus.view.bindBankCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solneren.android.prometheus.R;

import java.util.List;

public class OpenBankListAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private LayoutInflater inflater;
    private onItemClickListener mListener = null;
    private ListView adapterList;

    public OpenBankListAdapter(Context context, List<String> items , ListView adapterList) {
        this.context = context;
        this.items = items;
        this.adapterList = adapterList;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 刷新listview中内容
     *
     * @param list
     */
    public void refreshList(List<String> list) {
        this.items = list;
        notifyDataSetChanged();
        // Scrolls to the last entry: a list of 5 selects position 4.
        adapterList.setSelection(list.size() - 1);
    }

    /**
     * 添加一条数据
     *
     * @param str
     */
    public void addMessageDataItem(String str) {
        // Adds to the list object the adapter already holds, so that list must accept add.
        this.items.add(str);
        notifyDataSetChanged();
        adapterList.setSelection(items.size() - 1);
    }

    /**
     * 替换数据并定位到指定位置
     *
     * @param messTip
     */
    public void addMessageList(List<String> messTip, int curPosition) {
        this.items = messTip;
        notifyDataSetChanged();
        // Unlike refreshList, scrolls to the caller's position rather than the end.
        adapterList.setSelection(curPosition);
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            String bank = items.get(position);
            // Inflates a fresh row on every call; the passed convertView is replaced rather than
            // reused.
            convertView = inflater.inflate(R.layout.simple_open_bank_item, null);
            TextView bank_name = (TextView) convertView.findViewById(R.id.bank_name);
            bank_name.setText(bank);

        } catch (Exception e) {
            e.printStackTrace();
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item when the click happens, so it reflects the list held at that
                // moment.
                mListener.onItemClick(v, position, items.get(position));
            }
        });

        return convertView;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.mListener = listener;
    }

    public static interface onItemClickListener {
        public void onItemClick(View view, int position, String bankName);
    }
}
