/*
 * Plays and records chat voice clips through one shared MediaPlayer and one shared MediaRecorder
 * held in static fields, so only one clip plays at a time. startPlaying stores the playing
 * message, its view and its rounded duration, then starts a TimeCount that animates the view every
 * 500 ms. When the count ends, or when playback is toggled off, stopPlaying releases the player
 * and restores the still icon and the duration label. startRecording returns the path of a new AMR
 * file, and stopRecording finalizes that file.
 */
package com.solneren.android.prometheus.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.data.item.ChatMessage;
import com.solneren.android.prometheus.view.chat.MessageListAdapter;

public class AudioRecord {
	private static final String LOG_TAG = "AudioRecord";
	private static MediaRecorder mRecorder = null;
	private static MediaPlayer mPlayer = null;
	private static ChatMessage currPlayingMessage;
	private static TextView currPlayingmsgView;
	private static TimeCount mTimeCount;
	private static int currPlayingDuration;

	public static void startPlaying(ChatMessage msg, TextView msgView) throws Exception {
		String mFileName = msg.getContent();
		if (!TextUtils.isEmpty(mFileName)) {
			// Tapping while a clip plays always stops it first; only a different file path starts
			// the new clip by recursion, so tapping the same message toggles it off.
			if (mPlayer != null && mPlayer.isPlaying()) {
				stopPlaying();
				mTimeCount.cancel();
				if (currPlayingMessage.getContent() != null && !currPlayingMessage.getContent().equals(mFileName))
					startPlaying(msg, msgView);
			} else {
				// A player that ended or failed to start is released before the next one.
				if (mPlayer != null)
					mPlayer.release();
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(mFileName);
				mPlayer.prepare();
				mPlayer.start();
				currPlayingMessage = msg;
				currPlayingmsgView = msgView;
				// Kept in whole seconds so stopPlaying can rebuild the label after the player has
				// been released.
				currPlayingDuration = getDuration(mFileName);
				// Counts down over the player's length in milliseconds, ticking every 500 ms to
				// step the animation.
				mTimeCount = new TimeCount(mPlayer.getDuration(), 500, msgView, msg.getMsgType());
				mTimeCount.start();
			}
		}
	}

	public static void stopPlaying() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		// Needs a prior startPlaying, because it reads currPlayingMessage and currPlayingmsgView.
		// Type 0 puts the icon before the seconds; any other type puts it after them.
		if (currPlayingMessage.getMsgType() == 0) {
			currPlayingmsgView.setText(MessageListAdapter.FormatText("<img src='chat_audio_from'/>  " + currPlayingDuration + "''"));
		} else
			currPlayingmsgView.setText(MessageListAdapter.FormatText("" + currPlayingDuration + "''  " + "<img src='chat_audio_to'/>"));
	}

	public static String startRecording() {
		String mFileName = Config.createChatVoiceFile();
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		} else {
			AppLog.v(LOG_TAG, "reset");
			mRecorder.reset();
		}
		// Source, output format, output file and encoder are set in the order MediaRecorder
		// requires before prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			mRecorder.prepare();
		} catch (Exception e) {
			// A failed prepare drops the recorder and returns null, so callers must check the
			// result before using it as a path.
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			return null;
		}
		mRecorder.start();
		return mFileName;
	}

	public static void stopRecording() {
		try {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
		} catch (Exception e) {
			// stop throws if no valid audio was captured; the recorder is still reset and released
			// so the next startRecording builds a fresh one.
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}

	}

	/**
	 * 获取amr文件的时间,单位：秒
	 */
	public static int getDuration(String path) {
		int duration = 0;
		if (TextUtils.isEmpty(path))
			return duration;
		try {
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
			duration = player.getDuration();
			// Clips under one second count as 1 rather than 0, and longer ones round to the
			// nearest second, e.g. 2600 ms gives 3. Any failure leaves 0.
			if (duration > 0 && duration < 1000) {
				duration = 1;
				player.release();
			} else {
				duration = (int) Math.round(duration / 1000.0);
				player.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}

	/* 定义一个倒计时的内部类 */
	static class TimeCount extends CountDownTimer {
		int index = 0;
		int duration;
		TextView msgView;
		int msgtype;
		String[] chat_audio_froms = { "chat_audio_from1", "chat_audio_from2", "chat_audio_from" };
		String[] chat_audio_tos = { "chat_audio_to1", "chat_audio_to2", "chat_audio_to" };

		public TimeCount(long millisInFuture, long countDownInterval, TextView msgView, int msgType) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			duration = (int) Math.round(millisInFuture / 1000.0);
			this.msgView = msgView;
			this.msgtype = msgType;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			stopPlaying();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// index runs 0, 1, 2 modulo the array length, so the two frame icons alternate with
			// the still icon on each tick.
			if (msgtype == 0) {
				msgView.setText(MessageListAdapter.FormatText("<img src='" + chat_audio_froms[(index++) % chat_audio_froms.length] + "'/>  " + duration + "''"));
			} else
				msgView.setText(MessageListAdapter.FormatText("" + duration + "''" + "  " + "<img src='" + chat_audio_tos[(index++) % chat_audio_tos.length] + "'/>"));
		}
	}

}
