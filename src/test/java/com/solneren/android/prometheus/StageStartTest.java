package com.solneren.android.prometheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solneren.android.prometheus.view.html.HtmlHomeView;
import com.solneren.android.prometheus.view.introduct.IntroductView;

import org.junit.Test;

public class StageStartTest extends AppCase {

	@Test
	public void firstStartShowsIntroThenHome() {
		assertTrue(AppContext.getViewManager().getPopup().getView() instanceof IntroductView);
		assertEquals(1, AppContext.getDataManager().setting().getLastVersion());
		stage.findViewById(R.id.goin).performClick();
		idle();
		assertTrue(AppContext.getViewManager().getContent() instanceof HtmlHomeView);
		assertEquals("尊享理财", title());
	}
}
