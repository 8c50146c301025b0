/*
 * Plays one audio file at a time through a single shared MediaPlayer and reports its state to the
 * handler given with setHandler. play resumes a paused file with the same path; otherwise it
 * releases the old player and prepares a new one. Completion, errors and failed setup all end in
 * finish, which releases the player and reports the end. While playing, a task on the main looper
 * reports progress every second.
 */
package com.norrovan.csp.speex.recorder;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 播放录音文件（MediaPlayer）
 * Handler消息：0 开始播放，1000 播放进度（arg1 已播放秒数），1 停止播放，8 播放结束或出错
 * seekTo/getCurrentPosition保存调用方给定的位置标记，调用方以此识别本次播放的回调
 */
public class CMSpeexPlayer {

	public static final int MSG_START = 0;
	public static final int MSG_STOPPED = 1;
	public static final int MSG_PROGRESS = 1000;
	public static final int MSG_FINISHED = 8;

	private static CMSpeexPlayer instance;

	/**
	 * Progress runs on the main looper whatever thread calls play.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Handler handler;
	private MediaPlayer mediaPlayer;
	private String playingPath;
	private long position;

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// Whole seconds played, rounded down: 2500 ms is sent as 2.
				send(MSG_PROGRESS, mediaPlayer.getCurrentPosition() / 1000);
				mainHandler.postDelayed(this, 1000);
			}
		}
	};

	public static synchronized CMSpeexPlayer getInstance() {
		if (instance == null) {
			instance = new CMSpeexPlayer();
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 播放文件；同一文件暂停后再次调用则继续播放
	 */
	public synchronized void play(String path) {
		// A call for the same path while it is still playing falls to the else branch and restarts
		// the file from the beginning.
		if (mediaPlayer != null && path != null && path.equals(playingPath) && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		} else {
			release();
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(path);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						finish();
					}
				});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						finish();
						return true;
					}
				});
				mediaPlayer.prepare();
				mediaPlayer.start();
				playingPath = path;
			} catch (Exception e) {
				e.printStackTrace();
				finish();
				return;
			}
		}
		send(MSG_START, 0);
		// Removing first keeps a single progress loop running even when play is called repeatedly.
		mainHandler.removeCallbacks(progressTask);
		mainHandler.post(progressTask);
	}

	public synchronized void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mainHandler.removeCallbacks(progressTask);
		}
	}

	/**
	 * 停止播放，只有确实停止了播放器时才发出停止消息
	 */
	public synchronized void stop() {
		if (mediaPlayer != null) {
			release();
			send(MSG_STOPPED, 0);
		}
	}

	public void stopPlay() {
		stop();
	}

	public synchronized boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public long getCurrentPosition() {
		return position;
	}

	public void seekTo(long position) {
		this.position = position;
	}

	private synchronized void finish() {
		release();
		send(MSG_FINISHED, 0);
	}

	private void release() {
		mainHandler.removeCallbacks(progressTask);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Clearing the path makes the next play build a new player rather than resume.
		playingPath = null;
	}

	private void send(int what, int arg1) {
		// Read once so the null check and the send use the same handler even if setHandler runs in
		// between.
		Handler h = handler;
		if (h != null) {
			h.obtainMessage(what, arg1, 0).sendToTarget();
		}
	}
}
