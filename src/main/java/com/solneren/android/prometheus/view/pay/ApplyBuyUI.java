/*
 * Builds the purchase screen for the product held by its ApplyBuyView manager and checks the order
 * before passing it on. doInit decides once whether the screen runs in ticket mode (isMailBoat),
 * and that mode chooses the visible inputs: either a free amount field, or a ticket count with add
 * and minus buttons whose total is the count times the start amount. Both inputs report to
 * afterTextChanged, which recomputes the expected earnings shown. A bank card is picked through
 * the manager's card list and comes back through setBank, and that card also supplies the
 * single-payment limit that applyBuy checks. The protocol list is given a fixed height, and each
 * of its rows opens a protocol page through the manager.
 */
package com.solneren.android.prometheus.view.pay;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.data.item.BankCardItem;
import com.solneren.android.prometheus.data.item.ProtocolItem;
import com.solneren.android.prometheus.data.item.SupportedBankItem;

import java.text.DecimalFormat;
import java.util.List;

public class ApplyBuyUI extends BaseUI<ApplyBuyView> implements
		View.OnClickListener, TextWatcher {

	private View view;

	private ImageView agreeBtn;
	/** 银行卡 **/
	private View bankCardData;
	private TextView bankTxt, bankBuyTips;

	private TextView productName, predictEarningsTime, profit;

	// 产品输入框
	private EditText amt;
	private Button sureBtn;

	private boolean isMailBoat;

	private TextView ticketsAmt;

	private EditText ticketsNum;

	private MyAdapter mMyAdapter;

	private ListView protocolLv;

	private List<ProtocolItem> protocolList;

	private BankCardItem bankCard;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.apply_buy, container, false);

		try {
			// Ticket mode is on only when the category equals this fixed code; any exception here,
			// such as a null category, falls back to amount mode.
			if ((manager.getProductData().getCategories()).equals("00400004")) {
				isMailBoat = true;
			} else {
				isMailBoat = false;
			}
		} catch (Exception e) {
			isMailBoat = false;
		}

		initView();
		fillList();
		return view;
	}

	private void initView() {
		predictEarningsTime = (TextView) view
				.findViewById(R.id.predict_earnings_time);
		predictEarningsTime.setText("预计产生收益时间："
				+ manager.getProductData().getStartDate());
		productName = (TextView) view.findViewById(R.id.finance_product_txt);
		amt = (EditText) view.findViewById(R.id.apply_amt_edt);
		amt.setHint("最低" + manager.getProductData().getStartAmt() + "元起, 每"
				+ manager.getProductData().getStartAmt() + "元累加");
		amt.addTextChangedListener(this);
		profit = (TextView) view.findViewById(R.id.predict_earnings_txt);

		agreeBtn = (ImageView) view.findViewById(R.id.agreebtn);
		// The agreement toggle starts selected, to match the confirm button, which starts enabled.
		agreeBtn.setSelected(true);
		agreeBtn.setOnClickListener(this);

		bankCardData = view.findViewById(R.id.bank_part);
		protocolLv = (ListView) view.findViewById(R.id.apply_buy_list);
		// protocolList must be set before fillList runs, because its size sets the list height.
		protocolList = manager.getProtocolList();

		bankCardData.setOnClickListener(this);

		bankTxt = (TextView) view.findViewById(R.id.bank_txt);
		bankBuyTips = (TextView) view.findViewById(R.id.bankbuytips);

		sureBtn = (Button) view.findViewById(R.id.sure_btn);
		sureBtn.setOnClickListener(this);

		productName.setText(manager.getProductData().getName());

		// 邮船相关信息
		View applyAmtPart = view.findViewById(R.id.apply_amt_part);
		View tiketsNumPart = view.findViewById(R.id.tikets_mun_part);
		View tiketsMoneyPart = view.findViewById(R.id.tikets_money_part);
		if (isMailBoat) {
			applyAmtPart.setVisibility(View.GONE);
			tiketsNumPart.setVisibility(View.VISIBLE);
			tiketsMoneyPart.setVisibility(View.VISIBLE);
		} else {
			applyAmtPart.setVisibility(View.VISIBLE);
			tiketsNumPart.setVisibility(View.GONE);
			tiketsMoneyPart.setVisibility(View.GONE);
		}

		Button addBtn = (Button) view.findViewById(R.id.add_btn);
		Button plusBtn = (Button) view.findViewById(R.id.plus_btn);

		addBtn.setOnClickListener(this);
		plusBtn.setOnClickListener(this);

		ticketsNum = (EditText) view.findViewById(R.id.tikets_mun_txt);
		ticketsNum.addTextChangedListener(this);
		ticketsAmt = (TextView) view.findViewById(R.id.tikets_money_txt);
		// The ticket total starts at one start amount, matching a single ticket.
		ticketsAmt.setText(manager.getProductData().getStartAmt() + "");
	}

	private void applyBuy() {

		String applyAmt = amt.getText().toString();
		if (isMailBoat) {
			// Ticket mode needs a count of at least 1, and the amount becomes start amount times
			// count; for example 3 tickets at 1000 gives "3000".
			if (ticketsNum.length() == 0 || Integer.parseInt(ticketsNum.getText().toString()) <= 0) {
				AppContext.getViewManager().alert("请至少选择一张票");
				return;
			}
			applyAmt = Integer.toString(manager.getProductData().getStartAmt()
					* Integer.parseInt(ticketsNum.getText().toString()));
		} else {
			if (applyAmt.length() <= 0) {

				AppContext.getViewManager().alert("请输入购买金额");
				return;
			}
			// Amount mode needs at least the start amount and an exact multiple of it; with a
			// start of 1000, 2500 fails the modulo check while 3000 passes.
			if (manager.getProductData().getStartAmt() > Double
					.parseDouble(applyAmt)) {

				AppContext.getViewManager().alert(
						"最低购买金额为" + manager.getProductData().getStartAmt()
								+ "元");
				return;
			}
			if (Double.parseDouble(applyAmt)
					% manager.getProductData().getStartAmt() != 0) {

				AppContext.getViewManager().alert(
						"申购金额须为起购金额"
								+ manager.getProductData().getStartAmt() + "元的倍数");
				return;
			}
		}

		// The placeholder text that cleanText writes means no card has been chosen; otherwise
		// bankCard is the card stored by setBank.
		if (bankTxt.getText().equals("请选择银行卡")) {
			AppContext.getViewManager().alert("请选择支付银行卡");
		} else {
			// The card's single-payment limit caps the amount; for example, a limit of 50000
			// rejects 60000.
			int limit = bankCard.getSource().getSingle();
			if (Double.parseDouble(applyAmt) > limit) {
				AppContext.getViewManager().alert("此银行单笔限购额为:" + limit + "元");
			} else {
				if (isMailBoat) {
					manager.applyBuy(applyAmt, ticketsNum.getText().toString());
				} else {
					// Amount mode always sends a size of "1".
					manager.applyBuy(applyAmt, "1");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			// An empty field counts as 0, so pressing add on it gives 1.
			int ticket = ticketsNum.length() == 0 ? 0 : Integer.parseInt(ticketsNum.getText().toString());
			ticket++;
			ticketsNum.setText(ticket + "");
			break;
		case R.id.plus_btn:
			int tickets = ticketsNum.length() == 0 ? 0 : Integer.parseInt(ticketsNum.getText().toString());
			tickets--;
			// Minus stops at 1: a count that would drop to 0 or below is left as it is.
			if (tickets <= 0) {
				return;
			}
			ticketsNum.setText(tickets + "");
			break;
		case R.id.bank_part:
			manager.goBankCardListView();
			break;
		case R.id.agreebtn:
			// The confirm button is enabled only while the agreement toggle is selected.
			v.setSelected(!v.isSelected());
			if (v.isSelected()) {
				sureBtn.setEnabled(true);
			} else {
				sureBtn.setEnabled(false);
			}
			break;
		case R.id.sure_btn:
			applyBuy();
			break;
		}
	}

	public void setBank(BankCardItem bankCardData) {
		// A null card leaves the current card and its text unchanged.
		if (bankCardData != null) {
			bankCard = bankCardData;
			String mbankname = bankCardData.getBankName();

			try {
				// Shows the bank name with the card number's last four characters; a number
				// shorter than four throws, which leaves the label as it was, and the tips below
				// are still updated.
				bankTxt.setText(mbankname + "(尾号"
						+ bankCardData.getCardNum().substring(
								bankCardData.getCardNum().length() - 4,
								bankCardData.getCardNum().length()) + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
			SupportedBankItem bank = bankCardData.getSource();
			bankBuyTips.setVisibility(View.VISIBLE);
			bankBuyTips.setText(Html.fromHtml(bank.getSetuptips()));
		}
	}

	public void setBuyData(BankCardItem bankCardData, String amount, String name) {
		setBank(bankCardData);
		productName.setText(name);
		if (isMailBoat) {
			ticketsAmt.setText(amount);
			// Ticket count is the amount divided by the start amount, truncated; for example, 2500
			// at 1000 gives 2.
			int tickets = (int) (Double.parseDouble(amount) / manager
					.getProductData().getStartAmt());
			ticketsNum.setText(tickets + "");
		} else {
			amt.setText(amount);
		}
	}

	public void cleanText() {
		// The listeners are removed while the fields are reset, so that this does not run the
		// earnings calculation.
		ticketsNum.removeTextChangedListener(this);
		amt.removeTextChangedListener(this);
		// The ticket count is reset to 1 for the next visit.
		ticketsNum.setText("1");
		amt.setText("");
		profit.setText("");
		bankTxt.setText("请选择银行卡");
		sureBtn.setSelected(true);
		ticketsNum.addTextChangedListener(this);
		amt.addTextChangedListener(this);
	}

	private void setListViewHeight(ListView listView, BaseAdapter adapter,
			int count) {

		// Sums the measured height of a freshly built view for each row, plus one divider per row,
		// so the list is tall enough to show every row.
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * count);// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/** 填充列表list */
	private void fillList() {
		mMyAdapter = new MyAdapter(getActivity());
		protocolLv.setAdapter(mMyAdapter);
		// The divider height is set to 0 before measuring, so the height sum adds no divider
		// space.
		protocolLv.setDividerHeight(0);
		setListViewHeight(protocolLv, mMyAdapter, protocolList.size());
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the enclosing screen's protocolList, so the rows follow the list taken in
			// initView.
			return protocolList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final ProtocolItem item = protocolList.get(position);
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.apply_buy_list_item,
						null);

				holder.whichProtocol = (TextView) convertView
						.findViewById(R.id.apply_buy_list_item_whichportocol_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String which = item.getName();
			holder.whichProtocol.setText("《" + which + "》");
			// The listener is set on each bind, so a recycled row opens the protocol for its
			// current position.
			holder.whichProtocol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manager.toShowProtocols(which,
							item.getUrl());
				}
			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView whichProtocol;
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			Double earn = 0.00;
			if (isMailBoat) {
				// Ticket mode: earnings = count × yield × start amount, and the total = start
				// amount × the edited text; for example, 2 tickets at yield 0.05 and start 1000
				// give 100.00 and 2000.0.
				earn = Double.parseDouble(ticketsNum.getText().toString())
						* manager.getProductData().getYield()
						* manager.getProductData().getStartAmt();
				ticketsAmt
						.setText((manager.getProductData().getStartAmt() * Double
								.parseDouble(s.toString())) + "");
			} else {
				// Amount mode: earnings = amount × yield.
				earn = Double.parseDouble(amt.getText().toString())
						* manager.getProductData().getYield();
			}
			DecimalFormat df = new DecimalFormat("###.00");
			// The pattern "###.00" drops the leading zero below 1, so a "0" is added in front; 0.5
			// formats as ".50" and is shown as "0.50".
			if (earn < 1) {
				profit.setText("0" + df.format(earn));
			} else {
				profit.setText(df.format(earn));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Empty or non-numeric input ends up here and shows zero earnings.
			profit.setText("0.00");
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
