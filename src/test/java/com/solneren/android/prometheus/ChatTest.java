/*
 * Exercises the chat screen and its connections against the stub server. It covers paging messages
 * from the local database, sending text, images and voice, receiving text and files, unread
 * badges, and passing the chat connection between the activity and TcpBackService. Messages are
 * seeded either straight into the controller's db() or through the server. Results are then
 * checked in three places: the chat list's adapter, the local database through getMessageList, and
 * what the server recorded in sentBy and connections. Gallery is the content provider that answers
 * the image-pick result, and noteText reads the service's notification for the background tests.
 */
package com.solneren.android.prometheus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solneren.android.prometheus.controller.notification.ChatReceived;
import com.solneren.android.prometheus.data.UserData;
import com.solneren.android.prometheus.data.item.ChatMessage;
import com.solneren.android.prometheus.service.TcpBackService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ChatTest extends AppCase {

	/**
	 * Set by login(String); the server lookups, the database queries and the database path in
	 * voiceDownloadedWhileDatabaseBusy all key on it.
	 */
	private String mobile;

	/** A new server user logged in through the login screen; the account page shows. */
	private void login() {
		login(newUser("pass1234"));
	}

	private void login(String user) {
		// the device's notification sound, for the tip
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stage, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo());
		// The default notification sound is registered first, because ShadowMediaPlayer fails on a
		// data source it has no media info for.
		mobile = user;
		login(mobile, "pass1234");
	}

	/** The account page's online chat entry; the screen slides in. */
	private void openChat() {
		event("p_chat", null);
		// Runs one second of main-looper time so the slide's posted work finishes before chat_list
		// is read.
		shadowOf(stage.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The chat's back button; the screen slides out. */
	private void closeChat() {
		stage.findViewById(R.id.head_back).performClick();
		shadowOf(stage.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private ListView list() {
		return (ListView) stage.findViewById(R.id.chat_list);
	}

	/**
	 * Reads the adapter's item at index i; index 0 is the oldest message loaded.
	 */
	private ChatMessage row(int i) {
		return (ChatMessage) list().getAdapter().getItem(i);
	}

	@Test
	public void chatText() {
		login();
		// Stores 25 messages of type 11, with times 1,000,000 apart, so their order follows i.
		for (int i = 0; i < 25; i++) {
			ChatMessage m = new ChatMessage();
			m.setContent("old" + i);
			m.setType(11);
			m.setTime(1000000L * (i + 1));
			AppContext.getControllerManager().db().newChatMessage(m);
		}
		openChat();
		// The first page holds only the 20 newest, old5 to old24, so the first row is old5.
		assertEquals(20, list().getCount());
		assertEquals("old5", row(0).getContent());

		EditText input = (EditText) stage.findViewById(R.id.chat_content);
		stage.findViewById(R.id.smileybtn).performClick();
		GridView grid = (GridView) stage.findViewById(R.id.gridview);
		input.setText("hi");
		// Grid position 1 appends the code [02] to the text already typed.
		grid.performItemClick(null, 1, 1);
		assertEquals("hi[02]", input.getText().toString());
		stage.findViewById(R.id.chat_sendbtn).performClick();
		idleUntil("sent", () -> !server.sentBy(mobile).isEmpty());
		assertEquals("hi[02]", server.sentBy(mobile).get(0).content);
		// The sent message is appended after the 20 loaded rows, at index 20.
		assertEquals("hi[02]", row(20).getContent());

		server.managerSendText(mobile, "你好");
		// 22 rows are the 20 loaded, the one just sent and the one received.
		idleUntil("received", () -> list().getCount() == 22);
		assertEquals("你好", row(21).getContent());
		// The one-item query returns the received text, which shows it was also stored in the
		// database.
		assertEquals("你好", AppContext.getControllerManager().db().getMessageList(mobile, 1, 1, 0).get(0).getContent());
		assertTrue(shadowOf((Vibrator) stage.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// the older page skips the two messages added since the first page
		list().setSelection(0);
		// Scrolling to the top and reporting the idle scroll state loads the older page: old0 to
		// old4 go in front, so 22 + 5 = 27 rows.
		idle();
		shadowOf(list()).getOnScrollListener().onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(27, list().getCount());
		assertEquals("old0", row(0).getContent());
		assertEquals("old5", row(5).getContent());

		// a message of more than 32767 bytes
		String longText = "长".repeat(12000);
		// 12,000 copies of a three-byte UTF-8 character make 36,000 bytes, past the 32,767 limit.
		server.managerSendText(mobile, longText);
		idleUntil("long message", () -> list().getCount() == 28);
		assertEquals(longText, row(27).getContent());
	}

	/** The device's gallery: every image is the one file, or has no file path while photo is null. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the pick. Every query reads it, so each image URI resolves to
		 * this one file.
		 */
		static File photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			// The row carries one value, so it fits only a projection of exactly one column;
			// MatrixCursor rejects a row whose length differs from the column count.
			c.addRow(new Object[] { photo == null ? null : photo.getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void chatImageAndVoice() throws Exception {
		login();
		openChat();
		byte[] photo = "photo-bytes".getBytes();
		stage.findViewById(R.id.morebtn).performClick();
		Gallery.photo = new File(stage.getFilesDir(), "photo.jpg");
		Files.write(Gallery.photo.toPath(), photo);
		Robolectric.setupContentProvider(Gallery.class, "media");
		stage.findViewById(R.id.choice_pic).performClick();
		// The pick intent is captured here so the result can be answered against it.
		Intent pick = shadowOf(stage).getNextStartedActivityForResult().intent;
		// the gallery covers the app, which keeps its chat for the picture it gets back
		controller.pause().stop().restart();
		// The result is delivered while the activity is stopped, and the resume comes after it, as
		// when the real gallery returns.
		shadowOf(stage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		controller.resume();
		idleUntil("image uploaded", () -> server.sentBy(mobile).size() == 1 && server.sentBy(mobile).get(0).data != null);
		// The server records kind 0 for the image upload; the voice upload below is kind 1.
		assertEquals(0, server.sentBy(mobile).get(0).kind);
		assertArrayEquals(photo, server.sentBy(mobile).get(0).data);
		// The sent image's own row has type 12.
		assertEquals(12, row(0).getType());

		stage.findViewById(R.id.voicebtn).performClick();
		View voice = stage.findViewById(R.id.sendvoicebtn);
		// Pressing the button starts a recording file in the voice folder. The test writes known
		// bytes into that file so the upload can be compared.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		File[] amr = new File(Environment.getExternalStorageDirectory(), "Prometheus/file/voice").listFiles();
		Files.write(amr[0].toPath(), "voice-bytes".getBytes());
		// Two seconds of looper time pass between press and release, so the recording is long
		// enough to send.
		shadowOf(stage.getMainLooper()).idleFor(Duration.ofSeconds(2));
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 10, 0));
		idleUntil("voice uploaded", () -> server.sentBy(mobile).size() == 2 && server.sentBy(mobile).get(1).data != null);
		assertEquals(1, server.sentBy(mobile).get(1).kind);
		assertArrayEquals("voice-bytes".getBytes(), server.sentBy(mobile).get(1).data);
		// A press and release at the same moment is too short, and it gives the "too short"
		// message instead of an upload.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
		assertTrue(screenTexts().contains("录音时间太短"));
		// a press the system cancels sends nothing and leaves the button ready
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		// After a cancel the button shows its idle label again.
		assertEquals("按住说话", ((TextView) voice).getText().toString());

		// the voice plays to its end, and its player is released
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row(1).getContent()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The voice file is registered with a 1000 ms duration and no preparation delay. After two
		// seconds of playback the player must be in the END state, which means it was released.
		View voiceRow = list().getAdapter().getView(1, null, list());
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		voiceRow.findViewById(R.id.tv_chatcontent).performClick();
		shadowOf(stage.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		byte[] pic = jpeg.toByteArray();
		// A real 400x300 JPEG is sent so that the app can decode it and make a thumbnail.
		server.managerSendFile(mobile, 0, pic);
		idleUntil("image downloaded", () -> list().getCount() == 3 && row(2).getContent().contains("#"));
		// Once the download finishes, the content becomes the thumbnail path and the original path
		// joined by '#'. The original must equal the bytes sent.
		String[] files = row(2).getContent().split("#");
		assertArrayEquals(pic, Files.readAllBytes(new File(files[1]).toPath()));
		// the thumbnail is about 100 px wide
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the bounds are decoded: the 400-wide picture scaled to a 100-wide thumbnail.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(files[0], bounds);
		assertEquals(100, bounds.outWidth);
		// the row shows the files as soon as they are saved; the database gets them just after
		idleUntil("image stored", () -> row(2).getContent().equals(
				AppContext.getControllerManager().db().getMessageList(mobile, 1, 20, 0).get(0).getContent()));

		// a download that ends after the chat was opened again shows in the reloaded row
		ChatMessage done = new ChatMessage();
		// A type-13 voice row with placeholder text is stored before the chat is reopened. Its
		// download result, carrying the saved path, is then dispatched afterwards, and the
		// reloaded list's last row must show the path.
		done.setType(13);
		done.setContent("[语音]");
		done.setTime(System.currentTimeMillis());
		AppContext.getControllerManager().db().newChatMessage(done);
		closeChat();
		openChat();
		done.setContent(Environment.getExternalStorageDirectory() + "/Prometheus/file/voice/in.amr");
		ChatReceived.dispatchDownload(done);
		idle();
		assertEquals(done.getContent(), row(list().getCount() - 1).getContent());
	}

	@Test
	public void voiceDownloadedWhileDatabaseBusy() throws Exception {
		login();
		openChat();
		// another connection holds the chat database for half a second, longer than a download takes
		CountDownLatch locked = new CountDownLatch(1);
		// The holder opens the same database file the app uses, under the external Prometheus
		// folder and named by the mobile number, and begins a transaction there. The latch
		// releases the test only once that transaction holds the database.
		Thread holder = new Thread(() -> {
			SQLiteDatabase other = SQLiteDatabase.openDatabase(
					Environment.getExternalStorageDirectory() + "/Prometheus/" + mobile, null, SQLiteDatabase.OPEN_READWRITE);
			other.beginTransaction();
			locked.countDown();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			other.endTransaction();
			other.close();
		});
		holder.start();
		locked.await();
		server.managerSendFile(mobile, 1, "voice-bytes".getBytes());
		// the message is handled as soon as it arrives, so its row is stored while the database is held
		idleUntil("voice row", () -> list().getCount() > 0);
		// After the holder ends its transaction, the stored row must catch up to the .amr path the
		// list already shows. That path must also hold the bytes that were sent.
		holder.join();
		idleUntil("voice stored", () -> AppContext.getControllerManager().db().getMessageList(mobile, 1, 1, 0).get(0).getContent().endsWith(".amr"));
		assertEquals(row(0).getContent(), AppContext.getControllerManager().db().getMessageList(mobile, 1, 1, 0).get(0).getContent());
		assertArrayEquals("voice-bytes".getBytes(), Files.readAllBytes(new File(row(0).getContent()).toPath()));
	}

	@Test
	public void unreadCountsAndMessages() throws Exception {
		String user = newUser("pass1234");
		// Two chat texts and one note are queued before login, so the badge counts all three once
		// the app fetches them.
		server.managerSendText(user, "在吗");
		server.managerSendText(user, "有新产品");
		server.pushNote(user, "通知", "第一条");
		login(user);
		idleUntil("badge after login", () -> badge().equals("3"));
		server.managerSendText(mobile, "还在吗");
		idleUntil("badge while closed", () -> badge().equals("4"));

		openChat();
		// The chat shows the three chat messages (the two queued and the one sent after login);
		// the note is not in it. Closing the chat leaves the badge at 1 for the note alone.
		assertEquals(3, list().getCount());
		closeChat();
		assertEquals("1", badge());
		// The readMessage event clears the note count, so the badge is empty and the unread count
		// is 0.
		event("readMessage", null);
		assertEquals("", badge());
		assertEquals(0, AppContext.getDataManager().user().getUnreadMessageCount());

		server.pushNote(mobile, "通知", "第二条");
		// After a restart the count is rebuilt from the server: only the new note is unread.
		restartApp();
		idleUntil("notes counted", () -> badge().equals("1"));
		assertEquals(1, AppContext.getDataManager().user().getUnreadMessageCount());

		// a note recorded again keeps its newer value
		AppContext.getControllerManager().db().updateNote(99, 0);
		// Marking note 99 unread and then read leaves it read.
		AppContext.getControllerManager().db().updateNote(99, 1);
		assertTrue(AppContext.getControllerManager().db().isNoteRead(99));
	}

	private static String noteText(TcpBackService service) {
		// Reads notification id 1000 from the service's NotificationManager shadow; returns null
		// when nothing is posted there, otherwise its text as a String.
		Notification n = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void reopenedChatListsEachMessageOnce() {
		String user = newUser("pass1234");
		server.managerSendText(user, "你好");
		login(user);
		// The message is already in the database before the chat opens. Opening the chat twice
		// must still list it once, not add it again from the first load.
		idleUntil("received", () -> AppContext.getControllerManager().db().getMessageList(mobile, 1, 1, 0).size() == 1);
		openChat();
		assertEquals(1, list().getCount());
		closeChat();
		openChat();
		assertEquals(1, list().getCount());
	}

	@Test
	public void backgroundService() throws Exception {
		login();
		TcpBackService service = Robolectric.buildService(TcpBackService.class).create().get();
		// connections(mobile, true) counts the push connection and false counts the chat
		// connection; after login each must be exactly one.
		idleUntil("push connection", () -> server.connections(mobile, true) == 1);
		assertEquals(1, server.connections(mobile, false));

		// Home: the app's chat passes to the service
		controller.pause().stop();
		// The activity is stopped, so the chat must pass to the service: there is still exactly
		// one chat connection, now held by the service.
		awaitChatHandedOver(mobile);
		idleUntil("service chat", () -> server.connections(mobile, false) == 1);
		WebView web = web();
		// Loading about:blank resets the last loaded URL, so the next check can see only the tips
		// refresh the note causes.
		web.loadUrl("about:blank");
		server.pushNote(mobile, "通知", "新的通知");
		idleUntil("page tips", () -> "javascript:updateTips()".equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals("新的通知", noteText(service));
		server.managerSendText(mobile, "在吗");
		// The service posts a chat as the manager's name, a colon and the text.
		idleUntil("chat posted", () -> (server.user(mobile).manager.name + ":在吗").equals(noteText(service)));

		// back in the app, the app takes the chat back and loads what came meanwhile
		controller.restart().resume();
		// On return the message that came while away is loaded into the database, so the chat's
		// first row is that text.
		idleUntil("chat back", () -> AppContext.getControllerManager().db().getMessageList(mobile, 1, 1, 0).size() == 1);
		openChat();
		assertEquals("在吗", row(0).getContent());

		controller.pause().stop().destroy();
		// With the activity destroyed and the app reset, only the service is left. Kicking the
		// user must make the service mark the saved UserData offline and close its push
		// connection.
		resetApp();
		server.kick(mobile);
		UserData user = new UserData();
		idleUntil("user cleared", () -> {
			user.load(service);
			return !user.isOnline();
		});
		assertEquals(0, server.connections(mobile, true));
	}

	@Test
	public void systemBroadcastsDriveTheConnections() {
		login();
		// Started services are cleared first, so the next started service can only be the one the
		// boot broadcast started.
		shadowOf(stage.getApplication()).clearStartedServices();
		stage.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(TcpBackService.class.getName(), shadowOf(stage.getApplication()).getNextStartedService().getComponent().getClassName());

		ConnectivityManager cm = (ConnectivityManager) stage.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the connectivity broadcast must close the chat connection and
		// turn off isMasterOn.
		shadowOf(cm).setActiveNetworkInfo(null);
		stage.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleUntil("chat closed", () -> server.connections(mobile, false) == 0);
		assertFalse(AppContext.getDataManager().user().isMasterOn());

		// The message is sent while offline; once the network comes back, the chat reconnects and
		// fetches it.
		server.managerSendText(mobile, "在吗");
		shadowOf(cm).setActiveNetworkInfo(network);
		stage.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleUntil("chat back", () -> AppContext.getControllerManager().db().getMessageList(mobile, 1, 1, 0).size() == 1);
		assertTrue(AppContext.getDataManager().user().isMasterOn());
	}
}
