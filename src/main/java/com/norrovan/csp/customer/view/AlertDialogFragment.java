/*
 * Shows a bottom-anchored, full-width input bar dialog that switches between typing a text comment
 * and press-to-record voice input. In keyboard mode the right button sends the editor text to the
 * ToolbarResultListener. In mic mode, touching the record button starts CMSpeexRecorder, which
 * reports volume, end and error back through MyHandler. MyHandler updates a separate countdown
 * dialog and finally hands the file path and duration to the listener. voiceValue and recodeTime
 * are static, so every instance shares them. context is set in onCreateDialog and the views in
 * onCreateView, so both must have run before mode switches, keyboard calls or recorder messages
 * touch them.
 */
package com.norrovan.csp.customer.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.speex.recorder.CMSpeexRecorder;
import com.norrovan.csp.themes.ThemeManager;

import java.lang.ref.WeakReference;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener
{
	private static final int INPUT_MODE_MIKE = 0; // 话筒模式
	private static final int INPUT_MODE_KEYBOARD = 1; // 键盘模式
	/**
	 * Holds INPUT_MODE_MIKE or INPUT_MODE_KEYBOARD; each branch of the record button's touch
	 * listener checks it, so touches there do nothing in keyboard mode.
	 */
	private int mInputMode;
	private ImageView mLeft;
	private EditText mCenter;
	private TextView mRight;
	private ToolbarResultListener mListener;
	private View recordView;
	private Context context;
	//是否移动到录音区域之外区域，默认在录音区域之内
	private boolean isCancel = false;
	private EditText recordBtn;
	/**
	 * Time in milliseconds when recording last started, used by VoiceStart to ignore starts less
	 * than one second apart.
	 */
	private long clickTime = 0;
	private CMSpeexRecorder recorder;
	/**
	 * Countdown base: a recorder message with arg1 = 30 shows "150S" in the voice dialog.
	 */
	private static int MAX_TIME = 180;
	/**
	 * Recordings whose reported time is below 1, that is 0, are rejected as too short in
	 * doSuccess.
	 */
	private static int MIN_TIME = 1;
	/**
	 * Latest volume from the recorder, mapped to an image by setDialogImage and reset to 0 when a
	 * recording ends.
	 */
	private static double voiceValue = 0.0;
	private static long recodeTime = 0;
	private Dialog dialog;
	private ImageButton dialog_image;
	private TextView dialog_tv;
	private MyHandler handler = new MyHandler(this);
	private View spline;
	private RelativeLayout container;

	public EditText getEditor(){
		return mCenter;
	}

	public AlertDialogFragment()
	{
	}

	/**
	 * Handles recorder messages on the looper of the thread that created the fragment, holding the
	 * fragment only weakly so delayed runnables and recorder callbacks don't keep a closed dialog
	 * alive; messages arriving after it has been collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<AlertDialogFragment> voiceToolBarWeakReference;

		MyHandler(AlertDialogFragment voiceToolBar) {
			voiceToolBarWeakReference = new WeakReference<AlertDialogFragment>(voiceToolBar);
		}
		@Override
		public void handleMessage(Message msg) {
			AlertDialogFragment voiceToolBar = voiceToolBarWeakReference.get();
			if(voiceToolBar == null){
				return;
			} 
			Object data = msg.obj;
			int time = msg.arg1;
			switch(msg.what) {
			case 4 : // 录音中：音量与时长
				// The volume arrives as a decimal string in obj and the elapsed time in arg1.
				voiceValue = Integer.parseInt((String) data);
				recodeTime = time;
				voiceToolBar.dialog_tv.setText((MAX_TIME-recodeTime)+"S");
				voiceToolBar.setDialogImage();
				break;
			case 6 : // 录音结束
				voiceToolBar.dismissDialog();
				// A cancelled recording's file is deleted here, and doSuccess then reports nothing
				// to the listener.
				if(voiceToolBar.isCancel){
					Utils.deleteFile(CMSpeexRecorder.getInstance().getRecordFilePath());
				}
				voiceValue = 0.0;
				voiceToolBar.doSuccess();
				break;
			case -10001: // 录音文件出错
				voiceToolBar.dismissDialog();
				Utils.showToast(voiceToolBar.context, voiceToolBar.context.getString(R.string.record_file_error));
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		context = getActivity();
		// setStyle must come before super.onCreateDialog, which builds the dialog from the chosen
		// style.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialog);
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		View view = inflater.inflate(R.layout.voice_toolbar_layout, container);
		init(view);
		// Docked at the bottom-left; onStart then widens the window to the full screen width.
		getDialog().getWindow().setGravity(Gravity.BOTTOM|Gravity.LEFT);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after super.onStart so the dialog window exists; the height is kept and only the
		// width becomes the display's pixel width.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		Window window = getDialog().getWindow();
		window.setLayout(width, getDialog().getWindow().getAttributes().height);
	}

	private void init(View view)
	{
		mInputMode = INPUT_MODE_KEYBOARD;
		mLeft = (ImageView) view.findViewById(R.id.voice_toolbar_left);
		mCenter = (EditText) view.findViewById(R.id.toolbar_center);
		mRight = (TextView) view.findViewById(R.id.toolbar_right);
		recordView = view.findViewById(R.id.record_btn);
		recordBtn = (EditText) view.findViewById(R.id.record_audio_btn);
		spline = view.findViewById(R.id.split_line);
		container =  (RelativeLayout) view.findViewById(R.id.edit_container);
		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);
		
		recordBtn.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false below lets the EditText's own touch handling run as well.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mInputMode == INPUT_MODE_MIKE) 
					{
						isCancel = false;
						VoiceStart();
					} 
					break;
				case MotionEvent.ACTION_MOVE: 
					if (mInputMode == INPUT_MODE_MIKE) 
					{
						// y is relative to the button, so a drag more than 100 pixels above its
						// top edge cancels and stops recording; the file is deleted when the end
						// message arrives, and ACTION_UP then calls VoiceStop again.
						float y = event.getY();
						if (y < -100) 
						{
							isCancel = true;
							VoiceStop();
						}
					}
					break;
				case MotionEvent.ACTION_UP: 
					if (mInputMode == INPUT_MODE_MIKE) 
					{
						VoiceStop();
					}
					break;
				}
				return false;
			}});
		mCenter.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Only a single inserted character counts: typing '@' or the full-width '＠' asks
				// the listener to pick a member, while pasting "a@" (count 2) does not.
				if(count == 1){
					char inputChar = s.charAt(start);
					if(inputChar == '@' || inputChar == '＠'){
						if(mListener != null) mListener.selectMember();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

				// The send button is enabled only for non-blank text, so "   " leaves it disabled,
				// and clearing the editor disables it again.
				if (mCenter.getText().toString().trim().length() > 0)
				{
					mRight.setEnabled(true);
				} else
				{
					mRight.setEnabled(false);
				}
			}
		});
		// init always ends in keyboard mode, which empties the editor and hides the record panel
		// and split line.
		keybordMode();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Tells the listener first, then schedules the keyboard to hide 100 ms later through the
		// handler.
		if(mListener != null){
			mListener.popWindowDismiss();
		}
		hideInputMethodWindow();
		super.onDismiss(dialog);
	}

	public void setToolbarResultListener(ToolbarResultListener listener)
	{
		this.mListener = listener;
	}

	/** 二次封装方法 */ 
	private void doSuccess() {
		// Example: a reported time of 0 with isCancel false shows the too-short toast, while a
		// time of 5 passes the file path and 5 to recordingStop.
		if(recodeTime < MIN_TIME || isCancel){
			if(!isCancel){
				Utils.showToast(context, "录音时间太短");
			}
		}else {
			String voicePath = CMSpeexRecorder.getInstance().getRecordFilePath();
			if(mListener!= null){
				mListener.recordingStop(voicePath, recodeTime);
			}
		}
		// Left true afterwards, so a further end message before the next touch-down is treated as
		// cancelled, deleting the file and reporting nothing.
		isCancel = true;

	}

	public interface ToolbarResultListener
	{

		void inputTextChanged(String text);

		void recordingStop(String mediaPath, long time);
		
		void popWindowDismiss();
		
		void selectMember();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.toolbar_right :
				rightButtonClick();
				break;
			case R.id.voice_toolbar_left :
				lefButtonClick();
				break;
		}
	}

	private void VoiceStart()
	{
		// recodeTime is reset even when the start is throttled; a second press 400 ms after the
		// last start records nothing and shows no dialog, but the handler is still attached.
		recorder = CMSpeexRecorder.getInstance();
		recodeTime = 0;
		if(System.currentTimeMillis() - clickTime >=1 * 1000){
			recorder.startRecord();
			clickTime = System.currentTimeMillis();
			showVoiceDialog();
		}
		recorder.setHandler(handler);
	}

	private void lefButtonClick()
	{

		// The two branches set the container's focus flags oppositely; switching to keyboard mode
		// hides the record panel and opens the soft keyboard, while switching to mic mode hides
		// the keyboard.
		if (mInputMode == INPUT_MODE_MIKE)
		{
			keybordMode();
			mCenter.requestFocus();
			mCenter.setFocusable(true);
			container.setFocusable(false);
			container.setFocusableInTouchMode(false);
			recordView.setVisibility(View.GONE);
			showInputMethodWindow();
		} else if (mInputMode == INPUT_MODE_KEYBOARD)
		{
			container.setFocusable(true);
			container.setFocusableInTouchMode(true);
			voiceMode();
			hideInputMethodWindow();
		}
	}

	private void showInputMethodWindow(){
		// After 100 ms the keyboard is forced open for mCenter and the editor is emptied, so any
		// text present when show(Activity) runs is cleared.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showInput(mCenter);
				mCenter.setText("");
			}
		}, 100);
	}

	public void hideInputMethodWindow()
	{
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				hideInput(mCenter);
			}
		}, 100);
	}

	private void keybordMode()
	{
		mInputMode = INPUT_MODE_KEYBOARD;
		ThemeManager.getInstance().setImageViewSelector(
				mLeft,
				"newworkrecord_toolbar_voice.png",
				"newworkrecord_toolbar_highlight_voice.png");
		// Restores the themed editor background that voiceMode replaces with a flat color.
		mCenter.setBackgroundDrawable(ThemeManager.getInstance()
				.getEditTextBackground());
		mCenter.setText("");
		mCenter.setInputType(InputType.TYPE_CLASS_TEXT);
		mCenter.setGravity(Gravity.LEFT);
		mCenter.setHint("说点什么吧");
		mRight.setVisibility(View.VISIBLE);
		recordView.setVisibility(View.GONE);
		spline.setVisibility(View.GONE);
		mCenter.requestFocus();
	}


	private void postDelayShowBottom(){
		// Cancels any panel animation still running; the panel becomes visible only in
		// onAnimationEnd, and fill-after keeps it at its final position.
		recordView.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_from_bottom);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				recordView.setVisibility(View.VISIBLE);
			}
		});
		recordView.startAnimation(animation);
	}

	private void voiceMode()
	{
		mInputMode = INPUT_MODE_MIKE;
		ThemeManager.getInstance().setImageViewSelector(
				mLeft,
				"public_toolbar_keybord_normal.png",
				"public_toolbar_keybord_click.png");
		// In mic mode the editor becomes a centered, non-editable label: TYPE_NULL keeps the soft
		// keyboard from opening for it, and the send button is hidden.
		mCenter.setBackgroundColor(0xeaebec);
		mCenter.setText("发送语音评论");
		mCenter.setGravity(Gravity.CENTER);
		mCenter.setHint(null);
		mCenter.setInputType(InputType.TYPE_NULL);
		mRight.setVisibility(View.GONE);
		postDelayShowBottom();
		spline.setVisibility(View.VISIBLE);
	}

	private void hideInput(EditText editText)
	{
		// Relies on the context captured in onCreateDialog.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void showInput(EditText editText)
	{
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
	
	private void rightButtonClick()
	{
		if (mListener != null)
		{
			// Passes the untrimmed editor text; clearing it afterwards disables the send button
			// through afterTextChanged.
			mListener.inputTextChanged(mCenter.getText().toString());
		}
		mCenter.setText(null);
		hideInputMethodWindow();
	}

	/*
	 * 停止录音
	 */
	private void VoiceStop()
	{
		CMSpeexRecorder.getInstance().stopRecord();
	}

	void showWarnToast() {
		Utils.showToast(context, "录音时间太短");
	}

	@SuppressWarnings("deprecation")
	private void showVoiceDialog() {
		// A new dialog is built for every started recording, and its image and countdown text
		// views are the ones MyHandler updates.
		dialog = new Dialog(context,R.style.popwindow_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.voice_dialog_layout);  
		dialog_image = (ImageButton) dialog.findViewById(R.id.talk_log);
		dialog_tv = (TextView) dialog.findViewById(R.id.talk_tv);
		dialog.show();
	}

	private void dismissDialog() {
		// Clearing the field after dismissal means a later end or error message finds no dialog to
		// close.
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	void setDialogImage() {
		
		// Volume bands of 10 pick one of 13 images: below 80 gives record_animate_01, 95 gives
		// record_animate_03, and 135 gives record_animate_07.
		if (voiceValue < 80.0) {
			dialog_image.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue> 80.0 && voiceValue< 90.0) {
			dialog_image.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue> 90.0 && voiceValue< 100.0) {
			dialog_image.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue> 100.0 && voiceValue< 110.0) {
			dialog_image.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue> 110.0 && voiceValue< 120.0) {
			dialog_image.setImageResource(R.drawable.record_animate_05);
		} else if (voiceValue> 120.0 && voiceValue< 130.0) {
			dialog_image.setImageResource(R.drawable.record_animate_06);
		} else if (voiceValue> 130.0 && voiceValue< 140.0) {
			dialog_image.setImageResource(R.drawable.record_animate_07);
		} else if (voiceValue> 140.0 && voiceValue< 150.0) {
			dialog_image.setImageResource(R.drawable.record_animate_08);
		} else if (voiceValue> 150.0 && voiceValue< 160.0) {
			dialog_image.setImageResource(R.drawable.record_animate_09);
		} else if (voiceValue> 160.0 && voiceValue< 170.0) {
			dialog_image.setImageResource(R.drawable.record_animate_10);
		} else if (voiceValue> 170.0 && voiceValue< 180.0) {
			dialog_image.setImageResource(R.drawable.record_animate_11);
		} else if (voiceValue> 180.0 && voiceValue< 190.0) {
			dialog_image.setImageResource(R.drawable.record_animate_12);
		} else if (voiceValue> 190.0 && voiceValue< 200.0) {
			dialog_image.setImageResource(R.drawable.record_animate_13);
		} 
	}

	public void setText(String text) {
		mCenter.setText(text);

	}
	
	/**
	 * Trimmed, unlike the text that the send button passes on.
	 */
	public String getText(){
		return mCenter.getText().toString().trim();
	}
	
	public void setContent(final CharSequence content){
		// Delayed by 200 ms, likely so it runs after the views exist. A dialog whose show failed
		// has no mCenter, and then the hint is skipped.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mCenter != null) mCenter.setHint(content);
			}
		}, 200);
	}

	public void show(Activity context){

		// Does nothing if a fragment with this tag is already attached, which prevents stacking
		// duplicate dialogs. Exceptions from show, such as a state-loss error, are logged and skip the keyboard.
		if(null == context.getFragmentManager().findFragmentByTag("alert_dialog_fragment")){
			try {
				this.show(context.getFragmentManager(), "alert_dialog_fragment");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		showInputMethodWindow();
	}

}
