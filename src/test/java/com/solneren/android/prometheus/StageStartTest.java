/*
 * Covers the two ways the activity can come up. A first start shows the intro popup and records
 * last version 1. Its last page, index 2, shows the enter button, which opens home with the foot
 * bar. A later start, after passIntro and restartApp, goes straight to home with no popup. The
 * service tab then switches the content, while the account tab asks for login in a popup and
 * leaves the content unchanged.
 */
package com.solneren.android.prometheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.solneren.android.prometheus.view.html.HtmlHomeView;
import com.solneren.android.prometheus.view.html.HtmlServerWindowView;
import com.solneren.android.prometheus.view.introduct.IntroductView;
import com.solneren.android.prometheus.view.login.LoginView;

import org.junit.Test;

public class StageStartTest extends AppCase {

	@Test
	public void firstStartShowsIntroThenHome() {
		assertTrue(AppContext.getViewManager().getPopup().getView() instanceof IntroductView);
		assertEquals(1, AppContext.getDataManager().setting().getLastVersion());
		((ViewPager) stage.findViewById(R.id.guidegallert)).setCurrentItem(2);
		assertEquals(View.VISIBLE, stage.findViewById(R.id.goin).getVisibility());
		click(R.id.goin);
		assertTrue(AppContext.getViewManager().getContent() instanceof HtmlHomeView);
		assertEquals("尊享理财", title());
		assertTrue(stage.findViewById(R.id.foot).isShown());
	}

	@Test
	public void laterStartOpensHomeAndTabsSwitch() throws Exception {
		passIntro();
		// The intro was passed before the restart, so the stored setting makes the new launch skip
		// it.
		restartApp();
		assertNull(AppContext.getViewManager().getPopup().getView());
		assertTrue(AppContext.getViewManager().getContent() instanceof HtmlHomeView);

		click(R.id.icon_three);
		assertTrue(AppContext.getViewManager().getContent() instanceof HtmlServerWindowView);
		assertEquals("综合服务", title());
		assertTrue(stage.findViewById(R.id.icon_three).isSelected());

		click(R.id.icon_two);
		assertTrue(AppContext.getViewManager().getPopup().getView() instanceof LoginView);
		assertTrue(AppContext.getViewManager().getContent() instanceof HtmlServerWindowView);
	}
}
