package com.solneren.android.prometheus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solneren.android.prometheus.core.extend.ProgressWebView;
import com.solneren.android.prometheus.view.branch.BranchListView;
import com.solneren.android.prometheus.view.branch.MapActivity;
import com.solneren.android.prometheus.view.html.HtmlAccountView;
import com.solneren.android.prometheus.view.html.HtmlServerWindowView;
import com.solneren.android.prometheus.view.popup.CallPhonePopView;
import com.solneren.android.prometheus.view.qrCode.QrCodeView;
import com.solneren.android.prometheus.view.scan.ScanView;
import com.solneren.android.prometheus.view.share.ShareView;
import com.solneren.android.prometheus.wxapi.WXEntryActivity;
import com.solneren.android.prometheus.wxapi.WXPayEntryActivity;
import com.solneren.android.prometheus.zxing.camera.CameraManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

/** Service window jobs: branches and map, call phone, my QR code, scan, share, WeChat pay. */
public class ServiceTest extends AppCase {

	/** What the native side loaded into the recorded page ("javascript:..." calls). */
	private final List<String> js = new ArrayList<String>();

	/** The service window tab, its page recorded. */
	private void window() {
		passIntro();
		click(R.id.icon_three);
		assertTrue(page() instanceof HtmlServerWindowView);
		record();
	}

	private void record() {
		// Set by reflection on the current page's display, so it must run after the page is shown.
		// The override keeps the URL and never calls super, so nothing is loaded.
		ReflectionHelpers.setField(page().getDisplay(), "webView", new ProgressWebView(stage, null) {
			@Override
			public void loadUrl(String url) {
				js.add(url);
			}
		});
	}

	/** Runs the activity the app (or the WeChat stand-in) started last, as Android would. */
	private <T extends Activity> T launch(Class<T> c) {
		// getNextStartedActivity consumes the intent, so each call advances to the next one. The
		// assert fails if a different activity was started.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/** Shares from the open share screen with the WeChat stand-in; returns its request. */
	private SendMessageToWX.Req share(int button) {
		stage.findViewById(button).performClick();
		idle();
		// The first launch runs the entry activity the share started, and the request is then read
		// from WXAPIFactory. The second launch runs the entry activity again, after which tests
		// find the page callback in js.
		launch(WXEntryActivity.class);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
		launch(WXEntryActivity.class);
		return req;
	}

	@Test
	public void branchesNearestFirstPagedAndChosenOnMap() {
		// A fixed GPS fix, so the first branch shows 0m and the others are measured from it.
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(39.9087);
		loc.setLongitude(116.4605);
		shadowOf((LocationManager) stage.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		window();
		event("setting_netPoint", null);
		assertTrue(AppContext.getViewManager().getContent() instanceof BranchListView);
		ListView list = (ListView) stage.findViewById(R.id.branchlist);
		// The first page holds 10 rows. The screen texts begin with the header, then each branch's
		// distance, name, address and phone.
		idleUntil("branches", () -> list.getCount() == 10);
		assertEquals(List.of("返回", "网点", "离您最近的网点", "0m", "北京朝阳支行", "北京市朝阳区建国路88号", "010-65001001",
				"4km", "北京东城支行", "北京市东城区东长安街1号", "010-65001004"), screenTexts().subList(0, 11));

		// Clicking the address of row 1 starts MapActivity for a result; that intent is built here
		// by hand.
		list.getChildAt(1).findViewById(R.id.center_addr_layout).performClick();
		MapActivity map = Robolectric.buildActivity(MapActivity.class,
				shadowOf(stage).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("北京东城支行\n北京市东城区东长安街1号", ((TextView) map.findViewById(R.id.popinfo)).getText().toString());
		// every marker, the chosen one last and larger, above the bottom bar
		View area = map.findViewById(R.id.bmapView);
		View bar = (View) map.findViewById(R.id.popinfo).getParent();
		// The map view is drawn into a bitmap, and the shadow canvas records each circle. There
		// are 10 markers, and the chosen one, drawn last at index 9, is larger. Every marker's
		// lowest point (view top + centre y + radius) must lie above the bottom bar.
		Canvas canvas = new Canvas(Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888));
		area.draw(canvas);
		assertEquals(10, shadowOf(canvas).getCirclePaintHistoryCount());
		assertTrue(shadowOf(canvas).getDrawnCircle(9).radius > shadowOf(canvas).getDrawnCircle(0).radius);
		for (int i = 0; i < 10; i++) {
			ShadowCanvas.CirclePaintHistoryEvent marker = shadowOf(canvas).getDrawnCircle(i);
			assertTrue(area.getTop() + marker.centerY + marker.radius <= bar.getTop());
		}

		list.setSelection(9); // the bottom asks for page 2, the last
		// The second page adds 2 rows, making 12, and the last one is a km distance.
		idleUntil("page 2", () -> list.getCount() == 12);
		assertTrue(((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.center_dis)).getText()
				.toString().matches("\\d+km"));
	}

	@Test
	public void callPhoneOrCancel() {
		window();
		event("phone", "{\"phone\":\"400-000-0000\"}");
		assertTrue(AppContext.getViewManager().getPopup().getView() instanceof CallPhonePopView);
		assertEquals("400-000-0000", text(R.id.contact_mobile));
		// OK closes the popup and starts ACTION_CALL with tel: plus the shown number. Cancel below
		// closes it and starts nothing.
		click(R.id.okbtn);
		assertNull(AppContext.getViewManager().getPopup().getView());
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		event("phone", "{\"phone\":\"010-65001001\"}");
		click(R.id.canclebtn);
		assertNull(AppContext.getViewManager().getPopup().getView());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Logs a new server user (with this ID card, or none) in from the account tab. */
	private String loginNewUser(String idCard) {
		String mobile = newUser("abc123");
		// The ID card is set in the store before login, so the logged-in account data carries it
		// (or none).
		server.user(mobile).idCard = idCard;
		login(mobile, "abc123");
		return mobile;
	}

	@Test
	public void myQrCodeEncodesIdCard() throws Exception {
		String mobile = loginNewUser("110101199001011234");
		event("p_qrcode", null);
		assertTrue(AppContext.getViewManager().getContent() instanceof QrCodeView);
		// Masks the mobile: the first three digits, four stars, then everything from index 7 on.
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(R.id.qrcode_mobile_text));
		Bitmap shown = ((BitmapDrawable) ((ImageView) stage.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
		// The shown bitmap is a third of the stage width. getCreatedFromBitmap gives the unscaled
		// source, so decoding sees the code as written. The decoded text is the ID card prefixed
		// with CUSTOMER.
		assertEquals(stage.getWidth() / 3, shown.getWidth());
		Bitmap b = shadowOf(shown).getCreatedFromBitmap(); // the code as encoded, before the zoom
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		assertEquals("CUSTOMER110101199001011234", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
	}

	@Test
	public void qrCodeWithoutIdCardAsksToBindOne() {
		loginNewUser(null);
		event("p_qrcode", null);
		// Without an ID card only a tip appears, and the content stays on the account page.
		assertTrue(screenTexts().contains("请绑定身份证生成二维码!"));
		assertTrue(AppContext.getViewManager().getContent() instanceof HtmlAccountView);
	}

	@Test
	public void scanDecodesCameraFrameForPage() throws Exception {
		window();
		event("scan", null);
		assertTrue(AppContext.getViewManager().getContent() instanceof ScanView);
		SurfaceView sv = (SurfaceView) stage.findViewById(R.id.preview_view);
		// There is no real surface, so each registered callback is told by hand that it was
		// created. This opens the camera, which is then read from CameraManager by reflection.
		for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(sv.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		// Size of a 640×480 preview in the YUV 4:2:0 layout: 307200 luma bytes plus half as many
		// chroma bytes, 460800 in all. Only the luma part is filled below.
		byte[] blank = new byte[640 * 480 * 3 / 2];
		byte[] frame = new byte[blank.length];
		BitMatrix m = new QRCodeWriter().encode("客户 C-1", BarcodeFormat.QR_CODE, 300, 300,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int i = 0; i < 640 * 480; i++) {
			// The 300×300 code is placed with its top-left at x 170, y 90. For example, i = 90 ×
			// 640 + 170 maps to code cell (0, 0). Dark modules become 0 and everything else stays
			// 0xFF.
			int x = i % 640 - 170, y = i / 640 - 90;
			blank[i] = (byte) 0xFF;
			frame[i] = (byte) (x >= 0 && x < 300 && y >= 0 && y < 300 && m.get(x, y) ? 0 : 0xFF);
		}
		// A frame without a code asks for the next one.
		shadowOf(camera).invokePreviewCallback(blank);
		// The condition feeds the coded frame on every poll, since the decoder takes one frame at
		// a time. Waiting ends when the content returns to the service window.
		idleUntil("decoded", () -> {
			shadowOf(camera).invokePreviewCallback(frame);
			return AppContext.getViewManager().getContent() instanceof HtmlServerWindowView;
		});
		// The result reaches the page as an escaped JSON string inside callback(...).
		assertTrue(js.toString(), js.contains("javascript:callback(\"{\\\"result\\\":\\\"客户 C-1\\\"}\")"));
		assertTrue(stage.findViewById(R.id.head).isShown());

		// scan again, back without a code: the page gets nothing
		js.clear();
		event("scan", null);
		// Backing out without a code returns to the page and sends no result callback.
		click(R.id.button_back);
		assertTrue(AppContext.getViewManager().getContent() instanceof HtmlServerWindowView);
		assertTrue(js.toString(), js.stream().noneMatch(url -> url.contains("result")));
	}

	@Test
	public void shareToWeChatOrSms() {
		window();
		event("setting_share", null);
		assertTrue(AppContext.getViewManager().getPopup().getView() instanceof ShareView);
		String content = "生财有鹿，指引我们的财富成长计划，一起来成为理财达人吧！";
		assertEquals(content, text(R.id.sharetxt));
		// the link only opens the link
		click(R.id.urltxt);
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Friends-chat scene, fixed title, the shown content, app page URL and a non-empty
		// thumbnail. The page is told ok true.
		SendMessageToWX.Req req = share(R.id.wechat_btn);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("生财有鹿", req.message.title);
		assertEquals(content, req.message.description);
		assertEquals("http://app.example/index.html", req.message.mediaObject.webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		assertEquals("javascript:callback(\"{\\\"ok\\\":\\\"true\\\"}\")", js.get(js.size() - 1));

		click(R.id.message_btn);
		// The message button also goes through the entry activity; it then starts an smsto: view
		// whose body is the content followed by the download line.
		Intent sms = shadowOf(launch(WXEntryActivity.class)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(content + "下载生财有鹿：http://download.example/", sms.getStringExtra("sms_body"));
	}

	@Test
	public void productShareFromHeadButtonAndPageShare() {
		passIntro();
		record();
		// The event builds the share text from name, year, days and PHadRequest, and shows the
		// head share button.
		event("invest_share", "{\"name\":\"尊享一号\",\"year\":\"6.0\",\"days\":\"180\",\"PHadRequest\":\"12\"}");
		assertTrue(stage.findViewById(R.id.share_btn).isShown());
		click(R.id.share_btn);
		String content = "生财有鹿，财富推荐：尊享一号，预期年化：6.0%,理财期限：180天，12人已申购，一起来成为理财达人吧！";
		assertEquals(content, text(R.id.sharetxt));
		WXAPIFactory.setShareResult(-2);
		SendMessageToWX.Req req = share(R.id.wechat_friend_btn);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(content, req.message.title);
		assertEquals("javascript:callback(\"{\\\"ok\\\":\\\"false\\\"}\")", js.get(js.size() - 1));

		// A page's own share, with its icon from the web resources.
		event("toShare", "{\"type\":0,\"title\":\"T\",\"content\":\"C\",\"url\":\"http://app.example/p\",\"icon\":\"static/prometheus/images/bank/abc.png\"}");
		// toShare goes straight to the entry activity without the share screen. Its icon path is
		// loaded from the web resources, giving a non-empty thumbnail.
		launch(WXEntryActivity.class);
		req = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
		assertArrayEquals(new String[] { "T", "C", "http://app.example/p" },
				new String[] { req.message.title, req.message.description, req.message.mediaObject.webpageUrl });
		assertTrue(req.message.thumbData.length > 0);
		launch(WXEntryActivity.class);
		assertEquals("javascript:callback(\"{\\\"ok\\\":\\\"true\\\"}\")", js.get(js.size() - 1));
	}

	@Test
	public void weChatPayUnpaidUnlessSet() {
		window();
		String order = "{\"appid\":\"wx1\",\"noncestr\":\"n1\",\"orderId\":\"O1\",\"package\":\"Sign=WXPay\","
				+ "\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"sign\":\"s1\",\"timestamp\":\"123\"}";
		event("payWeixin", order);
		PayReq req = (PayReq) WXAPIFactory.lastRequest();
		// Every order field except orderId is copied into the PayReq. orderId comes back only in
		// the page callback.
		assertArrayEquals(new String[] { "wx1", "n1", "Sign=WXPay", "p1", "pp1", "s1", "123" }, new String[] { req.appId,
				req.nonceStr, req.packageValue, req.partnerId, req.prepayId, req.sign, req.timeStamp });
		launch(WXPayEntryActivity.class);
		assertEquals("javascript:callback(\"{\\\"weixinPay\\\":\\\"false\\\",\\\"orderId\\\":\\\"O1\\\"}\")", js.get(js.size() - 1));

		WXAPIFactory.setPayResult(BaseResp.ErrCode.ERR_OK);
		event("payWeixin", order);
		launch(WXPayEntryActivity.class);
		assertEquals("javascript:callback(\"{\\\"weixinPay\\\":\\\"ok\\\",\\\"orderId\\\":\\\"O1\\\"}\")", js.get(js.size() - 1));
	}
}
