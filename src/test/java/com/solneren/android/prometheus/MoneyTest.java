package com.solneren.android.prometheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.util.LocationUtil;
import com.solneren.android.prometheus.view.html.HtmlAccountView;
import com.solneren.android.prometheus.view.html.HtmlHomeView;
import com.solneren.android.prometheus.view.login.LoginView;
import com.solneren.android.prometheus.view.offline.OfflineApplyView;
import com.solneren.android.prometheus.view.pay.ApplyBuyView;
import com.solneren.android.prometheus.view.popup.CalculatePopView;
import com.solneren.android.prometheus.view.popup.PayPopView;
import com.solneren.android.prometheus.view.popup.PaySucPopView;
import com.solneren.android.prometheus.view.popup.ResetPwdPopView;
import com.solneren.android.prometheus.view.popup.ReturnTicketPopView;
import com.solneren.android.prometheus.view.returnticketlog.ReturnTicketLogView;
import com.solneren.android.prometheus.view.timeaxis.TimeAxisView;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

public class MoneyTest extends AppCase {

	/**
	 * JSON fragment spliced into every invest_buy event, so the buy screen has one agreement entry
	 * to list.
	 */
	private static final String PROTOCOLS = "\"protocols\":[{\"name\":\"认购协议\",\"url\":\"protocol/2.html\"}]";

	/** A user with an ID card and, as asked, a card of 中国工商银行 and the pay password 654321. */
	private static String user(boolean card, boolean payPassword) {
		// newUser registers the user with login password 123456, which login(String) reuses. The
		// store record is then edited directly, so later server answers carry the ID data, pay
		// password and card.
		String m = newUser("123456");
		Store.User u = server.user(m);
		u.idName = "张三";
		u.idCard = "110101199001011234";
		// The pay password is stored as CodeUtil.MD5 of the digits, while pay() types the plain
		// digits. Null leaves the user without one, which the buy flow answers with the
		// set-password screen.
		u.exPassword = payPassword ? CodeUtil.MD5("654321") : null;
		if (card) {
			Store.Card c = new Store.Card();
			c.id = 9001;
			c.bank = "中国工商银行";
			// The account number ends in 1234, the tail shown after the bank name once this card
			// is chosen.
			c.accountNumber = "6222020000001234";
			u.cards.add(c);
		}
		return m;
	}

	private void login(String mobile) {
		login(mobile, "123456");
	}

	private void buy(String productType) {
		event("invest_buy", "{\"productType\":\"" + productType + "\"," + PROTOCOLS + "}");
	}

	private static BaseView<?> content() {
		return AppContext.getViewManager().getContent();
	}

	private static BaseView<?> popup() {
		return AppContext.getViewManager().getPopup().getView();
	}

	private boolean alert(String text) {
		// Requires a running alert as well as the text, so the same text elsewhere on screen does
		// not count as the alert.
		return AppContext.getViewManager().getAlertIsRunning() && screenTexts().contains(text);
	}

	private void closeAlert(String text) {
		// Waits for the alert first; a click sent before it shows would find no button.
		idleUntil(text, () -> alert(text));
		click(R.id.alert_bottom_btn);
	}

	private void chooseCard() {
		click(R.id.bank_part);
		ListView cards = (ListView) stage.findViewById(R.id.bank_card_list);
		// Waits until the adapter holds exactly the one seeded card, then clicks row 0 with a
		// freshly built row view.
		idleUntil("cards", () -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		idle();
	}

	private void pay(String password) {
		type(R.id.deal_password_edt, password);
		click(R.id.sure_btn);
	}

	private static Store.Order lastOrder() {
		// The newest order is the last one in the list. This throws on an empty list, so call it
		// only after an order was placed.
		return server.store.orders.get(server.store.orders.size() - 1);
	}

	@Test
	public void buyAndPay() {
		String m = user(true, true);
		login(m);
		buy("1");
		idleUntil("apply screen", () -> content() instanceof ApplyBuyView);
		assertEquals("购买", title());
		assertTrue(screenTexts().contains("稳盈1号"));
		type(R.id.apply_amt_edt, "3000");
		// 180.00 appears as soon as the amount is typed; it equals 0.06 × 3000.
		assertTrue(screenTexts().contains("180.00"));
		chooseCard();
		assertTrue(screenTexts().contains("中国工商银行(尾号1234)"));
		// the card list opened again and left without a choice keeps the card
		click(R.id.bank_part);
		click(R.id.head_back);
		assertTrue(screenTexts().contains("中国工商银行(尾号1234)"));
		click(R.id.sure_btn);
		// Confirming creates the order on the server, which stores the typed amount of 3000.
		idleUntil("order", () -> alert("产品订购成功，请在30分钟内完成支付"));
		assertEquals(3000, lastOrder().amount);
		click(R.id.alert_right_btn);
		assertTrue(popup() instanceof PayPopView);
		pay("111111");
		// The first wrong password leaves two tries; the right one then pays, and the popup
		// switches to the success view.
		idleUntil("wrong password", () -> screenTexts().contains("密码错误，你还可以尝试2次"));
		pay("654321");
		idleUntil("paid", () -> popup() instanceof PaySucPopView);
		assertTrue(screenTexts().contains("提交成功"));
		assertTrue(lastOrder().paid);
	}

	@Test
	public void buyAsksForLoginIdCardAndPayPassword() {
		passIntro();
		buy("1");
		closeAlert("你还没有登录");
		assertTrue(popup() instanceof LoginView);
		login(user(false, false));
		buy("1");
		closeAlert("你还没有实名认证");
		assertEquals("绑定身份证", title());
		click(R.id.head_back);
		event("logout", "{}");
		click(R.id.alert_right_btn);
		login(user(true, false));
		buy("1");
		closeAlert("你还没有设置交易密码");
		assertEquals("设置交易密码", title());
	}

	@Test
	public void soldOutUnpaidTicketsAndThirdWrongPassword() {
		login(user(true, true));
		// The server answers product type 3 as sold out, so only an alert appears.
		buy("3");
		closeAlert("该产品已售罄");
		buy("2");
		idleUntil("apply screen", () -> content() instanceof ApplyBuyView);
		// an emptied ticket count: confirm asks for a ticket, and add starts from none
		type(R.id.tikets_mun_txt, "");
		click(R.id.sure_btn);
		closeAlert("请至少选择一张票");
		// From an empty count, add gives 1 and a second add gives 2. 10000.0 for two tickets means
		// 5000 each.
		click(R.id.add_btn);
		assertEquals("1", text(R.id.tikets_mun_txt));
		click(R.id.add_btn);
		assertTrue(screenTexts().contains("10000.0"));
		chooseCard();
		click(R.id.sure_btn);
		idleUntil("order", () -> alert("产品订购成功，请在30分钟内完成支付"));
		Store.Order o = lastOrder();
		assertEquals(2, o.size);
		// The left button postpones payment and lands on the account page; the order stays unpaid.
		click(R.id.alert_left_btn);
		assertTrue(content() instanceof HtmlAccountView);

		buy("2");
		// Buying again with an unpaid order reopens the apply screen filled from that order: 2
		// tickets and the same card.
		idleUntil("unpaid", () -> alert("您有一笔未完成支付的申购，请先去支付"));
		assertTrue(content() instanceof ApplyBuyView);
		assertEquals("2", text(R.id.tikets_mun_txt));
		assertTrue(screenTexts().containsAll(List.of("10000.0", "中国工商银行(尾号1234)")));
		click(R.id.alert_right_btn);
		// The tip counts down 2, then 1. The third wrong password opens the reset-password popup
		// instead of paying.
		for (int i = 2; i >= 1; i--) {
			pay("111111");
			String tip = "密码错误，你还可以尝试" + i + "次";
			idleUntil(tip, () -> screenTexts().contains(tip));
		}
		pay("111111");
		idleUntil("reset popup", () -> popup() instanceof ResetPwdPopView);
		assertTrue(!o.paid);
	}

	@Test
	public void investOverClosesThePage() {
		passIntro();
		pageAction("view", "{\"url\":\"more.html\",\"title\":\"产品\"}");
		assertEquals("产品", title());
		// invest_over on a page pushed over home shows the sold-out alert and returns to home.
		event("invest_over", "{}");
		closeAlert("该产品已售罄");
		assertTrue(content() instanceof HtmlHomeView);
	}

	@Test
	public void profitCalculator() {
		passIntro();
		// Id 0 picks a preset product: 10000 for 90 days shows 136.00. Id -1 takes the name, days
		// and rate from the event, and the amount field starts empty again.
		event("compute", "{\"id\":0}");
		assertTrue(popup() instanceof CalculatePopView);
		assertTrue(screenTexts().contains("稳盈90天收益计算"));
		type(R.id.amt, "10000");
		type(R.id.time, "90");
		click(R.id.calculatebtn);
		assertTrue(screenTexts().contains("136.00"));
		click(R.id.canclebtn);
		event("compute", "{\"id\":-1,\"name\":\"稳盈1号\",\"days\":360,\"cl\":0.06}");
		assertTrue(screenTexts().contains("稳盈1号收益计算"));
		assertEquals("", text(R.id.amt));
		type(R.id.amt, "10000");
		type(R.id.time, "30");
		click(R.id.calculatebtn);
		// 50.00 equals 10000 × 0.06 × 30 / 360, matching the event's rate and 360 days.
		assertTrue(screenTexts().containsAll(List.of("50.00", "38.29")));
	}

	@Test
	public void returnTicketsAndLog() {
		String m = user(true, true);
		// Seeded order with 3 tickets, 1 already cancelled and logged, so at most 2 more can be
		// returned.
		Store.Order o = new Store.Order();
		o.id = 7001;
		o.mobile = m;
		o.productId = "P002";
		o.size = 3;
		o.cancelled = 1;
		o.amount = 15000;
		o.paid = true;
		o.cancels.add(new String[] { "1", "2023-05-06 07:08:09" });
		server.store.orders.add(o);
		login(m);
		// on a device whose numbers take a decimal comma
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			event("cancel_youlun", "{\"tid\":\"7001\",\"buySize\":3,\"cancelSize\":1,\"cancelPay\":\"0.025\",\"yearIrr\":\"8.5%\"}");
		} finally {
			// Restored in finally so later tests keep the JVM's locale.
			Locale.setDefault(locale);
		}
		assertTrue(popup() instanceof ReturnTicketPopView);
		// Two adds push the count past the limit of 3 − 1 = 2, which the alert reports. After
		// plus_btn the count is 2, and returning them takes cancelled from 1 to 3.
		click(R.id.add_btn);
		click(R.id.add_btn);
		click(R.id.okbtn);
		closeAlert("你可退票的最大张数为:2");
		click(R.id.plus_btn);
		click(R.id.okbtn);
		assertTrue(screenTexts().contains("选择退票操作后，此资产年化收益将变为6.0%，请慎重选择"));
		click(R.id.okbtn1);
		closeAlert("退票成功");
		// The stored order is updated by the server, not by the test.
		assertEquals(3, o.cancelled);

		event("cancel_youlun_log", "{\"tid\":\"7001\",\"buy\":3,\"cancel\":3}");
		// The log button must be laid out with a width, not just visible.
		assertTrue(find(R.id.logbtn).isShown() && find(R.id.logbtn).getWidth() > 0);
		click(R.id.logbtn);
		assertTrue(content() instanceof ReturnTicketLogView);
		ListView list = (ListView) stage.findViewById(R.id.record_list);
		idleUntil("log", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The second cancel entry carries the server's time of the return. Its dashes become
		// slashes, and it is split into date and time. Rows come newest first, each as date, time,
		// count.
		String[] today = o.cancels.get(1)[1].replace('-', '/').split(" ");
		List<String> rows = texts(list);
		assertEquals(List.of(today[0], today[1], "2", "2023/05/06", "07:08:09", "1"), rows);
		assertTrue(screenTexts().containsAll(List.of("0", "3")));
	}

	@Test
	public void offlineApplyWithTheLocatedCity() throws Exception {
		passIntro();
		String req = "{\"id\":2,\"states\":[0,1,0]}";
		// Request id 2 while logged out only brings up the login alert and popup.
		event("request", req);
		closeAlert("您还没有登录，请先登录");
		assertTrue(popup() instanceof LoginView);
		String m = user(false, false);
		login(m);

		Context app = RuntimeEnvironment.getApplication();
		// Seeds a last known GPS location and a shadowed Geocoder that answers with one address
		// holding a locality. It is injected into LocationUtil's static field and reset to null in
		// finally, so other tests are unaffected.
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(31.23);
		loc.setLongitude(121.47);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		Geocoder geocoder = new Geocoder(app);
		Address city = new Address(Locale.CHINA);
		city.setLocality("上海市");
		shadowOf(geocoder).setFromLocation(List.of(city));
		setStatic(LocationUtil.class, "geocoder", geocoder);
		try {
			event("request", req);
			assertTrue(content() instanceof OfflineApplyView);
			// The phone field is prefilled with the logged-in mobile.
			assertEquals(m, text(R.id.phonetxt));
			idleUntil("city", () -> text(R.id.citytxt).equals("上海市"));
		} finally {
			setStatic(LocationUtil.class, "geocoder", null);
		}
		type(R.id.phonetxt, "123");
		// A three-digit number fails the format check before anything is sent.
		click(R.id.submitbtn);
		closeAlert("手机号码格式不正确");
		type(R.id.phonetxt, m);
		click(R.id.submitbtn);
		idleUntil("applied", () -> popup() instanceof PaySucPopView);
		assertTrue(screenTexts().contains("您的预定已提交!"));
		// The stored application is product name, mobile and city, in that order.
		assertEquals(List.of("稳盈365天", m, "上海市"), List.of(server.store.applications.get(server.store.applications.size() - 1)));
	}

	@Test
	public void timeAxis() {
		String m = user(false, false);
		// The user's events are replaced by three notes over two years. The list shows them newest
		// first. A year header appears only where the year changes, so 2023年 shows once for two
		// notes, and date and time are joined by a newline.
		Store.User u = server.user(m);
		String[][] notes = { { "2023-01-02 09:15:00", "开户" }, { "2023-12-30 10:30:00", "申购" }, { "2024-03-04 11:45:00", "支付" } };
		u.events.clear();
		for (String[] n : notes) {
			Store.Note note = new Store.Note();
			note.date = n[0];
			note.title = n[1];
			note.content = n[1] + "成功";
			u.events.add(note);
		}
		login(m);
		event("p_timeline", "{}");
		assertTrue(content() instanceof TimeAxisView);
		ListView list = (ListView) stage.findViewById(R.id.time_axis_list);
		idleUntil("time line", () -> list.getAdapter().getCount() == 3);
		assertEquals(List.of("2024年", "03-04\n11:45", "支付", "支付成功", "2023年", "12-30\n10:30", "申购", "申购成功", "01-02\n09:15", "开户",
				"开户成功"), texts(list));
		for (int i = 0; i < 3; i++) {
			// Rows alternate sides by position: even rows left, odd rows right.
			int g = ((TextView) list.getChildAt(i).findViewById(R.id.time)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
			assertEquals(i % 2 == 0 ? Gravity.LEFT : Gravity.RIGHT, g);
		}
		// a scrolled list hands the first row's view back for another item: the item's side, a clock only where it has one
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(Gravity.RIGHT, ((TextView) recycled.findViewById(R.id.time)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		recycled = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.GONE, recycled.findViewById(R.id.clock_part).getVisibility());
	}
}
