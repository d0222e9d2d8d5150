/*
 * Feeds a list view with NetSite branch rows, each showing name, address, contact and distance.
 * refresh swaps in a new list and notifies observers. getView builds a fresh row on every call,
 * fills it from the item and wires two taps. Tapping the address opens MapActivity for a result
 * with the row index, after storing the whole list in the static Contants.branchList. Tapping the
 * contact opens the phone dialog. The class also holds text helpers: two-decimal distance
 * rounding, half-width to full-width conversion and bracket filtering.
 */
package com.solneren.android.prometheus.view.branch;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.Contants;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.data.item.NetSite;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MoneyBranchListAdapter extends BaseAdapter {

    private static String TAG = "BranchListAdapter";
    private LayoutInflater mInflater;
    /**
     * Starts as an empty list so getCount returns 0 before the first refresh; refresh replaces
     * this reference rather than copying into it.
     */
    private List<NetSite> mList;
    private Context mContext;

    public MoneyBranchListAdapter(Context _context) {
        mContext = _context;
        mInflater = LayoutInflater.from(mContext);
        mList = new ArrayList<NetSite>();
    }

    public void refresh(List<NetSite> _list) {
        mList = _list;
        // A null list throws NullPointerException here, before observers are notified.
        AppLog.i(TAG, "   changeListData    mList.size():" + mList.size());
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public NetSite getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Taller displays get 20% of the height, others 25%, rounded by adding 0.5 before the int
        // cast: 1920 gives 384.5, which becomes 384; 800 gives 200.5, which becomes 200.
        int viewHeight = Contants.displayHeight > 854 ? (int) (Contants.displayHeight * 0.2f + 0.5f) : (int) (Contants.displayHeight * 0.25f + 0.5f);
        // A new row is inflated on each call and the passed convertView is ignored, so the holder
        // below is always built fresh.
        convertView = mInflater.inflate(R.layout.branchlist_adapter, parent, false);
        // Only the first row shows the origin marker; other rows keep the layout's default
        // visibility.
        if (position == 0) {
            convertView.findViewById(R.id.branch_item_origin).setVisibility(View.VISIBLE);
        }
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.addrLayout = (RelativeLayout) convertView.findViewById(R.id.center_addr_layout);
        viewHolder.centerName = (TextView) convertView.findViewById(R.id.center_name);
        viewHolder.centerAddr = (TextView) convertView.findViewById(R.id.center_addr);
        viewHolder.centerContact = (TextView) convertView.findViewById(R.id.center_contact);
        viewHolder.centerDis = (TextView) convertView.findViewById(R.id.center_dis);
        convertView.setTag(viewHolder);
        NetSite item = mList.get(position);

        viewHolder.centerName.setText(item.getCenterName());
        viewHolder.centerAddr.setText(item.getCenterAddr());

        // An empty contact hides the field, which also disables its tap; a null contact throws
        // NullPointerException.
        if (item.getCenterContact().equals("") || item.getCenterContact().length() == 0) {
            viewHolder.centerContact.setVisibility(View.GONE);
        } else {
            viewHolder.centerContact.setText(item.getCenterContact());
        }

        viewHolder.centerDis.setText(item.getCenterDistance());

        viewHolder.addrLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, MapActivity.class);
                intent.putExtra("choseIndex", position);
                // The current list goes into the shared static field alongside the chosen index,
                // and request code 17 marks the result returned to the stage.
                Contants.branchList = mList;
                AppContext.getViewManager().getStage().startActivityForResult(intent, 17);

            }
        });
        viewHolder.centerContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens only when the displayed text is non-empty and is not the
                // literal string "null".
                if (viewHolder.centerContact.getText().toString() != null && !viewHolder.centerContact.getText().toString().equals("null") && viewHolder.centerContact.getText().toString().length() > 0) {
                    AppContext.getViewManager().callPhone().show(viewHolder.centerContact.getText().toString());
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout addrLayout;
        TextView centerName;
        TextView centerAddr;
        TextView centerContact;
        TextView centerDis;
        ImageView centerContactImg;
    }

    /**
     * Parses the text, then goes through Double.toString so BigDecimal sees the short decimal form
     * rather than the binary expansion, and rounds half up to two places: "1.005" gives 1.01.
     * Non-numeric text throws NumberFormatException and null throws NullPointerException.
     */
    public String countDis(String dis) {

        double distance = Double.parseDouble(dis);

        BigDecimal b = new BigDecimal(Double.toString(distance));

        return b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();

    }

    /**
     * 将字符串中的半角字符转换成全角字符
     */
    public static String ToDBC(String input) {

        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // A space (32) maps to 12288, and printable ASCII 33 to 126 is shifted by 65248: 'A'
            // (65) becomes 65313. Characters from 127 up pass through unchanged.
            if (c[i] == 32) {
                c[i] = (char) 12288;
            } else if (c[i] < 127 && c[i] > 32) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * Converts 【, 】 and ！ to [, ] and !, removes 『 and 』, then trims: "【A】『B』！ " becomes "[A]B!".
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        // 过滤【】、！
        str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!");
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();

    }
}
