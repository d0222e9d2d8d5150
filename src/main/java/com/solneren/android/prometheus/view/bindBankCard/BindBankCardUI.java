/*
 * Drives the bind-bank-card form, where the user picks a bank on one wheel and a province and city
 * on two linked wheels, types a card number and a branch name, and then submits. Everything it
 * reads or sends goes through `manager`, the owning BindBankCardView, and that view's
 * setOpenBankListData passes fetched branch names back into openBanks here. Branch names are
 * requested only once both a bank and a city have been confirmed. They are requested again
 * whenever the confirmed bank or city text changes. Typing in or touching the branch field filters
 * openBanks into a suggestion list. Submitting checks every field in order and hands a
 * BankCardItem to the view.
 */
package com.solneren.android.prometheus.view.bindBankCard;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.Stage;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.core.extend.ArrayWheelAdapter;
import com.solneren.android.prometheus.core.extend.OnWheelChangedListener;
import com.solneren.android.prometheus.core.extend.WheelView;
import com.solneren.android.prometheus.data.item.BankCardItem;
import com.solneren.android.prometheus.data.item.CityItem;
import com.solneren.android.prometheus.data.item.SupportedBankItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is the click listener and checked-change listener for its own widgets, and setButton
 * wires each widget to it; onClick sends a widget and its paired text or button to the same
 * handler.
 */
public class BindBankCardUI extends BaseUI<BindBankCardView> implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private View view;
	protected View viewListLastSelected;
	private LinearLayout changePart;
	private TextView userName_text;// 用户名
	private EditText cardNumber_edt;// 银行卡号输入框
	private TextView bankshortname_text;// 开户银行
	private Button bankMore_btn;// 开户银行更多按钮
	private TextView everyday_limit_text;
	private TextView belongCity_text;// 所属地
	private Button belongcity_btn;
	private EditText bankfullname_edt;// 支行全称
	private ListView openBankList;
	private RelativeLayout nextPart;
	private CheckBox checkBox;// 协议
	private TextView iagree_text;// 同意
	private TextView open_account_protocol_text;// 开户协议
	private TextView investor_risk_agreement_text;// 投资人风险协议
	private TextView user_will_pay_text;// 用户支付服务协议
	private Button next_btn;

	private RelativeLayout banklistPart;
	private Button bankChooseFinshBtn;// 选择开户行完成按钮
	private WheelView WheelBank;

	private RelativeLayout proCityPart;
	private Button proChooseFinshBtn;// 选择城市完成按钮
	private WheelView Wheelprovince;
	private WheelView Wheelcity;

	/**
	 * BankListener updates bankItem and bankposition as the bank wheel turns;
	 * onClickBankChooseFinish reads bankposition to fill the bank text.
	 */
	private SupportedBankItem bankItem;
	private ArrayList<String> banksName;
	private int bankposition = 0;

	private ArrayList<String> pros;
	/**
	 * These hold the current wheel picks; onClickProChooseFinish builds the city text from them
	 * and onClickNext puts their ids into the card; next_City stays null until a province with at
	 * least one city has been loaded.
	 */
	private CityItem next_Province;
	private ArrayList<String> cities;
	private CityItem next_City;

	private OpenBankListAdapter bankListAdapter;
	/**
	 * Holds the full branch list from the last setOpenBankListData call; getMatchData filters it
	 * for suggestions.
	 */
	private List<String> openBanks = new ArrayList<String>();

	/**
	 * When true, the next afterTextChanged skips the branch search once and resets this flag.
	 */
	private boolean ifCleanOpenBank; // 是否清空了开户行支行

	private Stage stage;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bindbankcard_fragment, container, false);
		stage = (Stage) getActivity();
		// initView must run before setButton, because setButton attaches listeners to the fields
		// initView fills.
		initView();
		setButton();
		return view;
	}

	private void initView() {
		changePart = (LinearLayout) view.findViewById(R.id.change_part);
		userName_text = (TextView) view.findViewById(R.id.bindbankcard_username_text);
		userName_text.setText(AppContext.getDataManager().user().getIdName());
		cardNumber_edt = (EditText) view.findViewById(R.id.bindbankcard_bankcardnumber_edt);
		cardNumber_edt.setText("");
		bankshortname_text = (TextView) view.findViewById(R.id.bindbankcard_bankshortname_text);
		bankMore_btn = (Button) view.findViewById(R.id.bindbankcard_bankmore_btn);
		everyday_limit_text = (TextView) view.findViewById(R.id.bindbankcard_everyday_limit_text);
		belongCity_text = (TextView) view.findViewById(R.id.bindbankcard_belongcity_text);
		belongcity_btn = (Button) view.findViewById(R.id.bindbankcard_belongcity_btn);
		bankfullname_edt = (EditText) view.findViewById(R.id.bindbankcard_bankfullname_edt);
		openBankList = (ListView) view.findViewById(R.id.open_bank_list);
		nextPart = (RelativeLayout) view.findViewById(R.id.bindbankcard_next_part);
		checkBox = (CheckBox) view.findViewById(R.id.bindbankcard_checkbox);
		iagree_text = (TextView) view.findViewById(R.id.bindbankcard_iagree_text);
		open_account_protocol_text = (TextView) view.findViewById(R.id.bindbankcard_open_account_protocol_text);
		investor_risk_agreement_text = (TextView) view.findViewById(R.id.bindbankcard_investor_risk_agreement_text);
		user_will_pay_text = (TextView) view.findViewById(R.id.bindbankcard_user_will_pay_text);
		next_btn = (Button) view.findViewById(R.id.bindbankcard_next_btn);

		banklistPart = (RelativeLayout) view.findViewById(R.id.banklist_part);
		bankChooseFinshBtn = (Button) view.findViewById(R.id.banklist_btn);
		WheelBank = (WheelView) view.findViewById(R.id.banklist);

		proCityPart = (RelativeLayout) view.findViewById(R.id.procity_part);
		proChooseFinshBtn = (Button) view.findViewById(R.id.procity_btn);
		Wheelprovince = (WheelView) view.findViewById(R.id.province);
		Wheelcity = (WheelView) view.findViewById(R.id.city);

	}

	private void setButton() {
		bankMore_btn.setOnClickListener(this);
		bankshortname_text.setOnClickListener(this);
		belongCity_text.setOnClickListener(this);
		belongcity_btn.setOnClickListener(this);
		bankfullname_edt.addTextChangedListener(mTextWatcher);
		bankfullname_edt.setOnTouchListener(mTouchListener);
		iagree_text.setOnClickListener(this);
		open_account_protocol_text.setOnClickListener(this);
		investor_risk_agreement_text.setOnClickListener(this);
		user_will_pay_text.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		bankChooseFinshBtn.setOnClickListener(this);
		proChooseFinshBtn.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindbankcard_bankshortname_text:
			onClickBankMore();
			break;
		case R.id.bindbankcard_bankmore_btn:
			onClickBankMore();
			break;
		case R.id.bindbankcard_belongcity_text:
			onClickBankBelongCity();
			break;
		case R.id.bindbankcard_belongcity_btn:
			onClickBankBelongCity();
			break;
		case R.id.bindbankcard_iagree_text:
			onClickiagreeText();
			break;
		case R.id.bindbankcard_open_account_protocol_text:
			onClickOpenAccountProtocol();
			break;
		case R.id.bindbankcard_investor_risk_agreement_text:
			onClickInvestorRiskAgreement();
			break;
		case R.id.bindbankcard_user_will_pay_text:
			onClickUserWillPay();
			break;
		case R.id.bindbankcard_next_btn:
			onClickNext();
			break;
		case R.id.banklist_btn:
			onClickBankChooseFinish();
			break;
		case R.id.procity_btn:
			onClickProChooseFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * Changing the checkbox also runs onCheckedChanged, which enables or disables the next button.
	 */
	private void onClickiagreeText() {
		checkBox.setChecked(!checkBox.isChecked());
	}

	private void onClickOpenAccountProtocol() {
		// Each agreement opens as an HTML sub page, found by its relative path, with the given
		// title.
		manager.toShowProtocols("protocol/2.html", "开户协议");
	}

	private void onClickInvestorRiskAgreement() {
		manager.toShowProtocols("protocol/3.html", "投资人风险协议");
	}

	private void onClickUserWillPay() {
		manager.toShowProtocols("protocol/4.html", "用户支付服务协议");
	}

	/**
	 * Builds the card only after isCanNext passes, using the trimmed inputs and whatever bankItem,
	 * next_City and next_Province the wheels last set.
	 */
	private void onClickNext() {
		if (isCanNext()) {
			String next_AccountNumber = cardNumber_edt.getText().toString()
					.trim();
			String next_ChName = bankfullname_edt.getText().toString().trim();
			BankCardItem item = new BankCardItem();
			item.setSource(bankItem);
			item.setBankName(bankItem.getName());
			item.setCardNum(next_AccountNumber);
			item.setBranchName(next_ChName);
			item.setCityId(next_City.getId());
			item.setProId(next_Province.getId());
			manager.toBindBankCard(item);
		}
	}

	// 判断执行下一步条件
	private boolean isCanNext() {
		// The checks run in a fixed order, and the first one that fails shows its alert and leaves
		// the result false: user name, bank chosen, card number length, city, branch name,
		// agreement, and then duplicate card.
		boolean canNext = false;
		boolean isRight_UserName = false;
		if (userName_text.getText().toString().trim().length() > 0) {
			isRight_UserName = true;
		}
		if (!isRight_UserName) {
			AppContext.getViewManager().alert("请先登录");
		} else if (bankshortname_text.getText().toString().equals("请选择银行")) {
			AppContext.getViewManager().alert("请选择银行");
		} else {
			boolean isRight_CardNumber = false;
			// The trimmed length must be from 16 to 19 inclusive, and its characters are not
			// checked; a 15-digit entry fails, and so does a 20-digit one.
			if ((cardNumber_edt.getText().toString().trim().length() >= 16)
					&& (cardNumber_edt.getText().toString().trim().length() <= 19)) {
				isRight_CardNumber = true;
			}
			if (!isRight_CardNumber) {
				AppContext.getViewManager().alert("银行卡号有误");
			} else {
				boolean isRight_BelongCity = false;
				// The city text must be non-empty and must differ from the placeholder string
				// resource that the layout shows before a city is picked.
				if (belongCity_text.getText().toString().trim().length() > 0
						&& !belongCity_text.getText().toString().trim()
								.equals(stage.getString(R.string.bindbankcard_belongcity))) {
					isRight_BelongCity = true;
				}
				if (!isRight_BelongCity) {
					AppContext.getViewManager().alert("银行卡所属地有误");
				} else {
					boolean isRight_BankFullName = false;
					if (bankfullname_edt.getText().toString().trim().equals("")) {
					} else {
						isRight_BankFullName = true;
					}
					if (!isRight_BankFullName) {
						AppContext.getViewManager().alert("选择支行有误");
					} else {
						boolean isRight_CheckBox = false;
						if (checkBox.isChecked()) {
							isRight_CheckBox = true;
						}
						if (!isRight_CheckBox) {
							AppContext.getViewManager().alert("未勾选同意使用协议");
						} else {
							List<BankCardItem> MyBankList = AppContext.getDataManager().user().getBankCards();
							if (MyBankList != null && MyBankList.size() > 0) {
								// This compares the trimmed input with each stored card number.
								// A match shows a toast and returns false.
								for (BankCardItem bankCard : MyBankList) {
									if (cardNumber_edt.getText().toString().trim()
											.equals(bankCard.getCardNum())) {
										Toast.makeText(stage, "该银行卡已被绑定！",
												Toast.LENGTH_LONG).show();
										return canNext;
									}
								}
							}
							canNext = true;
						}
					}

				}
			}
		}
		return canNext;
	}

	// 选择开户行相关数据

	private void onClickBankMore() {
		// Rebuilds the bank wheel from the supported-bank list on every opening, and hides the
		// form part while the picker is shown.
		hideKeyboard();
		banksName = new ArrayList<String>();
		for (SupportedBankItem banks : manager.toSupportedBanks())
			banksName.add(banks.getName());// 获取银行数据list
		WheelBank.setAdapter(new ArrayWheelAdapter(banksName)); // view加载数据
		WheelBank.setCurrentItem(0);// 设置当前项
		WheelBank.addChangingListener(new BankListener());// 设置监听
		nextPart.setVisibility(View.GONE);
		banklistPart.setVisibility(View.VISIBLE);
		// Matches bankItem to wheel item 0; an empty supported-bank list makes get(0) throw here.
		bankItem = manager.toSupportedBanks().get(0);
	}

	/**
	 * These keep the bank and city text as last confirmed, so the branch field is cleared and
	 * branch data refetched only when either one actually changes.
	 */
	private String oldBankShortName = "";
	private String oldBankCityName = "";

	private void onClickBankChooseFinish() {
		nextPart.setVisibility(View.VISIBLE);
		banklistPart.setVisibility(View.GONE);
		// Uses bankposition, the last index BankListener reported, to set the bank name and to
		// render its HTML setup tips.
		bankshortname_text.setText(manager.toSupportedBanks()
				.get(bankposition).getName());
		everyday_limit_text.setText(Html.fromHtml(manager.toSupportedBanks()
				.get(bankposition).getSetuptips()));
		everyday_limit_text.setVisibility(View.VISIBLE);
		// If the bank changes from one to another while the city stays the same, the branch text
		// is cleared; a fetch follows only if a city has also been picked.
		if (!oldBankShortName.equals(bankshortname_text.getText().toString())
				|| !oldBankCityName.equals(belongCity_text.getText().toString())) {// 开户银行或所属地变了对应的支行得清空
			bankfullname_edt.setText("");
			if (next_City != null
					&& !bankshortname_text.getText().toString()
							.equals("请选择银行")) {
				getOpenBankListData(bankshortname_text.getText().toString(),
						next_City.getId());
				openBankList.setVisibility(View.GONE);
				changePart.setVisibility(View.VISIBLE);
				hideKeyboard();
			}
		}
		// Saved after the comparison, so the next confirmation compares against this choice.
		oldBankShortName = bankshortname_text.getText().toString(); // 保存以提供比较
	}

	/**
	 * On press this hides both pickers; without a bank and a city it shows a toast and returns
	 * true, which consumes the event so the field does not take the touch. Otherwise it runs the
	 * branch search at once.
	 */
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				banklistPart.setVisibility(View.GONE);
				proCityPart.setVisibility(View.GONE);
				if (bankshortname_text
						.getText()
						.toString()
						.equals("请选择银行")
						|| belongCity_text.getText().toString().length() <= 0 || next_City == null) {
					Toast.makeText(getActivity(), "请先选择银行和所属地!",
							Toast.LENGTH_SHORT).show();
					ret = true;
					break;
				} else {
					if (!bankshortname_text
							.getText()
							.toString()
							.equals(oldShort)
							|| !next_City.getId().equals(oldId)) {
						oldShort = bankshortname_text.getText().toString();
						oldId = next_City.getId();
					}
				}
				fetchOpenBankList();
				if (bankListAdapter != null) {
					bankListAdapter.notifyDataSetChanged();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return ret;
		}

	};
	private String oldId;
	private String oldShort;

	// 选择所属地
	private void onClickBankBelongCity() {
		hideKeyboard();
		pros = new ArrayList<String>();
		// Province names come from the belong-city list in its order, so wheel index i maps to
		// list element i.
		for (int i = 0; i < manager.toGetBankBelongCity().size(); i++) {
			pros.add(manager.toGetBankBelongCity().get(i).getName());
		}
		Wheelprovince.setAdapter(new ArrayWheelAdapter(pros));
		Wheelprovince.setCurrentItem(0);
		Wheelprovince.addChangingListener(new ProListener());
		// Loads the first province's cities and makes that province current, matching both wheels
		// at index 0.
		initPickCity(manager.toGetBankBelongCity().get(0));
		next_Province = manager.toGetBankBelongCity().get(0);
		nextPart.setVisibility(View.GONE);
		proCityPart.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the city wheel for the given province and selects its first city; if the province
	 * has no cities, get(0) throws, the exception is caught, and next_City keeps its previous
	 * value.
	 */
	private void initPickCity(CityItem pro) {
		cities = new ArrayList<String>();
		for (int i = 0; i < pro.getChildren().size(); i++) {
			cities.add(pro.getChildren().get(i).getName());
		}
		Wheelcity.setAdapter(new ArrayWheelAdapter(cities));
		Wheelcity.setCurrentItem(0);
		Wheelcity.addChangingListener(new CityListener());
		try {
			next_City = pro.getChildren().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onClickProChooseFinish() {
		// Joins the province and city names with no separator, so province "A" and city "B" show
		// as "AB".
		belongCity_text.setText(new StringBuilder()
				.append(next_Province.getName())
				.append(next_City.getName()).toString());// 拼接出所选省市
		proCityPart.setVisibility(View.GONE);

		nextPart.setVisibility(View.VISIBLE);
		// Same change rule as for the bank: if either the confirmed city or the bank differs from
		// the saved text, the branch is cleared, and it is refetched when a bank and a city are
		// both set.
		if (!oldBankCityName.equals(belongCity_text.getText().toString())
				|| !oldBankShortName.equals(bankshortname_text.getText()
						.toString())) {
			bankfullname_edt.setText("");
			if (!bankshortname_text.getText().toString().equals("请选择银行")
					&& next_City != null) {
				getOpenBankListData(bankshortname_text.getText().toString(),
						next_City.getId());
				openBankList.setVisibility(View.GONE);
				changePart.setVisibility(View.VISIBLE);
				hideKeyboard();
			}
		}
		oldBankCityName = belongCity_text.getText().toString();

	}

	/**
	 * Only sends the request; branch names arrive through setOpenBankListData.
	 */
	private void getOpenBankListData(String bankName, String cityId) {
		manager.toGetBankBranchs(bankName, cityId);
	}

	/**
	 * Replaces openBanks with the given names, and an empty array leaves it empty; the suggestion
	 * list is refreshed only on the next touch or text change.
	 */
	public void setOpenBankListData(String[] banks) {
		openBanks.clear();
		if (banks.length > 0) {
			for (String string : banks) {
				openBanks.add(string);
			}
		}

	}

	/**
	 * 模糊搜索支行
	 */
	private void fetchOpenBankList() {
		// Three cases: branches exist and some match, so the list is shown at 40% height; branches
		// exist but none match, so the list is hidden; no branches are loaded, so an existing
		// adapter gets the empty list.
		if (openBanks.size() > 0) {
			List<String> matchData = getMatchData(bankfullname_edt.getText()
					.toString());
			if (matchData.size() > 0) {
				// The adapter is created once, on the first matching search, and later searches
				// only swap its items.
				if (bankListAdapter == null) {
					bankListAdapter = new OpenBankListAdapter(getActivity(),
							matchData, openBankList);

					bankListAdapter
							.setOnItemClickListener(new OpenBankListAdapter.onItemClickListener() {
								@Override
								public void onItemClick(View v, int position,
										String bankName) {
									// setText fires mTextWatcher, which searches again and can
									// show the list; hiding it after that call keeps it closed.
									bankfullname_edt.setText(bankName);
									openBankList.setVisibility(View.GONE);
									changePart.setVisibility(View.VISIBLE);
									// 隐藏键盘
									View view = getActivity().getWindow()
											.peekDecorView();
									if (view != null) {
										InputMethodManager inputmanger = (InputMethodManager) getActivity()
												.getSystemService(
														Context.INPUT_METHOD_SERVICE);
										inputmanger
												.hideSoftInputFromWindow(
														view.getWindowToken(),
														0);
									}
								}
							});
				} else {
					bankListAdapter.setItems(matchData);
				}
				openBankList.setAdapter(bankListAdapter);
				setLvHeight(openBankList);
				changePart.setVisibility(View.GONE);
				openBankList.setVisibility(View.VISIBLE);
			} else {
				openBankList.setVisibility(View.GONE);
				changePart.setVisibility(View.VISIBLE);

			}
		} else {
			if (bankListAdapter != null) {
				bankListAdapter.setItems(openBanks);
				setLvHeight(openBankList);
			}

		}
	}

	/**
	 * 按规则过滤数据
	 */
	private List<String> getMatchData(String inputStr) {
		List<String> matchData = new ArrayList<String>();
		for (String singleStr : openBanks) {
			// A case-sensitive substring match; empty input matches every branch, and "East"
			// matches "North East Road" but not "east gate".
			if (singleStr.contains(inputStr)) {
				matchData.add(singleStr);
			}
		}
		return matchData;
	}

	/**
	 * ListView高度设为屏幕高度的40%
	 */
	private void setLvHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}

		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds 0.5 before truncating, to round to the nearest pixel; a height of 1920 gives 768.5,
		// which becomes 768.
		params.height = (int) (stage.getHeight() * 0.4f + 0.5f);
		listView.setLayoutParams(params);
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit of the branch name refilters the suggestions, unless ifCleanOpenBank asks
			// to skip this one change.
			if (!ifCleanOpenBank) {
				fetchOpenBankList();
			} else {
				ifCleanOpenBank = false;
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The next button is enabled only while the box is checked; isCanNext checks the box again
		// on submit.
		next_btn.setEnabled(isChecked);
	}

	// 开户银行监听,滚轮
	private class BankListener implements OnWheelChangedListener {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// bankposition and bankItem are taken from the same supported-bank list index, so they
			// stay in step.
			bankposition = newValue;
			bankItem = manager.toSupportedBanks().get(newValue);
		}
	}

	// 省级监听,滚轮
	private class ProListener implements OnWheelChangedListener {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Switching the province rebuilds the city wheel and resets next_City to that
			// province's first city before next_Province is updated.
			initPickCity(manager.toGetBankBelongCity().get(newValue));
			next_Province = manager.toGetBankBelongCity().get(
					newValue);
		}
	}

	// 市级监听，滚轮
	private class CityListener implements OnWheelChangedListener {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Indexes into next_Province's cities, so it depends on next_Province matching the
			// province whose cities the wheel shows.
			next_City = next_Province.getChildren().get(newValue);
		}
	}

	@Override
	protected void clean() {
		// Resets the branch suggestions and both text inputs; the chosen bank, the city and the
		// saved old names stay as they were.
		super.clean();
		openBankList.setVisibility(View.GONE);
		changePart.setVisibility(View.VISIBLE);
		openBankList.setAdapter(null);
		openBanks.clear();
		cardNumber_edt.setText("");
		bankfullname_edt.setText("");
	}

	// 隐藏键盘
	private void hideKeyboard() {
		// peekDecorView returns null while the window has no decor view, and then there is no
		// token to hide the keyboard with.
		View myView = getActivity().getWindow().peekDecorView();
		if (myView != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(myView.getWindowToken(), 0);
		}
	}
}
