/*
 * A one-button control that records and plays a speex audio clip. It is driven by the Status field
 * and by messages to its Handler, which the recorder receives in startRecord. Clicks step from
 * START_RECORD to RECORDING to START_PLAY and call the Listener. Message 4 reports recording
 * progress and message 6 the end, each carrying seconds in arg1, and they update the labels, the
 * length and the wake lock. A finished clip reaches the listener through onRecordSuccess.
 * setAudioFileName loads an existing clip, and deleteAudio removes the file and returns to
 * START_RECORD.
 */
package com.norrovan.csp.customer.module;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.speex.recorder.CMSpeexPlayer;
import com.norrovan.csp.speex.recorder.CMSpeexRecorder;

import java.lang.ref.WeakReference;

public class AudioView extends RelativeLayout {

    private final Context mCtx;
    private LayoutInflater mInflater;
    private View mainView;
    /**
     * Seconds shown during playback, set by message 1000 and capped at recordLength.
     */
    private long playPosition;
    TextView mPlayAudioStatus;
    /**
     * Taken in closeWakeLock when recording starts. It is released by stopRecord or by message 6,
     * whichever runs while it is still held.
     */
    PowerManager.WakeLock mWakeLock;
    ImageView mPlayAudioBtn;
    TextView mAudioStatus;
    private MyHandler myHandler;
    /**
     * While this is non-empty, startRecord shows the play button instead of recording.
     */
    private String mAudioFileName;
    /**
     * Clip length in seconds, set by message 4 or by setAudioFileName.
     */
    private long recordLength;
    private Status status = Status.START_RECORD;
    private Listener listener;

    public AudioView(Context context) {
        super(context);
        this.mCtx = context;
        init();
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        init();
    }

    private void init() {
        myHandler = new MyHandler(this);
        mInflater = LayoutInflater.from(mCtx);
        // Inflated without a parent, then added with full width and wrapped height.
        mainView = mInflater.inflate(R.layout.audio_play, null);
        initMainView(mainView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(mainView, params);
    }

    /**
     * 音频的状态
     */
    public static enum Status {

        START_RECORD, //开始录制
        RECORDING,//录制中
        STOP_RECORD, //停止录制
        START_PLAY, //开始播放
        PLAYING,//播放中
        STOP_PLAY //停止播放
    }


    private void initMainView(final View mainView) {
        // Must run first, because it fills the button and labels that the click handler and
        // setPlayStatus use.
        ButterKnife.inject(this, mainView);
        mPlayAudioBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicks do nothing, not even recording.
                if (listener != null) {
                    if (status == Status.START_RECORD) {
                        setPlayStatus(0);
                        startRecord();
                        listener.onRecord();
                        // The state becomes RECORDING even if startRecord skipped recording
                        // because a file name was already set.
                        status = Status.RECORDING;
                    } else if (status == Status.RECORDING) {
                        // The saved path and length arrive later with message 6, not here.
                        stopRecord();
                        setPlayStatus(0);
                        status = Status.START_PLAY;
                    } else if (status == Status.START_PLAY) {
                        // setPlayStatus(1) calls onStopPlay itself, so the listener gets
                        // onStopPlay and then onPlay. The state stays START_PLAY.
                        setPlayStatus(1);
                        listener.onPlay();
                    } else if (status == Status.PLAYING) {
                        setPlayStatus(0);
                        listener.onStopPlay();
                    }
                }
            }
        });
    }


    /**
     * Holds the view weakly, so a queued message does not keep it alive. Messages that arrive
     * after the view is gone are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<AudioView> audioViewWeakReference;

        MyHandler(AudioView audioView) {
            audioViewWeakReference = new WeakReference<>(audioView);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioView audioView = audioViewWeakReference.get();
            if (audioView != null) {
                int position = msg.arg1;
                switch (msg.what) {
                    case 1: // 停止播放
                        audioView.stopAudio();
                        audioView.setPlayStatus(0);
                        break;
                    case 1000: // 播放刷新
                        // Shows arg1 plus one, capped at the length. Example: arg1 4 with
                        // recordLength 3 gives 5, capped to 3, shown as "3秒".
                        audioView.playPosition = position + 1;
                        if (audioView.playPosition >= audioView.recordLength) {
                            audioView.playPosition = audioView.recordLength;
                        }
                        audioView.mAudioStatus.setText(audioView.playPosition + "秒");
                        audioView.mAudioStatus.setTextColor(audioView.getResources().getColor(R.color.view_bg_color));
                        break;
                    case 4: // 录制中
                        audioView.recordLength = position; // 录制时间戳
                        audioView.mPlayAudioStatus.setText(audioView.mCtx.getString(R.string
                                .recording_audio) + audioView.recordLength + "秒");
                        audioView.mPlayAudioStatus.setTextColor(audioView.mCtx.getResources()
                                .getColor(R.color.record_ing_color));
                        // Each progress message resets the animated drawable and starts it again.
                        audioView.mPlayAudioBtn.setImageResource(R.anim.record_audio);
                        AnimationDrawable recordDrawable = (AnimationDrawable) audioView
                                .mPlayAudioBtn.getDrawable();
                        recordDrawable.start();
                        audioView.mAudioStatus.setText(audioView.mCtx.getString(R.string
                                .stop_audio));
                        break;
                    case 6: // 录制结束
                        if (audioView.mWakeLock != null && audioView.mWakeLock.isHeld()) {
                            audioView.mWakeLock.release();
                        }
                        // A clip of zero seconds or less is discarded: a toast, then deleteAudio,
                        // which sets START_RECORD and calls onDelete.
                        if (audioView.recordLength <= 0) {
                            Toast.makeText(audioView.mCtx, audioView.mCtx.getText(R.string
                                            .invalid_audio),
                                    Toast.LENGTH_SHORT).show();
                            audioView.deleteAudio();
                            break;
                        }
                        audioView.mAudioFileName = CMSpeexRecorder.getInstance().getAudioFilePath();
                        audioView.setPlayButtonAndLength();
                        audioView.setPlayStatus(0);
                        // onRecordSuccess is called only when the recorder returns a non-empty
                        // path.
                        if (!TextUtils.isEmpty(audioView.mAudioFileName)) {
                            if (audioView.listener != null) {
                                audioView.listener.onRecordSuccess(audioView.mAudioFileName, audioView
                                        .recordLength);
                            }
                        }
                        break;
                    case 8: // 播放结束
                        audioView.mAudioStatus.setText(audioView.recordLength + "秒");
                        audioView.setPlayStatus(0);
                        break;
                }
            }
        }
    }

    public void setAudioFileName(String fileName, long playLength) {
        mAudioFileName = fileName;
        recordLength = playLength;
        setPlayStatus(0);
        // START_PLAY makes the next click play this clip, and the stored name stops startRecord
        // from recording over it.
        status = Status.START_PLAY;
        mPlayAudioStatus.setText(mCtx.getString(R.string.audio_duration) + recordLength + "秒");
    }

    public void setPlayStatus(int status) {
        // The int parameter hides the status field. Codes 1 and 8 also call onStopPlay, and any
        // code other than 0, 1, 5, 6 or 8 does nothing.
        switch (status) {
            case 0: // 显示播放按钮
                mPlayAudioBtn.setBackgroundResource(R.drawable.circle_border_shape);
                mPlayAudioBtn.setImageResource(R.drawable.play);
                mAudioStatus.setText(mCtx.getString(R.string.play_audio));
                break;
            case 1: // 显示停止按钮
                mPlayAudioBtn.setBackgroundResource(R.drawable.circle_border_shape);
                mPlayAudioBtn.setImageResource(R.drawable.stop);
                mAudioStatus.setText(mCtx.getString(R.string.stop_play));
                if (listener != null) {
                    listener.onStopPlay();
                }
                break;
            case 5: // 初始状态
                mPlayAudioStatus.setText(mCtx.getString(R.string.start_record));
                mPlayAudioBtn.setImageResource(R.drawable.start_record);
                mPlayAudioBtn.setBackgroundResource(R.drawable.circle_border_shape);
                mPlayAudioStatus.setTextColor(getResources().getColor(R.color.record_text_color));
                mAudioStatus.setText("点击开始");
                break;
            case 6: // 录制中
                mPlayAudioBtn.setBackgroundResource(R.drawable.circle_border_shape);
                mPlayAudioBtn.setImageResource(R.anim.record_audio);
                mPlayAudioStatus.setText(mCtx.getString(R.string.audio_duration) + recordLength + "秒");
                mAudioStatus.setText(mCtx.getString(R.string.stop_audio));
                break;
            case 8: // 显示停止按钮
                mPlayAudioBtn.setBackgroundResource(R.drawable.circle_border_shape);
                mPlayAudioBtn.setImageResource(R.drawable.stop);
                mAudioStatus.setText(mCtx.getString(R.string.play_audio));
                if (listener != null) {
                    listener.onStopPlay();
                }
                break;
        }
    }

    private void stopAudio() {
        CMSpeexPlayer.getInstance().stop();
    }

    /**
     * Takes a full wake lock so the screen stays on while recording; it is released when recording
     * stops or ends.
     */
    private void closeWakeLock() {
        mWakeLock = ((PowerManager) mCtx.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.FULL_WAKE_LOCK, "closeWakeLock");
        mWakeLock.acquire();
    }

    public void startRecord() {
        CMSpeexRecorder mAudioRecord = CMSpeexRecorder.getInstance();
        mAudioRecord.setHandler(myHandler);
        CMSpeexRecorder.getInstance().setMaxDuration(300);
        // Records only when no file name is held. The wake lock is taken before the recorder
        // starts.
        if (TextUtils.isEmpty(mAudioFileName)) {
            closeWakeLock();
            mAudioRecord.start();
            setPlayStatus(6);
        } else {
            setPlayStatus(0);
        }
    }

    public void addListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onRecordSuccess(String recordPath, long recordLength);

        void onRecord();

        void onPlay();

        void onStopPlay();

        void onDelete();
    }

    private void setPlayButtonAndLength() {
        mPlayAudioStatus.setText(mCtx.getString(R.string.audio_duration) + recordLength + "秒");
        mPlayAudioStatus.setTextColor(getResources().getColor(R.color.record_text_color));
        mPlayAudioBtn.setBackgroundResource(R.drawable.circle_border_shape);
        mPlayAudioBtn.setImageResource(R.drawable.play);
    }

    private void stopRecord() {
        // Does nothing unless the recorder reports that it is recording.
        if (CMSpeexRecorder.getInstance().isRecording()) {
            CMSpeexRecorder.getInstance().stop();
            setPlayStatus(0);
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * 删除录音文件
     *
     */
    public void deleteAudio() {
        CMSpeexPlayer.getInstance().stop();
        // Deletes the file named in mAudioFileName, or the recorder's latest file path when none is
        // set, then sets the state back to START_RECORD.
        if (TextUtils.isEmpty(mAudioFileName)) {
            mAudioFileName = CMSpeexRecorder.getInstance().getAudioFilePath();
        }
        if (!TextUtils.isEmpty(mAudioFileName)) {
            Utils.deleteFile(mAudioFileName);
            mAudioFileName = null;
        }
        status = Status.START_RECORD;
        setPlayStatus(5);
        // The listener gets onDelete even when no file was found to delete.
        if (listener != null) {
            listener.onDelete();
        }
    }
}
