/*
 * Drives the app's web pages from the test side: each test sends page actions as the page's script
 * would, then checks what the native side did. It checks the page shown, the head title, the last
 * url loaded into the WebView, alerts, popups and the content view. startApp passes the intro and
 * reports the first page as finished, so every test starts there. The shadow WebView only records
 * urls, so the page's replies are read from the last loaded "javascript:" url or from the script
 * calls jsCalls collects. callback() picks the newest of those calls and unwraps its json.
 */
package com.solneren.android.prometheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.solneren.android.prometheus.view.error.ErrorView;
import com.solneren.android.prometheus.view.html.HtmlAccountView;
import com.solneren.android.prometheus.view.html.HtmlHomeView;
import com.solneren.android.prometheus.view.html.HtmlServerWindowView;
import com.solneren.android.prometheus.view.html.HtmlSubPageUI;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;
import com.solneren.android.prometheus.view.login.LoginView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

/** Web pages and their bridge: sub pages, tabs, alert and loading, callbacks to the page, the error page. */
public class WebPageTest extends AppCase {

	@Override
	public void startApp() throws Exception {
		super.startApp();
		// loaded() must come after passIntro: it reports the page finished for whatever url the
		// WebView last loaded.
		passIntro();
		loaded();
	}

	/** The last url loaded into the current page: the page itself, or a "javascript:..." call. */
	private String lastUrl() {
		return shadowOf(web()).getLastLoadedUrl();
	}

	/** The page finished loading, as WebView reports it. */
	private void loaded() {
		// Robolectric never finishes a load on its own, so the client's onPageFinished is called
		// by hand. idle() then runs the work it posted, which in the tests below loads the
		// startup(...) script.
		shadowOf(web()).getWebViewClient().onPageFinished(web(), lastUrl());
		idle();
	}

	/** The json the native side handed to the page's last script, callback(...); tip updates may follow it. */
	private JSONObject callback() throws Exception {
		List<String> calls = jsCalls();
		// With no calls at all, i starts at -1 and get throws. The loop stops at index 0, so a
		// list holding only tip updates fails on the assert below.
		int i = calls.size() - 1;
		while (i > 0 && calls.get(i).equals("updateTips()")) {
			i--;
		}
		String js = calls.get(i);
		assertTrue(js, js.startsWith("callback("));
		// substring(9, length - 1) drops "callback(" (9 characters) and the closing ")", leaving a
		// quoted string literal. Wrapping it as {"s": ...} lets JSONObject unescape it, and the
		// inner text is then parsed as json. For example, callback("{\"version\":\"1.0\"}") gives
		// {"version":"1.0"}.
		return new JSONObject(new JSONObject("{\"s\":" + js.substring(9, js.length() - 1) + "}").getString("s"));
	}

	@Test
	public void subPagesOpenAndClose() {
		pageAction("view", "{\"url\":\"more.html\",\"title\":\"一二三四五六七八九\",\"json\":{\"a\":1}}");
		HtmlSubPageView first = page();
		assertFalse(first instanceof HtmlHomeView);
		// The nine-character title is cut to its first seven characters plus "...".
		assertEquals("一二三四五六七...", title());
		assertEquals(Config.htmlPath("more.html"), lastUrl());
		loaded();
		// The json is only handed over after the finish, as a quoted string: {"a":1} arrives as
		// "{\"a\":1}".
		assertEquals("javascript:startup(\"{\\\"a\\\":1}\")", lastUrl());
		// a followed link: the app's own pages open here, an outside site in the browser
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), Config.htmlPath("protocol/1.html"));
		assertEquals(Config.htmlPath("protocol/1.html"), lastUrl());
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "https://outside.example/");
		assertEquals(Config.htmlPath("protocol/1.html"), lastUrl());
		assertEquals("https://outside.example/", shadowOf(stage.getApplication()).getNextStartedActivity().getDataString());

		pageAction("view", "{\"url\":\"protocol/1.html\",\"title\":\"客户服务协议\"}");
		loaded();
		// A page opened with no json gets startup with an empty string.
		assertEquals("javascript:startup(\"\")", lastUrl());
		// Closing pops the top page back to the earlier sub page, which gets restore() with the
		// event's json.
		pageAction("event", "{\"event\":\"close\",\"json\":{\"ok\":1}}");
		assertEquals(first, page());
		assertEquals("javascript:restore(\"{\\\"ok\\\":1}\")", lastUrl());

		// Back returns home, and home's restore gets an empty string.
		click(R.id.head_back);
		assertTrue(page() instanceof HtmlHomeView);
		assertEquals("尊享理财", title());
		assertEquals("javascript:restore(\"\")", lastUrl());

		// The settings button opens the same page as the view action, but its startup gets {}
		// rather than the action's json.
		click(R.id.head_settingbtn);
		assertEquals("更多", title());
		assertEquals(Config.htmlPath("more.html"), lastUrl());
		loaded();
		assertEquals("javascript:startup(\"{}\")", lastUrl());
	}

	@Test
	public void switchTabs() {
		// The window tab both shows its page and marks icon_three selected.
		pageAction("event", "{\"page\":\"window\",\"event\":\"switch\"}");
		assertTrue(page() instanceof HtmlServerWindowView);
		assertTrue(stage.findViewById(R.id.icon_three).isSelected());
		pageAction("event", "{\"page\":\"home\",\"event\":\"switch\"}");
		assertTrue(page() instanceof HtmlHomeView);
		// Logged out, the account tab only opens the login popup and home stays; after login (see
		// callbacks) the same switch shows HtmlAccountView.
		pageAction("event", "{\"page\":\"account\",\"event\":\"switch\"}");
		assertTrue(AppContext.getViewManager().getPopup().getView() instanceof LoginView);
		assertTrue(page() instanceof HtmlHomeView);
	}

	@Test
	public void alertAndLoading() {
		pageAction("event", "{\"tip\":\"余额不足\",\"event\":\"showAlert\"}");
		assertTrue(screenTexts().contains("余额不足"));
		// The alert goes away by its bottom button; loading goes away only by the closeLoading
		// event below.
		stage.findViewById(R.id.alert_bottom_btn).performClick();
		assertFalse(screenTexts().contains("余额不足"));
		pageAction("event", "{\"tip\":\"加载中\",\"event\":\"showLoading\"}");
		assertTrue(screenTexts().contains("加载中"));
		pageAction("event", "{\"event\":\"closeLoading\"}");
		assertFalse(screenTexts().contains("加载中"));
	}

	@Test
	public void callbacks() throws Exception {
		pageAction("event", "{\"event\":\"getVersion\"}");
		assertEquals(stage.getPackageManager().getPackageInfo(stage.getPackageName(), 0).versionName,
				callback().getString("version"));
		// With toLogin "true" and no user, getUsername opens the login popup.
		pageAction("event", "{\"toLogin\":\"true\",\"event\":\"getUsername\"}");
		assertTrue(AppContext.getViewManager().getPopup().getView() instanceof LoginView);

		String mobile = newUser("pw1234");
		// The card is put on the stub server's user before login, and hasBanks then reads the
		// string "true", not a boolean.
		Store.Card card = new Store.Card();
		card.id = 77;
		card.bank = "中国工商银行";
		card.accountNumber = "6222000011112222";
		server.user(mobile).cards.add(card);
		login(mobile, "pw1234");
		loaded();
		pageAction("event", "{\"toLogin\":\"true\",\"event\":\"getUsername\"}");
		JSONObject user = callback();
		assertEquals(mobile, user.getString("username"));
		assertEquals(server.user(mobile).nickName, user.getString("nickname"));
		pageAction("event", "{\"event\":\"getManager\"}");
		JSONObject manager = callback();
		assertEquals(server.user(mobile).manager.name, manager.getString("managerName"));
		assertEquals(server.user(mobile).manager.mobile, manager.getString("managerMobile"));
		assertEquals("true", manager.getString("hasBanks"));

		// The bank is chosen by the card's id as a string; getUserBankcard then returns that card
		// with tid "77".
		pageAction("event", "{\"bank\":\"77\",\"event\":\"setUserBankcard\"}");
		pageAction("event", "{\"event\":\"getUserBankcard\"}");
		JSONObject c = callback();
		assertEquals("77", c.getString("tid"));
		assertEquals("中国工商银行", c.getString("name"));
		assertEquals("6222000011112222", c.getString("account"));

		pageAction("event", "{\"page\":\"account\",\"event\":\"switch\"}");
		assertTrue(page() instanceof HtmlAccountView);
	}

	@Test
	public void fileInputGetsThePickedImage() {
		// Registers the gallery provider under the "media" authority so the picked content uri can
		// be looked up.
		Robolectric.setupContentProvider(ChatTest.Gallery.class, "media");
		ChatTest.Gallery.photo = new File(stage.getFilesDir(), "photo.jpg");
		Uri picked = Uri.parse("content://media/external/images/media/1");
		List<Uri> got = new ArrayList<Uri>();
		HtmlSubPageUI.WebChromeClient chrome = (HtmlSubPageUI.WebChromeClient) shadowOf(web()).getWebChromeClient();
		// got::add receives each pick; both picks append to the same list, so the last assert
		// lists two uris.
		chrome.openFileChooser(got::add);
		// The chooser started an activity for result; answering it RESULT_OK with the picked uri
		// as data completes the pick.
		shadowOf(stage).receiveResult(shadowOf(stage).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picked));
		assertEquals(List.of(Uri.fromFile(ChatTest.Gallery.photo)), got);

		// an image with no file path (kept in a cloud) goes to the page by its content address
		ChatTest.Gallery.photo = null;
		chrome.openFileChooser(got::add);
		shadowOf(stage).receiveResult(shadowOf(stage).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picked));
		assertEquals(List.of(Uri.fromFile(new File(stage.getFilesDir(), "photo.jpg")), picked), got);
	}

	@Test
	public void errorPage() {
		// A host lookup failure reported by the client replaces the content with the error view
		// and its message.
		shadowOf(web()).getWebViewClient().onReceivedError(web(), WebViewClient.ERROR_HOST_LOOKUP,
				"net::ERR_INTERNET_DISCONNECTED", lastUrl());
		idle();
		assertTrue(AppContext.getViewManager().getContent() instanceof ErrorView);
		assertTrue(screenTexts().contains("哎哟，网络堵车"));
	}
}
