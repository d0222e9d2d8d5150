/*
 * Tests the nine-point gesture lock in three modes: setting a pattern, unlocking on return to the
 * app, and resetting or closing a pattern. beforeStart seeds saved login credentials, so the app
 * logs in by itself at start. For every test whose name does not begin with "set", it also saves
 * the pattern 0147 as switched on. draw turns a digit string into touch events at the centres of
 * the pad cells. leaveAndReturn runs the activity through a full stop and resume, which is what
 * brings up the unlock prompt.
 */
package com.solneren.android.prometheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solneren.android.prometheus.view.squarePsw.SquarePswUI;
import com.solneren.android.prometheus.view.squarePsw.SquarePswView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GestureTest extends AppCase {

	@Rule
	public TestName name = new TestName();
	private String mobile;

	/** A logged-in user; every test but set... starts with the pattern 0-1-4-7 on. */
	@Override
	protected void beforeStart() {
		// Runs before the activity is created, so these preferences are in place when the app
		// starts.
		mobile = newUser("pass123");
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("setting", 0).edit().putInt("lastVersion", 1).commit();
		c.getSharedPreferences("user", 0).edit().putString("username", mobile).putString("password", "pass123").commit();
		// The test name picks the starting state: only the set... test begins with no pattern
		// saved.
		if (!name.getMethodName().startsWith("set")) {
			SquarePswUI.savaImgPsw(c, "0147", "1");
		}
	}

	private static String status() {
		return SquarePswUI.getImgPswStatus(RuntimeEnvironment.getApplication());
	}

	private static boolean shown() {
		return AppContext.getViewManager().getPopup().getView() instanceof SquarePswView;
	}

	private String tip() {
		return ((TextView) stage.findViewById(R.id.tiptxt)).getText().toString();
	}

	/** Draws the points in order with one finger on the nine-point pad. */
	private void draw(String points) {
		View pad = stage.findViewById(R.id.SquaredPassWord);
		// The pad is split into three equal cells per side and centred. Point p sits in column p%3
		// and row p/3; for example, point 7 is drawn at (left + 1.5 cell, top + 2.5 cell).
		float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
		float left = (pad.getWidth() - cell * 3) / 2, top = (pad.getHeight() - cell * 3) / 2;
		assertTrue(cell > 0);
		for (int i = 0; i < points.length(); i++) {
			int p = points.charAt(i) - '0';
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					left + cell * (p % 3 + 0.5f), top + cell * (p / 3 + 0.5f), 0));
		}
		// The lift ends the stroke; its position plays no part.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	/** Logged in, chat connection included. */
	private void online() {
		// Waits for both the account login and the chat login, so that events sent later find an
		// online user.
		idleUntil("login", () -> AppContext.getDataManager().user().getNickname().length() > 0);
		idleUntil("chat login", () -> {
			synchronized (server.store) {
				return server.user(mobile).tcpKey != null;
			}
		});
	}

	private void accountEvent(String event, String json) {
		online();
		// Switches to the account tab before sending the event.
		click(R.id.icon_two);
		event(event, json);
	}

	private void back() {
		stage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private void leaveAndReturn() {
		controller.pause().stop().restart().start().resume();
		idle();
	}

	@Test
	public void setThenNextResumeAsksForIt() {
		accountEvent("modify_gesture", "{\"type\":0}");
		idleUntil("gesture pad", GestureTest::shown);
		// Three points are too few, and a different second drawing starts the setup over. Only two
		// matching drawings of 0147 save the pattern, after which status() is "1".
		draw("014");
		assertEquals("至少连接4个点，请重试", tip());
		draw("0147");
		assertEquals("请再绘制一遍", tip());
		draw("0148");
		assertEquals("两次不一致，请重试", tip());
		draw("0147");
		draw("0147");
		assertFalse(shown());
		assertEquals("1", status());
		assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());

		leaveAndReturn();
		idleUntil("login gesture", GestureTest::shown);
		// In unlock mode the back button is hidden, so the prompt can only be dismissed by the
		// right pattern.
		assertEquals(View.INVISIBLE, stage.findViewById(R.id.backbtn).getVisibility());
		draw("0124");
		assertEquals("很抱歉，请重试", tip());
		draw("0147");
		assertFalse(shown());
	}

	@Test
	public void loginModeLocksOutGoesBackAndLogoutEndsIt() {
		idleUntil("login gesture", GestureTest::shown);
		assertEquals("login", AppContext.getViewManager().squarePsw().getCurrentType());
		for (int i = 0; i < 3; i++) {
			draw("0125");
		}
		// After three wrong patterns the pad locks. The right pattern drawn during the lock keeps
		// the pad on screen, and after 31 seconds the normal prompt returns.
		assertTrue(tip(), tip().startsWith("您已输错3次，请"));
		draw("0147");
		assertTrue(shown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("绘制解锁密码", tip());

		back();
		// Back on the prompt moves the task to the background instead of dismissing it.
		assertTrue(shadowOf(stage).isTaskMovedToBack());
		leaveAndReturn();
		idleUntil("login gesture", GestureTest::shown);
		draw("0147");
		assertFalse(shown());

		// picking a picture in the chat skips the prompt once; the next return asks again
		accountEvent("p_chat", "{}");
		// Picking a picture from the chat starts a pick, so the next return skips the prompt; the
		// one after it asks again.
		stage.findViewById(R.id.choice_pic).performClick();
		leaveAndReturn();
		assertFalse(shown());
		leaveAndReturn();
		idleUntil("login gesture", GestureTest::shown);
		draw("0147");

		back();
		event("logout", null);
		// Confirming logout turns the pattern off, so returning to the app shows no prompt.
		click(R.id.alert_right_btn);
		assertEquals("0", status());
		leaveAndReturn();
		assertFalse(shown());
	}

	@Test
	public void resetAndCloseAskForTheOldPatternFirst() {
		idleUntil("login gesture", GestureTest::shown);
		draw("0147");
		// Type 2 asks for the old pattern before a new one can be drawn twice.
		accountEvent("modify_gesture", "{\"type\":2}");
		idleUntil("gesture pad", GestureTest::shown);
		assertEquals("请绘制原手势密码", tip());
		draw("0125");
		assertEquals("很抱歉，请重试", tip());
		draw("0147");
		assertEquals("请绘制新密码", tip());
		draw("2468");
		draw("2468");
		assertFalse(shown());

		// Type 1 closes the pattern. It needs the current pattern, 2468, so the old 0147 is
		// refused, and closing sets status() to "0".
		event("modify_gesture", "{\"type\":1}");
		idleUntil("gesture pad", GestureTest::shown);
		draw("0147");
		assertEquals("很抱歉，请重试", tip());
		draw("2468");
		assertFalse(shown());
		assertEquals("0", status());
		assertEquals("手势密码已关闭", ShadowToast.getTextOfLatestToast());
	}
}
