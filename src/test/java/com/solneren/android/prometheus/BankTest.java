/*
 * Drives the pay-password, ID-card, bank-card and invitation-code screens end to end through the
 * AppCase helpers, against the stub server. Each test logs in a fresh server user, opens its
 * screen by firing an account-page event, and then checks both what the screens show and the user
 * record the server keeps. The mobile field ties the helpers to that user: imageCode, the SMS
 * lookups and user() all read the server entry for the number last passed to login. Alerts are
 * closed with ok() and wheels are moved with spin(). Every asynchronous reply is awaited with
 * idleUntil or waitFor instead of a fixed delay.
 */
package com.solneren.android.prometheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.view.bindBankCard.BindBankCardView;
import com.solneren.android.prometheus.view.bindIdCard.BindIdCardView;
import com.solneren.android.prometheus.view.html.HtmlAccountView;
import com.solneren.android.prometheus.view.setDealPwd.SetDealPwdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Store;

/** Pay password, ID card, bank cards and invitation code, logged in through the login screen. */
public class BankTest extends AppCase {

	/**
	 * Set only by login(String), which every test reaches directly or through withCards. The
	 * helpers below read it, so they work only after login.
	 */
	private String mobile;

	private void login(String m) {
		mobile = m;
		// Every user is created by newUser with this same password, so the one-argument login can
		// supply it.
		login(m, "abc123");
	}

	private void waitFor(String text) {
		// The awaited text also serves as the idleUntil label. The check looks at every text on
		// screen, so it finds toasts and alert bodies as well as page views.
		idleUntil(text, () -> screenTexts().contains(text));
	}

	/** Closes the alert that shows. */
	private void ok() {
		click(R.id.alert_bottom_btn);
	}

	private String imageCode() {
		// The server has an image code for this number only after the screen has asked for one, so
		// this waits until it is non-null and then reads it again.
		idleUntil("image code", () -> server.imageCode(mobile) != null);
		return server.imageCode(mobile);
	}

	private Store.User user() {
		return server.user(mobile);
	}

	/** Drags a wheel by whole items, slowly (no fling); positive steps go down the list. */
	private void spin(int id, int steps) {
		// Each step is 32 dp turned into pixels by the display density; at density 1.5, for
		// example, one step is a 48 px drag.
		View w = find(id);
		float y = 100, dy = steps * 32 * stage.getResources().getDisplayMetrics().density;
		// The finger moves up by dy, which scrolls the wheel toward later items. The move and lift
		// come 1 s and 2 s after the press, which keeps the release velocity low.
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, y - dy, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, y - dy, 0));
		// Lets the wheel settle on its item before the caller reads or confirms the choice.
		idle();
	}

	@Test
	public void setPayPassword() {
		login(newUser("abc123"));
		// The event opens the pay-password screen directly, without going through the account
		// page's views.
		event("setting_deal", "{}");
		assertTrue(AppContext.getViewManager().getContent() instanceof SetDealPwdView);
		type(R.id.img_verification_code_edt, imageCode());
		click(R.id.verification_code_btn);
		// The send button's countdown text appears only once the SMS request has gone out, so the
		// server holds a code by the time the next line reads it.
		idleUntil("sms", () -> text(R.id.verification_code_btn).endsWith("秒后可重新发送"));
		// The second argument picks which SMS code to read: this flow reads "2", while the reset
		// flow reads "1".
		type(R.id.verification_code_edt, server.smsCode(mobile, "2"));
		type(R.id.deal_passwrod_edt, "pay123");
		// A mismatching confirmation comes first: it must be rejected with a toast, and the screen
		// stays open so the field can be typed again.
		type(R.id.sure_passwrod_edt, "pay124");
		click(R.id.sure_btn);
		assertEquals("两次输入密码不一致！", ShadowToast.getTextOfLatestToast());
		type(R.id.sure_passwrod_edt, "pay123");
		click(R.id.sure_btn);
		waitFor("交易密码设置成功");
		assertTrue(page() instanceof HtmlAccountView);
		// The server keeps the pay password as its MD5, so the expected value is hashed the same
		// way.
		assertEquals(CodeUtil.MD5("pay123"), user().exPassword);
		assertTrue(AppContext.getDataManager().user().isHasExPassword());
	}

	@Test
	public void resetForgottenPayPassword() {
		String m = newUser("abc123");
		// The ID number and the old password are seeded on the server before login, so the app
		// sees an account that already has both.
		server.user(m).idCard = "110101199001011234";
		server.user(m).exPassword = CodeUtil.MD5("old123");
		login(m);
		event("forget_exPassword", "{}");
		// A number that differs only in its last digit must be refused, with a toast, before any
		// code is requested.
		type(R.id.mustrestpaypwd_idcard_edt, "110101199001011235");
		click(R.id.mustrestpaypwd_getcode_btn);
		assertEquals("身份证号码不正确！", ShadowToast.getTextOfLatestToast());
		type(R.id.mustrestpaypwd_idcard_edt, "110101199001011234");
		click(R.id.mustrestpaypwd_getcode_btn);
		type(R.id.image_edit, imageCode());
		click(R.id.mustrestpaypwd_getagin_btn);
		// The expected text masks the middle of the number: the first three digits, four stars,
		// then everything from index 7. For example, 13812345678 becomes 138****5678.
		waitFor("已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7) + ",请填写您收到\n的手机验证码");
		type(R.id.mustrestpaypwd_code_edt, server.smsCode(mobile, "1"));
		type(R.id.mustrestpaypwd_pswedt01_edt, "new123");
		type(R.id.mustrestpaypwd_pswedt02_edt, "new123");
		click(R.id.mustrestpaypwd_reset_btn);
		waitFor("重置交易密码成功");
		ok();
		assertTrue(page() instanceof HtmlAccountView);
		assertEquals(CodeUtil.MD5("new123"), user().exPassword);
	}

	@Test
	public void bindIdCardThenClose() {
		login(newUser("abc123"));
		// With type 0 the screen returns to the account page after binding. With type 1, in the
		// next test, it goes on to the bank-card screen instead.
		event("id_card", "{\"type\":0}");
		assertTrue(AppContext.getViewManager().getContent() instanceof BindIdCardView);
		type(R.id.bindidcard_idnumber_edt, "11010119900101123X");
		click(R.id.submitbtn);
		// A missing name is reported in an alert, not a toast, so the alert must be closed before
		// typing continues.
		assertTrue(screenTexts().contains("请输入姓名"));
		ok();
		type(R.id.bindidcard_name_edt, "张三");
		click(R.id.submitbtn);
		waitFor("恭喜，绑定身份证成功");
		assertTrue(page() instanceof HtmlAccountView);
		assertEquals("11010119900101123X", user().idCard);
		assertEquals("张三", user().idName);
	}

	@Test
	public void bindIdCardGoesOnToBankCard() {
		login(newUser("abc123"));
		event("id_card", "{\"type\":1}");
		type(R.id.bindidcard_name_edt, "李四");
		type(R.id.bindidcard_idnumber_edt, "110101199202021111");
		click(R.id.submitbtn);
		idleUntil("bank card", () -> AppContext.getViewManager().getContent() instanceof BindBankCardView);
		assertEquals("绑定银行卡", title());
		assertEquals("李四", user().idName);
	}

	@Test
	public void bindBankCard() {
		String m = newUser("abc123");
		// The holder's ID and name are seeded on the server; the bank-card form shows that name
		// without asking for it.
		server.user(m).idCard = "110101198001011111";
		server.user(m).idName = "王五";
		login(m);
		event("p_bank", "{}");
		click(R.id.add_card_btn);
		assertEquals("王五", text(R.id.bindbankcard_username_text));
		click(R.id.bindbankcard_bankmore_btn);
		// Moves the bank wheel one item down; the two assertions below pin which bank and which
		// limits that item carries.
		spin(R.id.banklist, 1);
		click(R.id.banklist_btn);
		assertEquals("中国建设银行", text(R.id.bindbankcard_bankshortname_text));
		assertEquals("单笔限额50万元，单日限额50万元", text(R.id.bindbankcard_everyday_limit_text));
		// a bank but no city yet: the branch field asks for both
		find(R.id.bindbankcard_bankfullname_edt).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A touch on the branch field before a city is chosen gives this toast instead of a list.
		assertEquals("请先选择银行和所属地!", ShadowToast.getTextOfLatestToast());
		click(R.id.bindbankcard_belongcity_btn);
		// Four items down the province wheel and one down the city wheel give the province and
		// city asserted below.
		spin(R.id.province, 4);
		spin(R.id.city, 1);
		click(R.id.procity_btn);
		assertEquals("广东省深圳市", text(R.id.bindbankcard_belongcity_text));
		ListView branches = (ListView) find(R.id.open_bank_list);
		View branch = find(R.id.bindbankcard_bankfullname_edt);
		// The touch is repeated until the list shows, because the branches arrive only after the
		// query for the chosen bank and city returns.
		idleUntil("branches", () -> {
			branch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			return branches.getVisibility() == View.VISIBLE;
		});
		assertEquals(3, branches.getAdapter().getCount());
		// Builds the third row's view and clicks it through its own handler; the field then takes
		// that branch's full name.
		branches.getAdapter().getView(2, null, branches).performClick();
		assertEquals("中国建设银行深圳南山支行", text(R.id.bindbankcard_bankfullname_edt));
		// Opens the protocol page and comes back with head_back. The typing after it shows the
		// form is still in place.
		click(R.id.bindbankcard_open_account_protocol_text);
		assertEquals("开户协议", title());
		click(R.id.head_back);
		type(R.id.bindbankcard_bankcardnumber_edt, "6227001234567890");
		click(R.id.bindbankcard_next_btn);
		waitFor("恭喜，绑定成功");
		ok();
		assertEquals("我的银行卡", title());
		// The card row shows the last four digits of the number typed above: 6227001234567890
		// gives 7890.
		assertEquals(Arrays.asList("中国建设银行", "尾号7890     储蓄卡"), texts(find(R.id.bank_card_list)));
		Store.Card c = user().cards.get(0);
		// The stored card keeps the bank code, the branch name and the province and city codes.
		// Joining them with slashes checks all four in one assertion.
		assertEquals("CCB/中国建设银行深圳南山支行/440000/440300", c.bankCode + "/" + c.chName + "/" + c.province + "/" + c.city);
	}

	/**
	 * Creates a user whose pay password is pay123 and gives it n cards with ids 500+i. Each
	 * account number ends in i, so card 1 has id 501 and number 6225880000000001. The cards are
	 * set up before login, so the app loads them at once.
	 */
	private void withCards(int n) {
		String m = newUser("abc123");
		server.user(m).exPassword = CodeUtil.MD5("pay123");
		for (int i = 0; i < n; i++) {
			Store.Card c = new Store.Card();
			c.id = 500 + i;
			c.bank = "招商银行";
			c.accountNumber = "622588000000000" + i;
			server.user(m).cards.add(c);
		}
		login(m);
	}

	@Test
	public void chooseCardForPage() {
		withCards(2);
		// The bankList event opens the list as a chooser, so the unbind button stays hidden.
		event("bankList", "{}");
		ListView list = (ListView) find(R.id.bank_card_list);
		assertFalse(stage.findViewById(R.id.unbindbankcard_btn).isShown());
		// Picking position 1 returns to the page and hands it that card through a restore
		// JavaScript call. The call carries JSON with id 501 and the full account number, escaped
		// inside a string.
		list.performItemClick(null, 1, 1);
		idle();
		assertTrue(page() instanceof HtmlAccountView);
		assertTrue(jsCalls().toString(), jsCalls().contains("restore(\"{\\\"tid\\\":\\\"501\\\",\\\"name\\\":\\\"招商银行\\\",\\\"account\\\":\\\"6225880000000001\\\"}\")"));
	}

	@Test
	public void unbindCard() {
		withCards(2);
		// p_bank opens the same list for managing cards, where selecting a row reveals the unbind
		// button.
		event("p_bank", "{}");
		ListView list = (ListView) find(R.id.bank_card_list);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertTrue(stage.findViewById(R.id.unbindbankcard_btn).isShown());
		click(R.id.unbindbankcard_btn);
		// The unbind menu is a PopupWindow, so it is reached through the application shadow's
		// latest popup rather than through the activity's views.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.popup_unbindbankcard_btn).performClick();
		idle();
		// The wrong password comes first. The confirm alert names the last four digits of card 0
		// (0000), and the server's reply reports the tries that are left.
		type(R.id.deal_password_edt, "bad123");
		click(R.id.sure_btn);
		assertTrue(screenTexts().contains("您确定删除尾号为0000的银行卡?"));
		stage.findViewById(R.id.alert_right_btn).performClick();
		waitFor("密码错误，你还可以尝试2次");
		type(R.id.deal_password_edt, "pay123");
		click(R.id.sure_btn);
		stage.findViewById(R.id.alert_right_btn).performClick();
		waitFor("解绑成功");
		ok();
		// Only the second card, with id 501 and number ending 0001, remains on the server and in
		// the list.
		assertEquals(1, user().cards.size());
		assertEquals(Arrays.asList("招商银行", "尾号0001     储蓄卡"), texts(find(R.id.bank_card_list)));
	}

	@Test
	public void invitationCode() {
		login(newUser("abc123"));
		event("setting_invateCode", "{}");
		assertEquals("输入邀请码", title());
		// An invite number unknown to the server gives an alert, which is closed before the known
		// number is tried.
		type(R.id.invitationcode_invitenumber_edt, "13900000009");
		click(R.id.invitationcode_verify_btn);
		waitFor("未找到该客户经理，请核对邀请码");
		ok();
		type(R.id.invitationcode_invitenumber_edt, "13900000001");
		click(R.id.invitationcode_verify_btn);
		waitFor("王丽");
		// back from the home screen the entry starts again, and the field takes a touch
		controller.pause().stop().restart().start().resume();
		// The field must be empty after returning, and it must still take focus on touch, so the
		// number can be entered again.
		idle();
		assertEquals("", text(R.id.invitationcode_invitenumber_edt));
		assertTrue(find(R.id.invitationcode_invitenumber_edt).isFocusableInTouchMode());
		type(R.id.invitationcode_invitenumber_edt, "13900000001");
		click(R.id.invitationcode_verify_btn);
		waitFor("王丽");
		// The second click on the same button confirms the manager whose name was shown, and the
		// app then returns to the account page.
		click(R.id.invitationcode_verify_btn);
		waitFor("恭喜，成功设置客户经理");
		assertTrue(page() instanceof HtmlAccountView);
		// The server now records that manager on the user.
		assertEquals("wangli", user().manager.loginName);
	}
}
