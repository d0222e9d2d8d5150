/*
 * End-to-end tests of the account flows against the backend server: login, refused logins,
 * registration, password reset, logout, being kicked off, nickname and password changes, and
 * status lookup errors. Each test drives the UI through AppCase helpers, using click, type, and
 * event for calls from web pages. It then waits with idleUntil for replies that arrive on other
 * threads, and asserts on the alert text, the view on top, the app's UserData and the server's own
 * records. Users come from newUser, so each test works with a fresh mobile.
 */
package com.solneren.android.prometheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnoro.android.common.CodeUtil;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.view.changeNick.ChangeNickView;
import com.solneren.android.prometheus.view.error.ErrorView;
import com.solneren.android.prometheus.view.error.InfoNotMatchView;
import com.solneren.android.prometheus.view.forget.ForgetView;
import com.solneren.android.prometheus.view.html.HtmlAccountView;
import com.solneren.android.prometheus.view.login.LoginView;
import com.solneren.android.prometheus.view.phone.PhoneView;
import com.solneren.android.prometheus.view.register.RegisterView;
import com.solneren.android.prometheus.view.squarePsw.SquarePswUI;

import org.junit.Test;

public class AccountTest extends AppCase {

	private static UserData user() {
		return AppContext.getDataManager().user();
	}

	/**
	 * Returns null while no alert runs, so assertNull(alert()) checks that none is shown;
	 * otherwise it returns the stage's alert_content text.
	 */
	private String alert() {
		return AppContext.getViewManager().getAlertIsRunning() ? ((TextView) stage.findViewById(R.id.alert_content)).getText().toString() : null;
	}

	/**
	 * Waits only for some alert to be running, not for a given text; callers check the text
	 * afterwards.
	 */
	private static void awaitAlert(String what) {
		idleUntil(what, () -> AppContext.getViewManager().getAlertIsRunning());
	}

	private static void awaitTop(Class<?> c) {
		idleUntil(c.getSimpleName(), () -> c.isInstance(top()));
	}

	/** Waits for the image code the screen loaded for this mobile. */
	private String imageCode(int id, String mobile) {
		// Both conditions are needed: the drawable shows that the reply reached the screen, and
		// the server's record gives the code to type.
		idleUntil("image code", () -> ((ImageView) find(id)).getDrawable() != null && server.imageCode(mobile) != null);
		return server.imageCode(mobile);
	}

	/** Intro passed, account tab tapped: the login screen. */
	private void openLogin() {
		passIntro();
		click(R.id.icon_two);
		assertTrue(top() instanceof LoginView);
	}

	/** The user logged in through the login screen, chat connection up. */
	private String loggedIn() {
		String m = newUser("secret1");
		login(m, "secret1");
		return m;
	}

	@Test
	public void logIn() {
		String m = newUser("secret1");
		// The note is queued before login, so that the unread count after login is exactly 1.
		server.pushNote(m, "t", "c");
		login(m, "secret1");
		assertEquals(m, user().getUsername());
		// its own result showed the account tab; the two requests it started came back too
		idleUntil("status and messages", () -> "在线客服".equals(user().getManagerName()) && user().getUnreadMessageCount() == 1);
	}

	@Test
	public void loginRefusals() {
		String m = newUser("secret1");
		server.addUser("1380000000", "secret1", "十位"); // the server would take this 10-digit number
		openLogin();
		// The alert waited for must carry the wrong-password text, so the test expects the empty
		// mobile and the 10-digit mobile to show no alert at all.
		submitLogin("", "secret1");
		submitLogin("1380000000", "secret1");
		submitLogin(m, "wrong1");
		awaitAlert("wrong password");
		assertEquals("手机号码或者密码错误", alert());
		// one HTTP worker in order: a request for the 10-digit number would have logged in first
		assertFalse(user().isOnline());
		assertTrue(top() instanceof LoginView);
	}

	@Test
	public void register() {
		// taken is already registered. m starts with 139, outside the 137 range that newUser hands
		// out, so it is a new number.
		String taken = newUser("secret1"), m = "13900001234";
		openLogin();
		click(R.id.registerbtn);
		assertTrue(top() instanceof PhoneView);
		type(R.id.phonetxt, taken);
		click(R.id.submitbtn);
		awaitAlert("registered number");
		assertEquals("该手机号已经注册过了", alert());
		// The alert is closed before retrying, so the next submit is not blocked behind it.
		click(R.id.alert_bottom_btn);
		type(R.id.phonetxt, m);
		click(R.id.submitbtn);
		awaitTop(RegisterView.class);
		type(R.id.iamge_code_input, imageCode(R.id.code_image, m));
		click(R.id.getagin);
		// The countdown text on the resend button shows that the SMS request went out before the
		// code is read from the server.
		idleUntil("countdown", () -> text(R.id.getagin).endsWith("秒后可重新发送"));
		type(R.id.codeedt, server.smsCode(m, "0"));
		type(R.id.nick_name, "新人");
		type(R.id.pswedt01, "secret2");
		type(R.id.pswedt02, "secret2");
		click(R.id.registerbtn);
		awaitAlert("registered");
		assertEquals("注册成功", alert());
		// A successful registration leaves the new user logged in on the account page.
		assertTrue(top() instanceof HtmlAccountView);
		assertEquals("新人", server.user(m).nickName);
		assertEquals(m, user().getUsername());
	}

	@Test
	public void forgotPassword() {
		String m = newUser("secret1");
		openLogin();
		type(R.id.teledt, m);
		click(R.id.forget_pwd);
		awaitTop(ForgetView.class);
		type(R.id.img_codeedt, imageCode(R.id.img_getagin, m));
		click(R.id.getagin);
		// This waits on the server's record of the code rather than on the countdown used in
		// register.
		idleUntil("sms code", () -> server.smsCode(m, "1") != null);
		type(R.id.codeedt, server.smsCode(m, "1"));
		type(R.id.pswedt01, "secret2");
		type(R.id.pswedt02, "secret2");
		click(R.id.registerbtn);
		awaitAlert("reset");
		assertEquals("密码重置成功", alert());
		click(R.id.alert_bottom_btn);
		// A reset does not log the user in. The old password must then be refused and the new one
		// accepted.
		assertFalse(user().isOnline());
		assertTrue(top() instanceof LoginView);
		submitLogin(m, "secret1");
		awaitAlert("old password");
		assertEquals("手机号码或者密码错误", alert());
		click(R.id.alert_bottom_btn);
		submitLogin(m, "secret2");
		awaitTop(HtmlAccountView.class);
	}

	@Test
	public void logOut() {
		String m = newUser("secret1");
		server.pushNote(m, "t", "c");
		login(m, "secret1");
		idleUntil("badge", () -> "1".equals(badge()));
		// An image-password status and a cookie are stored first, so the test can check that
		// logout clears both.
		SquarePswUI.savaImgPsw(stage, "1235", "1");
		CookieManager.getInstance().setCookie("http://127.0.0.1/", "JSESSIONID=1");
		event("logout", null);
		assertEquals("确定安全退出？", alert());
		// The first logout prompt is cancelled, and the user stays online; the second prompt is
		// confirmed.
		click(R.id.alert_left_btn);
		assertTrue(user().isOnline());
		event("logout", null);
		click(R.id.alert_right_btn);
		assertFalse(user().isOnline());
		assertEquals("0", SquarePswUI.getImgPswStatus(stage));
		assertFalse(CookieManager.getInstance().hasCookies());
		assertTrue(top() instanceof LoginView);
		// An empty string means the badge is hidden.
		assertEquals("", badge());
		// Both server sessions end asynchronously after the logout, so each one is waited for.
		idleUntil("chat logout", () -> server.user(m).tcpKey == null);
		idleUntil("http logout", () -> !server.signedIn(m));
	}

	@Test
	public void kickedOffline() {
		String m = loggedIn();
		server.kick(m);
		awaitAlert("kick");
		assertTrue(alert().startsWith("您的账号已在其他设备登录"));
		assertFalse(user().isOnline());
		assertTrue(top() instanceof LoginView);
	}

	@Test
	public void kickedWhileStopped() {
		String m = loggedIn();
		// The kick is sent only after the chat connection has closed on the server, so it lands
		// while the stage is stopped; the alert must show once the stage is resumed.
		controller.pause().stop();
		awaitChatHandedOver(m);
		server.kick(m);
		controller.restart().resume();
		awaitAlert("kick");
		assertTrue(alert().startsWith("您的账号已在其他设备登录"));
		assertFalse(user().isOnline());
		assertTrue(top() instanceof LoginView);
	}

	@Test
	public void changeNickname() {
		String m = loggedIn();
		event("editeNick", null);
		assertTrue(top() instanceof ChangeNickView);
		// Submitting with no new name returns to the account page silently, with no alert.
		click(R.id.submitbtn);
		assertTrue(top() instanceof HtmlAccountView);
		assertNull(alert());
		event("editeNick", null);
		type(R.id.nametxt, "阿明");
		click(R.id.submitbtn);
		awaitAlert("nick");
		assertEquals("修改成功", alert());
		assertEquals("阿明", user().getNickname());
		assertEquals("阿明", server.user(m).nickName);
		assertTrue(top() instanceof HtmlAccountView);
	}

	private void changePassword(String old, String now) {
		type(R.id.changeloginpsw_oldpsw_edt, old);
		type(R.id.changeloginpsw_newpsw_edt, now);
		type(R.id.changeloginpsw_affirmpsw_edt, now);
		click(R.id.changeloginpsw_submit);
		awaitAlert("password");
	}

	@Test
	public void changePasswords() {
		String m = loggedIn();
		// The trade password is stored on the server as an MD5 hash. The check after the change
		// compares hashes with equalsIgnoreCase, so the letter case of the hex digits does not
		// matter.
		server.user(m).exPassword = CodeUtil.MD5("111111");
		event("modify_deal", null);
		assertEquals("修改交易密码", title());
		changePassword("111111", "222222");
		assertEquals("交易密码修改成功", alert());
		assertTrue(CodeUtil.MD5("222222").equalsIgnoreCase(server.user(m).exPassword));
		assertTrue(top() instanceof HtmlAccountView);
		click(R.id.alert_bottom_btn);
		event("modify_login", null);
		assertEquals("修改登录密码", title());
		changePassword("wrong1", "secret2");
		assertEquals("旧密码输入错误", alert());
		click(R.id.alert_bottom_btn);
		changePassword("secret1", "secret2");
		assertEquals("登录密码修改成功", alert());
		assertTrue(CodeUtil.MD5("secret2").equalsIgnoreCase(server.user(m).password));
		// Changing the login password logs the user out and returns to the login screen.
		assertFalse(user().isOnline());
		assertTrue(top() instanceof LoginView);
	}

	@Test
	public void statusInfoNotMatch() {
		String m = newUser("secret1");
		// With a crmIdCard set on the server's user, the test expects the login to end on
		// InfoNotMatchView.
		server.user(m).crmIdCard = "110101199001011234";
		openLogin();
		submitLogin(m, "secret1");
		awaitTop(InfoNotMatchView.class);
	}

	@Test
	public void statusErrors() throws Exception {
		loggedIn();
		String http = Config.remoteHttp();
		// With no listener on that port the lookup fails at the network level, which gives the
		// network error page. startApp sets http again for the next test, so it is not restored
		// here.
		setStatic(Config.class, "http", "http://127.0.0.1:1/");
		AppContext.getControllerManager().login().toLookupStatus();
		awaitTop(ErrorView.class);
		assertTrue(texts(top().getDisplay().getView()).contains("哎哟，网络堵车"));
		// Tapping the first tab leaves the error view before the second lookup.
		click(R.id.icon_one);
		// a reply that is no JSON (the resource file list) stands for a broken server
		setStatic(Config.class, "http", http + "update/filelist?");
		AppContext.getControllerManager().login().toLookupStatus();
		idleUntil("server error", () -> texts(top().getDisplay().getView()).contains("哎哟，服务器繁忙"));
	}
}
