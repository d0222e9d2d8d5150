/*
 * Base for the app's Robolectric tests. One BackendServer is shared by the whole JVM. For each
 * test, the app's Config is pointed at it and a Stage activity is built and idled; after each
 * test, the app's services are shut down and its static fields cleared. Helpers drive views as a
 * user would and use idleUntil to wait on the main looper for work finished on other threads. A
 * process-wide SecurityManager turns the app's System.exit into an exception, so that a restart
 * can be asserted.
 */
package com.solneren.android.prometheus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garnoro.android.common.http.HttpService;
import com.solneren.android.prometheus.core.BaseView;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.service.TcpService;
import com.solneren.android.prometheus.view.html.HtmlAccountView;
import com.solneren.android.prometheus.view.html.HtmlSubPageView;
import com.solneren.android.prometheus.view.introduct.IntroductView;
import com.solneren.android.prometheus.view.login.LoginView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.BackendServer;

/**
 * Starts the stand-in server once and the app (Stage, as the launcher starts it) for each test,
 * with the app's static state reset in between.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	/**
	 * Static so it outlives each test; started lazily by the first startApp and never stopped
	 * here.
	 */
	protected static BackendServer server;

	/** System.exit from the app (Stage.restartSelf) would end the test JVM: it throws this instead. */
	public static class ExitTrapped extends SecurityException {
		ExitTrapped(int status) {
			super("System.exit(" + status + ")");
		}
	}

	static {
		// checkPermission is left empty, so installing this manager permits everything else the
		// tests do, such as reflection, threads and files.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The manager's own frames belong to a nested class whose name starts with
				// AppCase's name, so they are excluded. Without that exclusion, every exit from
				// the app's package would throw, while an exit with no app frame on the stack
				// proceeds.
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().startsWith("com.solneren.android.prometheus.")
							&& !e.getClassName().startsWith(AppCase.class.getName())) {
						throw new ExitTrapped(status);
					}
				}
			}
		});
	}
	/**
	 * Static, so mobiles stay unique across all tests in one JVM.
	 */
	private static int mobiles;

	protected ActivityController<Stage> controller;
	protected Stage stage;

	@Before
	public void startApp() throws Exception {
		if (server == null) {
			// The ports are read back from the server below rather than fixed.
			server = BackendServer.start(0, 0, 0);
		}
		// The app's settings point at this machine; tests take free ports so that runs can overlap.
		setStatic(Config.class, "http", "http://127.0.0.1:" + server.getHttpPort() + "/");
		setStatic(Config.class, "chatServer", new String[] { "127.0.0.1", "" + server.getChatPort() });
		setStatic(Config.class, "mqServer", new String[] { "127.0.0.1", "" + server.getMqPort() });
		// Runs after Config is set and before the activity is built, so anything it stores is seen
		// at startup.
		beforeStart();
		// setup() takes the activity through create, start and resume; idle then runs the
		// main-thread work that this posted.
		controller = Robolectric.buildActivity(Stage.class).setup();
		stage = controller.get();
		idle();
	}

	/** Runs before the app starts, e.g. to store a logged-in user. */
	protected void beforeStart() throws Exception {
	}

	@After
	public void stopApp() throws Exception {
		resetApp();
	}

	/** Ends the app's process state (services, statics); stored preferences and files stay. */
	protected static void resetApp() throws Exception {
		try {
			// The services are shut down before their statics are cleared, so no thread keeps
			// using state that is about to be nulled.
			TcpService tcp = TcpService.getInstance();
			if (tcp != null) {
				tcp.shutdown();
			}
			if (AppContext.getHttpService() != null) {
				AppContext.getHttpService().shutdown();
				// A request still on its way finishes on this app's state, not on the next one's.
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					for (StackTraceElement frame : t.getValue()) {
						if (frame.getClassName().equals(HttpService.class.getName() + "$Worker")) {
							t.getKey().join(10000);
							break;
						}
					}
				}
			}
		} finally {
			// Runs even when a shutdown throws, so the next test always starts from cleared
			// statics.
			clearStatics(AppContext.class);
			clearStatics(TcpService.class);
		}
	}

	/** The app started anew, as after the process was killed: stored data stays. */
	protected void restartApp() throws Exception {
		controller.pause().stop().destroy();
		resetApp();
		controller = Robolectric.buildActivity(Stage.class).setup();
		stage = controller.get();
		idle();
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void clearStatics(Class<?> c) throws Exception {
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
				f.setAccessible(true);
				// Booleans get false because set(null, null) cannot store into a primitive; every
				// other field gets null.
				f.set(null, f.getType() == boolean.class ? (Object) false : null);
			}
		}
	}

	/** A new user on the server, with a mobile no other test uses. */
	protected static String newUser(String password) {
		// For example, the third call gives 13700000003: "137" plus the counter padded with zeros
		// to eight digits.
		String mobile = String.format("137%08d", ++mobiles);
		server.addUser(mobile, password, "用户" + mobiles);
		return mobile;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for work that other threads post. */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		// The limit is 20 s. The condition is checked after each idle with a 20 ms sleep in
		// between, and a timeout fails the test with the what label.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * After the stage stopped: waits, without idling the app, until its chat connection has closed on the server, so
	 * that a chat seen afterwards is the background service's (or none, when no service runs).
	 */
	protected static void awaitChatHandedOver(String mobile) {
		// Waits at most 500 × 20 ms = 10 s and then returns silently, unlike idleUntil, which
		// fails.
		for (int i = 0; i < 500 && server.connections(mobile, false) > 0; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Visible texts under a view, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view's whole subtree is skipped, and views with empty text add nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	protected List<String> screenTexts() {
		return texts(stage.getWindow().getDecorView());
	}

	/** Swipes the intro to its last page and taps 立即体验 there, as a user does. */
	protected void passIntro() {
		((ViewPager) stage.findViewById(R.id.guidegallert)).setCurrentItem(2);
		// Page index 2 is set directly instead of swiping.
		click(R.id.goin);
	}

	/** The unread count on the account tab, "" when hidden. */
	protected String badge() {
		TextView v = (TextView) stage.findViewById(R.id.new_msg_count);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	protected String title() {
		return ((TextView) stage.findViewById(R.id.head_title)).getText().toString();
	}

	protected HtmlSubPageView page() {
		return (HtmlSubPageView) AppContext.getViewManager().getContent();
	}

	/** The page's WebView, which the fragment's view wraps. */
	protected WebView web() {
		return (WebView) ((ViewGroup) page().getDisplay().getView()).getChildAt(0);
	}

	/** Plays a web page calling AndroidInterface.action(action, json). */
	protected void pageAction(String action, String json) {
		page().getDisplay().action(action, json);
		idle();
	}

	/** The scripts the native side ran in pages during this test, oldest first (HtmlSubPageUI logs them). */
	protected static List<String> jsCalls() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JS")) {
			if (item.msg.startsWith("javascript: ")) {
				out.add(item.msg.substring("javascript: ".length()));
			}
		}
		return out;
	}

	/** The view on top: the popup when one shows, else the content. */
	protected static BaseView<?> top() {
		ViewManager vm = AppContext.getViewManager();
		// The popup's view wins while the popup is visible.
		return vm.getPopup().isVisible() ? vm.getPopup().getView() : vm.getContent();
	}

	/** The view with this id in the view on top, else anywhere in the window. */
	protected View find(int id) {
		// top() may be null, and the id may lie outside its view, for example tab icons or alert
		// buttons, so the lookup falls back to the whole window.
		View root = top() == null ? null : top().getDisplay().getView();
		View v = root == null ? null : root.findViewById(id);
		return v != null ? v : stage.findViewById(id);
	}

	protected void click(int id) {
		find(id).performClick();
		// Each click idles, so the work it posted runs before the test's next step.
		idle();
	}

	protected void type(int id, String text) {
		((EditText) find(id)).setText(text);
	}

	protected String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** Plays a page sending this event with its fields (a JSON object), or none. */
	protected void event(String name, String json) {
		// For example, event("logout", null) sends {"event":"logout"}. A non-null json is inserted
		// unquoted, so it must already be JSON text.
		pageAction("event", "{\"event\":\"" + name + "\"" + (json == null ? "" : ",\"json\":" + json) + "}");
	}

	/** Types the phone and password into the login screen and taps log in. */
	protected void submitLogin(String mobile, String password) {
		type(R.id.teledt, mobile);
		type(R.id.loginpswedt, password);
		click(R.id.loginbtn);
	}

	/**
	 * Logs in through the login screen, reached from the intro, a tab or the login popup; returns
	 * once the account tab, the status lookup and the chat login are done.
	 */
	protected void login(String mobile, String password) {
		// Each step is skipped when already done, so the method works from the intro, from a tab,
		// or from the login screen itself.
		if (top() instanceof IntroductView) {
			passIntro();
		}
		if (!(top() instanceof LoginView)) {
			click(R.id.icon_two);
		}
		submitLogin(mobile, password);
		// The UserData is read once; the wait below depends on the app updating this same object.
		UserData user = AppContext.getDataManager().user();
		// Done when the account page is on top, the status lookup has filled the manager login
		// name, and the app's session equals the chat key the server holds for this mobile.
		idleUntil("login", () -> top() instanceof HtmlAccountView && !user.getManagerLoginName().isEmpty()
				&& user.getSession().equals(server.user(mobile).tcpKey));
	}
}
