/*
 * Records microphone audio on a background thread into a new timestamped WAV file and reports
 * progress through the handler. start creates the file path and the thread. stop only clears the
 * recording flag; the thread notices it after its current read, writes the real WAV header and
 * reports the end. A failure while recording reports a file error instead. The path stays readable
 * through the getters after recording ends.
 */
package com.norrovan.csp.speex.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.norrovan.csp.customer.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音：通过AudioRecord录制8kHz单声道16位PCM，保存为WAV文件（Constants.audioDir下）
 * Handler消息：4 录音中（arg1 已录秒数，obj 音量的整数字符串），6 录音结束，-10001 录音文件出错
 */
public class CMSpeexRecorder {

	public static final int MSG_RECORDING = 4;
	public static final int MSG_RECORD_END = 6;
	public static final int MSG_FILE_ERROR = -10001;

	private static final int SAMPLE_RATE = 8000;
	private static final int NOTIFY_INTERVAL = 500;

	private static CMSpeexRecorder instance;

	private Handler handler;
	private int maxDuration = 0;
	/**
	 * Shared with the recording thread, hence volatile. Clearing it is how stop, the duration
	 * limit and errors all end the loop.
	 */
	private volatile boolean recording = false;
	private String filePath;
	private volatile Thread recordThread;

	public static synchronized CMSpeexRecorder getInstance() {
		if (instance == null) {
			instance = new CMSpeexRecorder();
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * @param seconds 最长录音秒数，0表示不限制
	 */
	public void setMaxDuration(int seconds) {
		this.maxDuration = seconds;
	}

	public boolean isRecording() {
		return recording;
	}

	public void startRecord() {
		start();
	}

	public synchronized void start() {
		if (recording) {
			return;
		}
		File dir = new File(Constants.audioDir);
		dir.mkdirs();
		// Each recording gets a new file named from the current time in milliseconds.
		filePath = new File(dir, "record_" + System.currentTimeMillis() + ".wav").getAbsolutePath();
		recording = true;
		final String path = filePath;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record(path);
			}
		}, "CMSpeexRecorder");
		recordThread.start();
	}

	public void stopRecord() {
		stop();
	}

	public void stop() {
		recording = false;
	}

	public String getRecordFilePath() {
		return filePath;
	}

	public String getAudioFilePath() {
		return filePath;
	}

	public String getFileName() {
		return filePath;
	}

	private void record(String path) {
		// At least SAMPLE_RATE / 5 = 1600 bytes, that is 800 samples, or a tenth of a second of
		// 16-bit mono audio per read.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
		AudioRecord audioRecord = null;
		RandomAccessFile file = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			file = new RandomAccessFile(path, "rw");
			file.setLength(0);
			// Reserves the 44-byte WAV header, which writeWavHeader fills in once the data length
			// is known.
			file.write(new byte[44]);
			audioRecord.startRecording();
			short[] samples = new short[bufferSize / 2];
			byte[] bytes = new byte[samples.length * 2];
			long dataLength = 0;
			long lastNotify = 0;
			// 停止后很快又开始录音时，旧线程结束，只有新线程继续
			while (recording && recordThread == Thread.currentThread()) {
				int read = audioRecord.read(samples, 0, samples.length);
				if (read < 0) {
					throw new IOException("AudioRecord read " + read);
				}
				double energy = 0;
				for (int i = 0; i < read; i++) {
					// Little-endian 16-bit PCM: low byte first, then high byte.
					bytes[i * 2] = (byte) samples[i];
					bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
					energy += (double) samples[i] * samples[i];
				}
				file.write(bytes, 0, read * 2);
				dataLength += read * 2;
				// Elapsed audio time from the bytes written, at 16000 bytes per second: 24000
				// bytes give 1500 ms and seconds 1.
				long millis = dataLength * 1000 / (SAMPLE_RATE * 2);
				int seconds = (int) (millis / 1000);
				if (millis - lastNotify >= NOTIFY_INTERVAL) {
					lastNotify = millis;
					// 音量：本段采样能量的分贝值
					int volume = energy > 1 ? (int) (10 * Math.log10(energy)) : 0;
					send(MSG_RECORDING, seconds, String.valueOf(volume));
				}
				// The limit is checked after each read, so recording stops with the first buffer
				// that reaches it; 0 means no limit.
				if (maxDuration > 0 && seconds >= maxDuration) {
					recording = false;
				}
			}
			writeWavHeader(file, dataLength);
			file.close();
			// Nulled so the finally block does not close the file twice.
			file = null;
			send(MSG_RECORD_END, 0, null);
		} catch (Exception e) {
			e.printStackTrace();
			recording = false;
			send(MSG_FILE_ERROR, 0, null);
		} finally {
			if (audioRecord != null) {
				try {
					audioRecord.stop();
				} catch (IllegalStateException e) {
					// 未开始录音
				}
				audioRecord.release();
			}
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void writeWavHeader(RandomAccessFile file, long dataLength) throws IOException {
		// RandomAccessFile writes big-endian, so each number is byte-reversed into the
		// little-endian order WAV uses. The RIFF size is the data length plus the 36 header bytes
		// that follow it.
		file.seek(0);
		file.writeBytes("RIFF");
		file.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
		file.writeBytes("WAVEfmt ");
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		file.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
		file.writeShort(Short.reverseBytes((short) 2));
		file.writeShort(Short.reverseBytes((short) 16));
		file.writeBytes("data");
		file.writeInt(Integer.reverseBytes((int) dataLength));
	}

	private void send(int what, int arg1, Object obj) {
		Handler h = handler;
		if (h != null) {
			h.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}
}
