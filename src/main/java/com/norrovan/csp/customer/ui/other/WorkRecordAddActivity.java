package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.SoftKeyBoardListener;
import com.norrovan.csp.customer.adapter.GridViewImageAdapter;
import com.norrovan.csp.customer.data.AtUser;
import com.norrovan.csp.customer.data.AttachmentExtend;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.location.LocationPoiActivity;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.RecordSaveViewModel;
import com.norrovan.csp.customer.model.WorkRecordEditViewModel;
import com.norrovan.csp.customer.module.AudioView;
import com.norrovan.csp.customer.module.EnumList;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.TodoEditActivity;
import com.norrovan.csp.customer.ui.TodoNewActivity;
import com.norrovan.csp.customer.ui.ViewPagerActivity;
import com.norrovan.csp.customer.utils.AudioPlayTool;
import com.norrovan.csp.customer.utils.RecordExtendUtils;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.WheelDialog;
import com.norrovan.csp.speex.recorder.CMSpeexPlayer;
import com.norrovan.csp.speex.recorder.CMSpeexRecorder;
import com.norrovan.csp.themes.ThemeManager;
import com.norrovan.csp.widgets.DurationTimeDialog.DurationTimeDialog;
import com.norrovan.csp.widgets.DurationTimeDialog.SelectListener;
import com.norrovan.csp.widgets.tagview.TagListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 添加新的客户跟进记录
 */
public class WorkRecordAddActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult. They must stay distinct from each other and from
     * SelectCustomerActivity.SELECT_CUSTOMER, SelectMemberActivity.SELECT_MEMBER and
     * EnumList.ENUM_REQUEST_CODE, because all of them share one switch in onActivityResult.
     */
    private static final int CHOOSE_PICTURES = 1;
    private static final int CHOOSE_PICTURES_CAMERA = 2;
    private static final int TODO_REQUEST_CODE = 3;
    private static final int PREVIEW_SELECTED_PHOTOS = 4;
    private static final int LOCATION_POI_REQUEST_CODE = 5;
    private static final int CHOOSE_EXTEND_CODE = 6;
    /**
     * Limit checked by checkPictureCount before the gallery or camera opens: with 9 images already
     * attached, an alert is shown instead.
     */
    private static final int MAX_IMAGES_COUNT = 9;
    /**
     * Character limit enforced by the LengthFilter on mRecordContent and shown in the counter as
     * count/1000. onTextChanged and the @-insertion path compare against the literal 1000 rather
     * than this constant.
     */
    private static final int MAX_COUNT = 1000;
    private static final int IMAGE_WIDTH = 180;
    /**
     * The view fields from here to firstUseView are written by
     * WorkRecordAddActivity$$ViewInjector.inject during onCreate. They are package-visible so that
     * class can assign them, and they are null before injection.
     */
    TextView mHeaderTitle;
    TextView mSaveBtn;
    EditText mRecordContent;
    TextView mRecordAddCustomer;
    TextView mRecordAddStatus;
    GridViewImageAdapter adapter;
    AudioView mBottomView;
    ScrollView scrollView;
    ImageView mAddAudioBtn;
    ImageView mAddPosition;
    TextView mContentCount;
    TextView noBlankView;
    View statusView;
    ImageView workRecordAddExtend;

    View durationTimeView;
    TextView startTimeEdit;
    TextView durationTimeEdit;
    View timeView;
    View body;
    TagListView typeList;
    LinearLayout startTimeView;
    ImageView firstUseView;
    /**
     * 拍照时的临时变量
     */
    private String mFilePath = "";
    private boolean mAttachmentChanged = false;
    private CustomerV3 mRecordCustomer = null;
    /**
     * Whether the clip this screen started is playing. MyHandler writes it from player messages,
     * and playAudio reads it to choose between stopping and starting.
     */
    private boolean isPlay = false;
    /**
     * Kept false while bindRecord fills the views, so the text watcher does not recompute the
     * publish button on each programmatic setText. bindData sets it true and then recomputes once.
     */
    private boolean isBindEnd = false;
    /**
     * True when the member picker was opened by typing @ in the text. On return, the typed @ is
     * removed before the formatted mention is inserted. The toolbar @ button clears it.
     */
    private boolean flag_at_from_input = false;//供自定义@用

    private List<AtUser> atUsers = new ArrayList<AtUser>();

    /**
     * These flags are set only while editing an existing record, except contentChanged, which
     * checkFieldsValueChanged recomputes. They are set as soon as the matching picker is opened,
     * whatever it returns. They drive the unsaved-changes prompt and one analytics event each in
     * save.
     */
    private boolean contentChanged = false;
    private boolean imageChanged = false;
    private boolean voiceChanged = false;
    private boolean todoChanged = false;
    private boolean atUserChanged = false;
    private boolean customerChanged = false;
    private boolean statusChanged = false;

    /**
     * Text captured at the end of onCreate after binding, so bound content is not counted as an
     * edit. checkFieldsValueChanged compares the current text against it.
     */
    private String oldContent = "";

    // 语音控件
    View mAudioView;
    private TextView mAudioDuration;
    private ProgressBar mAudioProgress;
    private ImageView mAudioPlay;
    /**
     * Token for the current playback. playAudio passes it to AudioPlayTool.seekTo, and MyHandler
     * acts on a message only while getPlaybackPosition returns this same value. Messages from any
     * other playback are ignored.
     */
    private long playerMessageId;

    /**
     * Given to CMSpeexPlayer in playAudio so player messages arrive on the main thread.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Static and holding only a WeakReference, so queued player messages do not keep a finished
     * activity alive. Once the activity is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<WorkRecordAddActivity> workRecordAddActivityWeakReference;
        MyHandler(WorkRecordAddActivity activity){
            this.workRecordAddActivityWeakReference = new WeakReference<WorkRecordAddActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            WorkRecordAddActivity workRecordAddActivity = workRecordAddActivityWeakReference.get();
            if(workRecordAddActivity != null){
                // 消息码来自 CMSpeexPlayer
                switch (msg.what) {
                    // For the matching playback: resets progress, stops AudioPlayTool, restores
                    // the play icon and sets the bottom view's play status back to 0.
                    case 8:
                        if (AudioPlayTool.getInstance(workRecordAddActivity).getPlaybackPosition() == workRecordAddActivity.playerMessageId) {
                            workRecordAddActivity.isPlay = false;
                            workRecordAddActivity.mAudioProgress.setProgress(0);
                            AudioPlayTool.getInstance(workRecordAddActivity).stop();
                            workRecordAddActivity.mAudioPlay.setImageResource(R.drawable.play_audio);
                            workRecordAddActivity.mBottomView.setPlayStatus(0);
                        }
                        break;
                    // Only marks playing, and only for the matching playback.
                    case 0:
                        if (AudioPlayTool.getInstance(workRecordAddActivity).getPlaybackPosition() == workRecordAddActivity.playerMessageId) {
                            workRecordAddActivity.isPlay = true;
                        }
                        break;
                    // Resets progress and icon for the matching playback. Unlike case 8, it
                    // neither stops the tool nor updates the bottom view.
                    case 2:
                        if (AudioPlayTool.getInstance(workRecordAddActivity).getPlaybackPosition() == workRecordAddActivity.playerMessageId) {
                            workRecordAddActivity.isPlay = false;
                            workRecordAddActivity.mAudioProgress.setProgress(0);
                            workRecordAddActivity.mAudioPlay.setImageResource(R.drawable.play_audio);
                        }
                        break;
                    // Progress becomes arg1 plus one, inside the range that inflateAudioView set
                    // from the clip's playtime. For example, arg1 of 4 on a clip of 10 shows 5 of
                    // 10.
                    case 1000:
                        if (AudioPlayTool.getInstance(workRecordAddActivity).getPlaybackPosition() == workRecordAddActivity.playerMessageId) {
                            workRecordAddActivity.mAudioPlay.setImageResource(R.drawable.stop_play);
                            workRecordAddActivity.mAudioProgress.setProgress(msg.arg1 + 1);
                        }
                        break;
                    // No token check here: the UI resets whichever playback sent the message.
                    case 1:
                        workRecordAddActivity.isPlay = false;
                        workRecordAddActivity.mAudioProgress.setProgress(0);
                        workRecordAddActivity.mAudioPlay.setImageResource(R.drawable.play_audio);
                        workRecordAddActivity.mBottomView.setPlayStatus(0);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Created in onCreate before initViews, because initViews registers the DataChange listener on
     * it and reads its settings.
     */
    private WorkRecordEditViewModel workRecordEditViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_add_activity);
        ButterKnife.inject(this);
        // Must precede initViews, getData and bindData, which all read or write the record through
        // this model.
        workRecordEditViewModel = new WorkRecordEditViewModel(this);
        initViews();
        setViewListener();
        initial();
        // When the bundle cannot be loaded, getData alerts and calls finish, but finish does not
        // end onCreate. bindData still runs, and bindRecord skips work when the record is null.
        getData();
        bindData();
        // Taken after binding, so text that came from the record is the baseline rather than a
        // change.
        oldContent = mRecordContent.getText().toString();
    }

    /**
     * Prevents a second date picker while one is showing. The dismiss listener clears it on both
     * OK and cancel.
     */
    boolean isShowDataPicker;

    private void initViews() {
        // Hides the audio panel whenever the keyboard appears, so both never occupy the bottom at
        // once.
        SoftKeyBoardListener.bind(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                hideBottom();

            }

            @Override
            public void keyBoardHide(int height) {

            }
        });

        scrollView.setEnabled(false);
        mHeaderTitle.setText(getString(R.string.add_new_record));
        mSaveBtn.setTextColor(ThemeManager.getInstance().getTitleBarButtonTextColors());
        // Publishing starts disabled. changePublishButtonStatus enables it once any field checked
        // by checkAllFieldsValueEmpty has a value.
        mSaveBtn.setEnabled(false);
        mSaveBtn.setText(getString(R.string.publish_record));

        showInput(mRecordContent);
        mRecordContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means a single character was inserted at start. For example, typing @
                // after "hi " gives start 3 and charAt(3) == '@'. Pasting several characters, or
                // text already at 1000 characters, never opens the picker.
                if (count == 1 && s.length() < 1000) {
                    // Both the ASCII at sign and the full-width ＠ trigger the member picker.
                    if (s.charAt(start) == '@' || s.charAt(start) == '＠') {
                        flag_at_from_input = true;
                        goAt();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped during binding so each programmatic setText does not recompute the
                // button.
                if (isBindEnd) {
                    changePublishButtonStatus();
                }
                // The counter updates on every change, binding included.
                setContentCount(s.length());
            }
        });
        // TextView applies input filters to setText too, so bound content longer than 1000
        // characters is cut to 1000.
        mRecordContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COUNT)});

        // The model calls back here after its data changes, and each callback redraws only its own
        // part of the screen.
        workRecordEditViewModel.setListener(new WorkRecordEditViewModel.DataChange() {
            @Override
            public void onCustomerChange(CustomerV3 customer) {
                bindCustomer(customer);
            }

            @Override
            public void onTodoChange(Todo todo) {
                if (todo != null) {
                    inflateTodoView(todo.workContent, todo.planTime);
                }
            }

            @Override
            public void onStatusChange(String status) {
                // A status with no label resets the field to the placeholder text.
                String objLabel = Utils.getStatusLabel(status);
                if (!TextUtils.isEmpty(objLabel)) {
                    setStatus(objLabel);
                } else {
                    resetStatus();
                }
            }

            @Override
            public void onPictureChange() {
                inflateGridView();
                changePublishButtonStatus();
                // Image edits count as changes only when editing an existing record.
                if (workRecordEditViewModel.isExisting()) {
                    imageChanged = true;
                }
            }
        });

        // The extend button and the first-use hint start hidden. dispatchTouchEvent also hides the
        // hint on any touch.
        workRecordAddExtend.setVisibility(View.GONE);
        firstUseView.setVisibility(View.GONE);
        // The start and duration row is shown only when the model does not disable the visit end.
        if (!workRecordEditViewModel.isVisitEndDisabled()) {
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }

        // Sends the record's current type and prices, plus which of them are disabled, to the
        // extend screen. The chosen values come back under CHOOSE_EXTEND_CODE.
        workRecordAddExtend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(WorkRecordAddActivity.this, "click-records-button-more");
                Intent intent = new Intent();
                intent.setClass(WorkRecordAddActivity.this, WorkRecordExtendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("workRecordType", workRecordEditViewModel.getWorkRecord().workRecordType);
                bundle.putDouble("dealPrice", workRecordEditViewModel.getWorkRecord().dealPrice);
                bundle.putDouble("offerPrice", workRecordEditViewModel.getWorkRecord().offerPrice);
                bundle.putDouble("receivePrice", workRecordEditViewModel.getWorkRecord().receivePrice);
                bundle.putBoolean("disableRecordType", workRecordEditViewModel.isWorkRecordTypeDisabled());
                bundle.putBoolean("disableDealPrice", workRecordEditViewModel.isDealPriceDisabled());
                bundle.putBoolean("disableOfferPrice", workRecordEditViewModel.isOfferPriceDisabled());
                bundle.putBoolean("disableReceivePrice", workRecordEditViewModel.isReceivePriceDisabled());
                bundle.putString("workTypeCaption", workRecordEditViewModel.getWorkRecordTypeLabel());
                intent.putExtras(bundle);
                startActivityForResult(intent, CHOOSE_EXTEND_CODE);
            }
        });
        durationTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(WorkRecordAddActivity.this, "click-records-duration-time");
                // The dialog returns seconds, and the end becomes contactTime plus that many
                // milliseconds. For example, 5400 s gives an end 5,400,000 ms later, shown as
                // 1小时30分.
                new DurationTimeDialog.Builder(WorkRecordAddActivity.this).setSelectListener(new SelectListener() {
                    @Override
                    public void onSelect(long seconds, String caption) {
                        // setTime writes the same value to this tag again, computed as visitEnd
                        // minus contactTime.
                        durationTimeEdit.setTag(seconds * 1000l);
                        setTime(workRecordEditViewModel.getWorkRecord().contactTime, workRecordEditViewModel.getWorkRecord().contactTime + seconds * 1000l);
                    }
                }).create().show();
            }
        });
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(WorkRecordAddActivity.this, "click-records-start-time");
                // The tag is the Long that setTime stores. bindRecord calls setTime before the
                // user can tap, so the tag is present.
                showDatePicker((Long) startTimeEdit.getTag());
            }
        });
    }

    /**
     * The guard flag is set before the dialog exists and cleared only by its dismiss listener.
     */
    private void showDatePicker(long date) {
        if (!isShowDataPicker) {
            isShowDataPicker = true;
            Date curDate;
            // A stored time of 0 opens the picker at the next full hour.
            if (date != 0) {
                curDate = new Date(date);
            } else {
                curDate = new Date();
                curDate.setMinutes(0);
                curDate.setSeconds(0);
                // Date is lenient, so 23:40 becomes 00:00 on the next day when the hour is set to
                // 24. 14:25 becomes 15:00.
                curDate.setHours(curDate.getHours() + 1);
            }
            // Date.getYear returns the year minus 1900 and getMonth is zero-based. These values
            // are handed to WheelDialog as they are.
            new WheelDialog.Builder(this).setCurYear(curDate.getYear()).setCurMonth(curDate.getMonth())
                    .setCurDay(curDate.getDate()).setCurHour(curDate.getHours()).setCurMin(curDate.getMinutes()).
                    setNegativeButton(getString(R.string.cancel)).setPositiveButton(getString(R.string.ok)).setWheelDateBackListener(new WheelDialog.WheelDateBackListener() {
                @Override
                public void backDataTime(int year, int month, int day, int hour, int min) {
                    // Calendar.set takes a zero-based month, so the month from this callback is
                    // treated as 1-based and reduced by one.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, day, hour, min, 0);
                    long time = calendar.getTimeInMillis();
                    // Keeps the current duration. For example, a duration tag of 3,600,000 and a
                    // chosen 09:00 give an end of 10:00.
                    setTime(time, time + (Long) durationTimeEdit.getTag());
                }
            }).create(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface Dialog) {
                    isShowDataPicker = false;
                }
            }).show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the record saved in onSaveInstanceState, then rebinds the views from it when it
        // is present.
        workRecordEditViewModel.setWorkRecord((WorkRecordV3) savedInstanceState.getSerializable("temp_record"));
        if (workRecordEditViewModel.getWorkRecord() != null) {
            bindData();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the encoded content into the record before serializing it, so mentions survive as
        // {@name,id} tokens.
        workRecordEditViewModel.applyContent(getContent());
        outState.putSerializable("temp_record", workRecordEditViewModel.getWorkRecord());
        super.onSaveInstanceState(outState);
    }

    View mTodoView;
    View mGridView;
    View mPioView;

    /**
     * A ViewStub removes itself from the hierarchy once inflated, so mTodoView keeps the inflated
     * view and later calls reuse it.
     */
    private void inflateTodoView(String workContent, long date) {
        if (mTodoView == null) {
            // The stub lookup works only on the first call, because afterwards the stub is gone.
            mTodoView = ((ViewStub) findViewById(R.id.todo_stub_view)).inflate();
        }
        TextView todoTitle = (TextView) mTodoView.findViewById(R.id.todo_title);
        TextView todoDate = (TextView) mTodoView.findViewById(R.id.todo_date);
        todoTitle.setText(workContent);
        String dateStr = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            // A plan time of 0 or less leaves dateStr empty, which hides the date line.
            if (date > 0) {
                dateStr = format.format(new Date(date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(dateStr)) {
            todoDate.setVisibility(View.GONE);
        } else {
            todoDate.setVisibility(View.VISIBLE);
            todoDate.setText(dateStr);
        }
        // Listeners are set again on each call, replacing the previous ones.
        mTodoView.findViewById(R.id.delete_todo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todoChanged = true;
                workRecordEditViewModel.clearTodo();
                mTodoView.setVisibility(View.GONE);
            }
        });
        mTodoView.findViewById(R.id.left_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTodo();
            }
        });
        mTodoView.setVisibility(View.VISIBLE);

        if (workRecordEditViewModel.getTodo().workContent.length() > 1000) {
            return;
        }
    }

    /**
     * Shows the image attachments from the model in a grid, or hides the grid when there are none.
     */
    private void inflateGridView() {

        final ArrayList<AttachmentV3> list = workRecordEditViewModel.getImageAttachments();
        // An empty list hides an inflated grid. Before the first image, nothing is inflated.
        if (list.size() <= 0) {
            if (mGridView != null) {
                mGridView.setVisibility(View.GONE);
            }
            return;
        }
        if (mGridView == null) {
            mGridView = ((ViewStub) findViewById(R.id.grid_stub_view)).inflate();
        }
        gridView = (GridView) mGridView.findViewById(R.id.gv_photo);

        // A new adapter is built on each call around the model's current image list.
        adapter = new GridViewImageAdapter(this, list);
        gridView.setAdapter(adapter);
        refreshSmallImgs(list.size());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                Intent intent = new Intent(WorkRecordAddActivity.this, ViewPagerActivity.class);
                // The preview may delete photos. They come back as DeletedPhotos under
                // PREVIEW_SELECTED_PHOTOS.
                intent.putExtra("images", list);
                intent.putExtra("imageIndex", position);
                intent.putExtra("isDeletable", true);
                startActivityForResult(intent, PREVIEW_SELECTED_PHOTOS);
                overridePendingTransition(R.anim.popup_enter_anim, 0);
            }
        });
        mGridView.setVisibility(View.VISIBLE);
    }

    /**
     * 根据选择图片的数量重置图片宽度
     */
    private void refreshSmallImgs(int size) {
        // One row, one column per image, each 90 dp wide. Three images give a grid three times
        // dip2px(90) wide with 3 columns.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(this, 90.0f) * size,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(layoutParams);
        gridView.setNumColumns(size);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null or empty address does nothing. Otherwise the coordinates and address are written into
     * the record here, so callers need not store them.
     */
    private void inflatePioView(double latitude, double longitude, String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        if (mPioView == null) {
            mPioView = ((ViewStub) findViewById(R.id.position_stub_view)).inflate();
        }
        workRecordEditViewModel.getWorkRecord().latitude = latitude;
        workRecordEditViewModel.getWorkRecord().longitude = longitude;
        workRecordEditViewModel.getWorkRecord().address = address;
        TextView pio = (TextView) mPioView.findViewById(R.id.record_position);
        // 只显示 ^^ 之前的地址部分
        if (address.contains("^^")) {
            // split takes a regular expression, so the carets are escaped. "A^^B" shows A.
            pio.setText(address.split("\\^\\^")[0]);
        } else {
            pio.setText(address);
        }
        pio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location of an existing record cannot be changed, so a tap only shows a
                // toast.
                if (!workRecordEditViewModel.isExisting()) {
                    SelectPio();
                } else {
                    Utils.showToast(WorkRecordAddActivity.this, "编辑工作记录时，不能修改地理位置哦");
                }
            }
        });

        ImageView deleteBtn = (ImageView) mPioView.findViewById(R.id.position_delete_btn);
        // The delete button is hidden while editing, matching the lock above.
        if (workRecordEditViewModel.isExisting()) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!workRecordEditViewModel.isExisting()) {
                    mPioView.setVisibility(View.GONE);
                    // Resetting to 0, 0 and "" makes setPosition and checkAllFieldsValueEmpty
                    // treat the record as having no location.
                    workRecordEditViewModel.getWorkRecord().latitude = 0;
                    workRecordEditViewModel.getWorkRecord().longitude = 0;
                    workRecordEditViewModel.getWorkRecord().address = "";
                }
            }
        });
        mPioView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows one clip row. playTime is both the shown length and the progress bar maximum.
     */
    private void inflateAudioView(long playTime) {
        // 添加录音view
        if (mAudioView == null) {
            mAudioView = ((ViewStub) findViewById(R.id.audio_stub_view)).inflate();
        }
        mAudioDuration = (TextView) mAudioView.findViewById(R.id.record_audio_duration);
        // A playTime of 12 is shown as 12".
        mAudioDuration.setText(playTime + "\"");
        mAudioProgress = (ProgressBar) mAudioView.findViewById(R.id.record_audio_progressbar);
        mAudioPlay = (ImageView) mAudioView.findViewById(R.id.record_audio_ico);
        mAudioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
        // Looked up on the whole activity, which works because the stub's content now sits in the
        // activity's hierarchy.
        findViewById(R.id.record_audio_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomView.deleteAudio();
                mAudioView.setVisibility(View.GONE);
                hideBottom();
                if (workRecordEditViewModel.isExisting()) {
                    voiceChanged = true;
                }
            }
        });
        // Progress updates from MyHandler move inside 0 to playTime.
        mAudioProgress.setMax((int) playTime);
        mAudioPlay.setImageResource(R.drawable.play_audio);
        mAudioView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the member picker. Its result is inserted into the text under SELECT_MEMBER.
     */
    private void goAt() {
        //点击时访问量增加
        MobclickAgent.onEvent(this, "Click_@_addrecord");
        Intent intent = new Intent(this, SelectMemberActivity.class);
        startActivityForResult(intent, SelectMemberActivity.SELECT_MEMBER);
        // The mention flag is set when the picker opens, whatever it returns.
        if (workRecordEditViewModel.isExisting()) {
            atUserChanged = true;
        }
    }

    private void SelectPio() {
        Intent intent = new Intent(WorkRecordAddActivity.this, LocationPoiActivity.class);
        startActivityForResult(intent, LOCATION_POI_REQUEST_CODE);
    }

    private void goTodo() {
        Intent intent = new Intent();
        if (workRecordEditViewModel.getTodo() != null) {
            intent.setClass(WorkRecordAddActivity.this, TodoEditActivity.class);
            intent.putExtra("todo_data", Utils.toJson(workRecordEditViewModel.getTodo()));
        } else {
            intent.setClass(WorkRecordAddActivity.this, TodoNewActivity.class);
        }
        intent.putExtra("from_record", true);
        intent.putExtra("WorkRecordId", workRecordEditViewModel.getWorkRecord().id);
        intent.putExtra("customer", workRecordEditViewModel.getWorkRecord().customer);
        startActivityForResult(intent, TODO_REQUEST_CODE);
        if (workRecordEditViewModel.isExisting()) {
            todoChanged = true;
        }
    }

    /**
     * 注册事件
     */
    private void initial() {
        // Registers for onEventMainThread. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // initFromBundle may throw. Its message is shown, and the screen finishes.
        Bundle bundle = getIntent().getExtras();
        try {
            workRecordEditViewModel.initFromBundle(bundle);
            if (workRecordEditViewModel.isExisting()) {
                mHeaderTitle.setText(getString(R.string.edit_record));
            }
            mRecordContent.setText(workRecordEditViewModel.getContent());
        } catch (Exception exception) {
            alert(exception.getMessage());
            finish();
        }
        // The arrow shows only while the customer field is clickable. bindCustomer locks it when
        // editing a record that already has a customer.
        setCustomerRightIconVisible(mRecordAddCustomer.isClickable());
        if (workRecordEditViewModel.getTodo() != null) {
            inflateTodoView(workRecordEditViewModel.getTodo().workContent, workRecordEditViewModel.getTodo().planTime);
        }
    }

    private void setCustomerRightIconVisible(boolean visible) {
        if (visible) {
            Drawable rightArrow = getResources().getDrawable(R.drawable.cm_arrow_right);
            if (rightArrow != null) {
                rightArrow.setBounds(0, 0, rightArrow.getIntrinsicWidth(), rightArrow.getIntrinsicHeight());
                mRecordAddCustomer.setCompoundDrawables(null, null, rightArrow, null);
            }
        } else {
            mRecordAddCustomer.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 工作记录内容绑定
     */
    private void bindData() {
        // After the record is bound, binding is marked complete and the publish button is set
        // once.
        bindRecord();
        isBindEnd = true;
        changePublishButtonStatus();
    }

    /**
     * Fills every part of the screen from the model's record. It does nothing when there is no
     * record.
     */
    private void bindRecord() {
        if (workRecordEditViewModel.getWorkRecord() != null) {

            // Reset here so a rebind from onRestoreInstanceState also suppresses text-watcher
            // updates until bindData ends.
            isBindEnd = false;

            // 图片
            setAttachment();

            // 文本
            setContent();

            // 定位
            setPosition();

            // 声音
            setAudio();


            if (workRecordEditViewModel.isExisting()) {
                // An existing record without a visit end gets one exactly one hour after its
                // contact time.
                if (workRecordEditViewModel.getWorkRecord().visitEnd == 0) {
                    workRecordEditViewModel.getWorkRecord().visitEnd = workRecordEditViewModel.getWorkRecord().contactTime + 60 * 60 * 1000;
                }
                setTime(workRecordEditViewModel.getWorkRecord().contactTime, workRecordEditViewModel.getWorkRecord().visitEnd);
            } else {
                // Truncates now to the whole minute, so 10:37:42 becomes 10:37:00. With the visit
                // end enabled, the start moves an hour back, giving 09:37 to 10:37. Without it,
                // the times are 10:37 to 11:37.
                long contactTime = System.currentTimeMillis() / 60000 * 60 * 1000;
                if (!workRecordEditViewModel.isVisitEndDisabled()) {
                    contactTime -= 60 * 60 * 1000;
                }
                setTime(contactTime, contactTime + 60 * 60 * 1000);
                startTimeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDatePicker((Long) startTimeEdit.getTag());
                    }
                });
            }
            if (workRecordEditViewModel.isExisting()) {
                // Extend tags are filled only for an existing record. A new record gets them after
                // the extend screen returns.
                setTag();
            }
        }
    }

    private void setTag() {
        RecordExtendUtils.fillTags(typeList, workRecordEditViewModel.getWorkRecord());
    }

    /**
     * Writes contactTime and visitEnd into the record and shows the start as MM-dd HH:mm and the
     * duration in days, hours and minutes.
     */
    private void setTime(long contactTime, long visitEnd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(contactTime);
        String timeStr = dateFormat.format(c.getTime());
        startTimeEdit.setText(timeStr);
        startTimeEdit.setTag(contactTime);
        // Splits the difference into whole units, dropping seconds. 93,780,000 ms gives 1 day, 2
        // hours, 3 minutes, shown as 1天2小时3分.
        long time = visitEnd - contactTime;
        long day = time / (1000 * 60 * 60 * 24);
        long hour = time / (1000 * 60 * 60) - 24 * day;
        long min = time / (1000 * 60) - 24 * day * 60 - 60 * hour;
        String durationTime = "";
        if (day > 0) {
            durationTime += (day + "天");
        }
        if (hour > 0) {
            durationTime += (hour + "小时");
        }
        if (min > 0) {
            durationTime += (min + "分");
        }

        // A duration under one minute shows 0分钟 instead of an empty string.
        if (hour == 0 & day == 0) {
            if (min == 0) {
                durationTime = "0分钟";
            }
        }
        // The duration in ms, kept as a Long tag for the duration and date-picker callbacks.
        durationTimeEdit.setTag(time);
        durationTimeEdit.setText(durationTime);
        // Besides the visit-end default in bindRecord, this is the only place here that writes the
        // record's times.
        workRecordEditViewModel.getWorkRecord().contactTime = contactTime;
        workRecordEditViewModel.getWorkRecord().visitEnd = visitEnd;
    }

    /**
     * 设置定位信息
     */
    private void setPosition() {
        if (!TextUtils.isEmpty(workRecordEditViewModel.getWorkRecord().address)) {
            inflatePioView(workRecordEditViewModel.getWorkRecord().latitude, workRecordEditViewModel.getWorkRecord().longitude, workRecordEditViewModel.getWorkRecord().address);
        }
    }

    /**
     * 设置图片
     */
    private void setAttachment() {
        // Replaces the model's attachment list with the record's array, then redraws the grid.
        if (workRecordEditViewModel.getWorkRecord() != null && workRecordEditViewModel.getWorkRecord().getAttachmentArray() != null) {
            workRecordEditViewModel.getAttachments().clear();
            Collections.addAll(workRecordEditViewModel.getAttachments(), workRecordEditViewModel.getWorkRecord().getAttachmentArray());
            inflateGridView();
        }
    }

    /**
     * 设置文本内容
     */
    private void setContent() {
        if (workRecordEditViewModel.getWorkRecord() != null) {
            if (!TextUtils.isEmpty(workRecordEditViewModel.getWorkRecord().content)) {
                // 解析@用户名
                SpannableString ss = Utils.getAtSpannable(this, workRecordEditViewModel.getWorkRecord().content, "");
                mRecordContent.setText(ss);
                mRecordContent.setSelection(mRecordContent.getText().length());
                atUsers.clear();
                // atUsers is rebuilt from the raw content so getContent can encode the same
                // mentions again.
                atUsers.addAll(Utils.parseAtUsers(workRecordEditViewModel.getWorkRecord().content));
            }
        }
    }

    /**
     * 设置语音
     */
    private void setAudio() {
        if (workRecordEditViewModel.getWorkRecord() != null) {
            if (workRecordEditViewModel.getAudioAttachment() != null) {
                long playTime = 0;
                // The playtime comes from the attachment's JSON extend. A missing or unparsable
                // extend leaves it at 0.
                if (!TextUtils.isEmpty(workRecordEditViewModel.getAudioAttachment().extend)) {
                    AttachmentExtend extend = Utils.fromJson(workRecordEditViewModel.getAudioAttachment().extend, AttachmentExtend.class);
                    if (extend != null) {
                        playTime = extend.playtime;
                    }
                }
                mAddAudioBtn.setImageResource(R.drawable.add_voice_focus);
                inflateAudioView(playTime);
                // The bottom view receives the attachment's fileDir together with the playtime.
                mBottomView.setAudioFileName(workRecordEditViewModel.getAudioAttachment().fileDir, playTime);
            }
        }
    }

    /**
     * 设置文本内容字数
     */
    private void setContentCount(int count) {
        // 12 characters show as 12/1000.
        mContentCount.setText(String.valueOf(count) + "/" + MAX_COUNT);
    }

    /**
     * Any FINISHED signal from a RecordSaveViewModel closes the screen. Signals from other sources
     * are ignored.
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void loadComplete(UISignal signal) {
        if (signal.getSource() instanceof RecordSaveViewModel) {
            finish();
        }
    }

    /**
     * Only Event objects from a RecordSaveViewModel are handled. For type 400 named Update, the
     * category is shown, and the screen closes only for the not-exist source. Any other type
     * closes the screen at once.
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void loadFailed(UISignal signal) {
        if (signal.getSource() instanceof RecordSaveViewModel) {
            if (signal.getObject() instanceof Event) {
                Event event = (Event) signal.getObject();
                String name = event.getName();
                // Other type-400 events change nothing, and the screen stays open.
                if (event.getType() == 400) {
                    if (name.equalsIgnoreCase("Update")) {
                        alert(event.getCategory());
                        if ("app.customer.object.notexist".equalsIgnoreCase(event.getSource())) {
                            finish();
                        }
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * 处理各个view的点击事件
     */
    protected void onViewClicked(View view) {
        // One handler for every click wired by the view injector, told apart by view id.
        switch (view.getId()) {
            case R.id.common_edit_left_btn:
                backKeyClick();
                break;
            case R.id.common_edit_right_btn:
                save();
                break;
            case R.id.workrecord_add_customer:
                checkCustomer();
                break;
            case R.id.workrecord_add_status:
                selectStatus();
                break;
            case R.id.workrecord_add_pic:
                showSelectPhoto();
                break;
            case R.id.workrecord_add_location:
                // Same lock as on the location row: editing cannot change the location.
                if (workRecordEditViewModel.isExisting()) {
                    Utils.showToast(this, "编辑工作记录时，不能修改地理位置哦");
                } else {
                    SelectPio();
                }
                break;
            case R.id.workrecord_add_voice:
                MobclickAgent.onEvent(this, "add-record-voice-input");
                showAudioView();
                break;
            case R.id.workrecord_add_todo:
                goTodo();
                break;
            case R.id.workrecord_add_at:
                // The toolbar button inserts a mention without removing a typed @.
                flag_at_from_input = false;
                goAt();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is dismissed before either picker launches. Both pickers are blocked when the
     * image limit is reached.
     */
    private void showSelectPhoto() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selectphoto_dialog);

        final Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL);

        TextView pictureBt = (TextView) dialog.findViewById(R.id.cus_photo_picture_btn);
        pictureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // checkPictureCount returns true when blocked, so the picker opens only below the
                // limit.
                if (!checkPictureCount()) Utils.choosePicture(WorkRecordAddActivity.this, CHOOSE_PICTURES);
            }
        });

        TextView cameraBt = (TextView) dialog.findViewById(R.id.cus_photo_camera_btn);
        cameraBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (!checkPictureCount()) Utils.takePicture(WorkRecordAddActivity.this, CHOOSE_PICTURES_CAMERA);
            }
        });

        TextView cancelBt = (TextView) dialog.findViewById(R.id.cus_photo_default_btn);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setViewListener() {

        // Callbacks from the bottom recording panel. Stop-play and record events need no action
        // here.
        mBottomView.addListener(new AudioView.Listener() {
            @Override
            public void onDelete() {
                deleteAudio();
            }

            @Override
            public void onPlay() {
                playAudio();
            }

            @Override
            public void onStopPlay() {

            }

            @Override
            public void onRecord() {

            }

            @Override
            public void onRecordSuccess(String filename, long playtime) {
                // 录音成功
                workRecordEditViewModel.addAudioAttachment(filename, playtime);
                inflateAudioView(playtime);
                changePublishButtonStatus();
                setAudio();
                Log.d("tester ", "record file name : " + filename);
            }
        });
    }


    /**
     * Toggles between the audio panel and the keyboard. Opening or closing the panel always counts
     * as a voice change when editing.
     */
    private void showAudioView() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A hidden panel is shown, and the keyboard is hidden.
        if (mBottomView.getVisibility() == View.GONE) {
            showBottom();
            imm.hideSoftInputFromWindow(mRecordContent.getWindowToken(), 0);
        } else {
            // Otherwise the keyboard toggle is requested now and the panel is hidden 100 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideBottom();
                }
            }, 100);

            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (workRecordEditViewModel.isExisting()) {
            voiceChanged = true;
        }
    }

    /**
     * While playing, stops. Otherwise it stops any other playback and starts this clip with a
     * fresh token.
     */
    private void playAudio() {
        if (isPlay) {
            AudioPlayTool.getInstance(this).stop();
        } else {
            AudioPlayTool.getInstance(this).stop();
            AttachmentV3 audioAttachment = workRecordEditViewModel.getAudioAttachment();
            String filepath = "";
            String filename = "";
            if (audioAttachment != null) {
                // A local path is preferred, and fileDir is used when none is set. Playback starts
                // only when both path and name are non-empty.
                filepath = !TextUtils.isEmpty(audioAttachment.localPath) ? audioAttachment.localPath :
                        audioAttachment.fileDir;
                filename = audioAttachment.fileName;
            }
            if (!TextUtils.isEmpty(filepath) && !TextUtils.isEmpty(filename)) {
                AudioPlayTool.getInstance(this).stop();
                // The handler is set before play, so the first messages from the player reach
                // MyHandler.
                CMSpeexPlayer.getInstance().setHandler(handler);
                playerMessageId = System.currentTimeMillis();
                AudioPlayTool.getInstance(this).seekTo(playerMessageId);
                AudioPlayTool.getInstance(this).play(filepath, filename);
                mBottomView.setPlayStatus(1);
            }
        }
    }

    /**
     * Removes the clip from the screen and the model, then recomputes the button.
     */
    private void deleteAudio() {
        // The file removed is the recorder's current file name, not the attachment's path.
        String filename = CMSpeexRecorder.getInstance().getFileName();
        Log.d("tester ", "record file name : " + filename);
        if (!TextUtils.isEmpty(filename))
            Utils.deleteFile(filename);
        if (mAudioView != null) {
            mAudioView.setVisibility(View.GONE);
        }
        MobclickAgent.onEvent(this, "record-delete-voice");
        mAddAudioBtn.setImageResource(R.drawable.add_voice_default);
        // Removes the audio attachment from the model, so the clip is not saved.
        workRecordEditViewModel.removeAudioAttachments();
        hideBottom();
        changePublishButtonStatus();
    }

    GridView gridView;

    /**
     * 显示工作状态
     */
    private void showCustomerStatus() {
        // noBlankView is shown when isStatusRequired returns false. save then refuses an empty
        // status for a record with a customer.
        statusView.setVisibility(View.VISIBLE);
        if (!workRecordEditViewModel.isStatusRequired()) {
            noBlankView.setVisibility(View.VISIBLE);
        } else {
            noBlankView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 隐藏工作状态
     */
    private void hideCustomerStatus() {
        statusView.setVisibility(View.GONE);
    }

    private void showBottom() {
        mBottomView.setVisibility(View.VISIBLE);
    }

    private void hideBottom() {
        mBottomView.setVisibility(View.GONE);
    }

    /**
     * 检查是否添加了客户
     */
    private void checkCustomer() {
        if (!BaseSaveModel.isNewId(workRecordEditViewModel.getWorkRecord().customer)) {
            selectCustomer();
        } else {
            selectCustomer();
        }
        // Set when the picker opens, whatever it returns.
        if (workRecordEditViewModel.isExisting()) {
            customerChanged = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press acts. A held key does not repeat the action.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mBottomView.getVisibility() == View.VISIBLE) {
                hideBottom();
            } else {
                backKeyClick();
            }
        }
        return false;
    }

    /**
     * The keyboard is hidden 100 ms later. The prompt or finish happens now.
     */
    private void backKeyClick() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSoftInputHidden();
            }
        }, 100);
        // An existing record prompts only when a changed flag or the text differs.
        if (workRecordEditViewModel.isExisting()) {
            if (checkFieldsValueChanged()) {
                showSaveDialog();
            } else {
                finish();
            }
        } else {
            // A new record prompts when any field checked by checkAllFieldsValueEmpty has a value.
            if (!checkAllFieldsValueEmpty()) {
                showSaveDialog();
            } else {
                finish();
            }
        }
    }

    /**
     * 询问是否保存
     */
    private void showSaveDialog() {
        // The dialog appears 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The positive button keeps the screen open. Only the negative button closes it
                // without saving.
                new MaterialDialog(WorkRecordAddActivity.this).setTitle(R.string.friendly_warning).setMessage(R.string.save_dialog_msg).setPositiveButton(R.string.nogiveup).setNegativeButton(R.string.giveup)
                        .setButtonCallback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
        }, 100);
    }

    /**
     * 检查是否值改动
     */
    private boolean checkFieldsValueChanged() {
        //内容是否编辑
        contentChanged = !mRecordContent.getText().toString().equals(oldContent);
        // mAttachmentChanged is included alongside the flags set elsewhere.
        return contentChanged || mAttachmentChanged || imageChanged || todoChanged || customerChanged
                || voiceChanged || atUserChanged || statusChanged;
    }

    private void hideInput(EditText editText) {
        // 隐藏软键盘
        InputMethodManager inputMethod = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
        // A zero flag hides the keyboard unconditionally.
        inputMethod.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void hideInputMethodWindow() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideInput(mRecordContent);
            }
        }, 100);
    }

    /**
     * 检查是否所有值都为空
     */
    private boolean checkAllFieldsValueEmpty() {
        List<AttachmentV3> attachments = workRecordEditViewModel.getAttachments();
        return TextUtils.isEmpty(getContent()) && (attachments == null || attachments.size() <= 0)
                && BaseSaveModel.isNewId(workRecordEditViewModel.getWorkRecord().customer)
                && TextUtils.isEmpty(workRecordEditViewModel.getWorkRecord().address) && workRecordEditViewModel.getTodo() == null;
    }

    /**
     * Publish is enabled exactly when at least one checked field has a value.
     */
    private void changePublishButtonStatus() {
        mSaveBtn.setTextColor(ThemeManager.getInstance().getTitleBarButtonTextColors());
        if (checkAllFieldsValueEmpty()) {
            mSaveBtn.setEnabled(false);
        } else {
            mSaveBtn.setEnabled(true);
        }
    }

    private void save() {
        // The keyboard is hidden 100 ms later, whatever path save takes.
        hideInputMethodWindow();

        //正在录音
        if (CMSpeexRecorder.getInstance().isRecording()) {
            // A recording in progress blocks saving.
            alert(getString(R.string.recording_need_to_stop_msg));
            return;
        } else {

            // Checked only with a customer selected and isStatusRequired returning false.
            if (workRecordEditViewModel.getCustomer() != null && !workRecordEditViewModel.isStatusRequired()) {
                String status = workRecordEditViewModel.getWorkRecord().status;
                // The literal string "null" counts as an empty status.
                if (TextUtils.isEmpty(status) || "null".equalsIgnoreCase(status)) {
                    alert("抱歉,管理员设置了必填项,补录信息后才能保存呦!");
                    return;
                }
            }

            // The text is encoded with mention tokens before the emptiness check.
            String text = getContent();
            List<AttachmentV3> attachments = workRecordEditViewModel.getAttachments();
            if (TextUtils.isEmpty(text)) {
                if (TextUtils.isEmpty(workRecordEditViewModel.getWorkRecord().address) && ((attachments == null || attachments.size() <= 0))
                        && workRecordEditViewModel.getTodo() == null) {
                    alert(getString(R.string.record_content_empty));
                    return;
                } else {
                    text = getString(R.string.record_default_text);
                }
            }

            // 编辑时，做统计
            if (workRecordEditViewModel.isExisting()) {
                // One analytics event per changed part, sent only when editing.
                if (contentChanged) {
                    MobclickAgent.onEvent(this, "supplementary-content");
                }

                if (imageChanged) {
                    MobclickAgent.onEvent(this, "supplementary-picture");
                }

                if (voiceChanged) {
                    MobclickAgent.onEvent(this, "supplementary-voice");
                }

                if (todoChanged) {
                    MobclickAgent.onEvent(this, "supplementary-todo");
                }

                if (atUserChanged) {
                    MobclickAgent.onEvent(this, "supplementary-person");
                }
                if (customerChanged) {
                    MobclickAgent.onEvent(this, "supplementary-customer-name");
                }
                if (statusChanged) {
                    MobclickAgent.onEvent(this, "supplementary-progress-type");
                }
            }

            // The result arrives later as a FINISHED or FAILED signal.
            workRecordEditViewModel.save(text);
        }
    }

    public String getContent() {
        String content = mRecordContent.getText().toString();

        // Each entry replaces only the first remaining match. Two Ann entries therefore encode two
        // successive @Ann occurrences.
        for (int i = 0; i < atUsers.size(); i++) {
            String at_user_name = Utils.escapeAtName(atUsers.get(i).name);
            // The temporary {@!&*% prefix means an encoded name no longer contains "@name". A
            // later entry with the same name then matches the next occurrence rather than this
            // one.
            content = content.replaceFirst("@" + at_user_name, "{@!&*%" + at_user_name + "," + atUsers.get(i).id + "}");
        }

        // Turns the markers into the final {@ form and trims surrounding whitespace.
        content = content.replace("{@!&*%", "{@").trim();
        return content;
    }

    /**
     * Called on the main thread for events posted to the default EventBus.
     */
    public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
        if (event.getTypeName().equals(BaseSaveModel.OperationType.CUSTOMER.getTypeName()) && event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY) {
            event.getId();
        }

        // Only record events update this screen's record.
        if (event.getTypeName().equals(BaseSaveModel.OperationType.RECORD.getTypeName())) {
            final long id = event.getId();
            WorkRecordV3 workRecord = Utils.getDataManager().findWorkRecord(id);
            boolean isSelfChanged = false;
            // The stored record matches when its server id or its local id equals this screen's
            // record id.
            if (workRecord != null && (workRecord.id == workRecordEditViewModel.getWorkRecord().id || workRecord.localId == workRecordEditViewModel.getWorkRecord().id)) {
                isSelfChanged = true;
            }
            if (isSelfChanged && (event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY || event.getChangedType() == BaseSaveModel.DataChangedType.ADD)) {
                // Copies the stored id after an add or modify of this same record.
                if (workRecord != null) workRecordEditViewModel.getWorkRecord().id = workRecord.id;
            }
        }
    }


    /**
     * 选择客户
     */
    private void selectCustomer() {
        //点击时访问量增加
        MobclickAgent.onEvent(this, "record-add-relcustomer");
        // The result returns under SelectCustomerActivity.SELECT_CUSTOMER.
        startForresultActivity(SelectCustomerActivity.SELECT_CUSTOMER, SelectCustomerActivity.class, null);
    }

    private void selectStatus() {
        // A status can be chosen only after a customer is selected.
        if (BaseSaveModel.isNewId(workRecordEditViewModel.getWorkRecord().customer)) {
            alert(getString(R.string.select_record_status_error));
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("type", "statusEnum");

        // The list hides its empty choice when a status is already set or when isStatusRequired
        // returns false.
        if (workRecordEditViewModel.isStatusSet() || !workRecordEditViewModel.isStatusRequired()) {
            bundle.putBoolean("hideNoData", true);
        }

        // The chosen value returns under EnumList.ENUM_REQUEST_CODE.
        startForresultActivity(EnumList.ENUM_REQUEST_CODE, SelectEnumActivity.class, bundle);
        if (workRecordEditViewModel.isExisting()) {
            statusChanged = true;
        }
    }

    private void postDelayShowBottom() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showBottom();
            }
        }, 500);
    }

    /**
     * 判断图片张数
     */
    private boolean checkPictureCount() {
        // With 9 or more images attached, it alerts and returns true, meaning no new picture may
        // be added.
        int size = workRecordEditViewModel.countImageAttachments();
        if (size >= MAX_IMAGES_COUNT) {
            alert(getString(R.string.select_picture_error_msg));
            return true;
        }
        return false;
    }

    /**
     * Resolves a content Uri to a file path through the media DATA column. It returns null when
     * the query fails or yields nothing.
     */
    private String getLocalPathFromUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String localPath = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                // On an empty cursor, getString throws. The catch leaves localPath null, and the
                // finally block still closes the cursor.
                cursor.moveToFirst();
                localPath = cursor.getString(cursor.getColumnIndex(proj[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return localPath;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely, and super is called only for
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TODO_REQUEST_CODE:
                    // 选择待办事项后返回
                    String json = data.getStringExtra("todo_data");
                    if (!TextUtils.isEmpty(json)) {
                        Todo todo = Utils.fromJson(json, Todo.class);
                        workRecordEditViewModel.setTodo(todo);
                    }
                    break;
                case SelectCustomerActivity.SELECT_CUSTOMER:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Bundle.getLong returns 0 when the customer key is absent.
                        long customerId = bundle.getLong("customer");
                        workRecordEditViewModel.selectCustomer(customerId);
                    }
                    break;
                case CHOOSE_PICTURES:
                    // A path that cannot be resolved shows a toast and adds nothing.
                    final String pic_path = getLocalPathFromUri(data.getData());
                    if (TextUtils.isEmpty(pic_path)) {
                        Utils.showToast(this, "获取图片失败！");
                    } else {
                        // The picked image is saved through Utils.saveImage, and the returned path
                        // is attached.
                        String savedPath = Utils.saveImage(pic_path);
                        workRecordEditViewModel.addImageAttachment(savedPath);
                    }
                    break;
                case CHOOSE_PICTURES_CAMERA:
                    // The camera returns no path. The file name is read back from the application
                    // store under tempPictureNameKey.
                    mFilePath = Application.getInstance().getStringValue("tempPictureNameKey");
                    workRecordEditViewModel.addImageAttachment(mFilePath);
                    break;
                case PREVIEW_SELECTED_PHOTOS:
                    //筛选查看选择的图片
                    ArrayList<AttachmentV3> deletePhotos = (ArrayList<AttachmentV3>) data.getSerializableExtra("DeletedPhotos");
                    // Removes from the model the photos that the preview reports as deleted.
                    workRecordEditViewModel.removeAttachments(deletePhotos);
                    break;
                case LOCATION_POI_REQUEST_CODE:
                    //选择地址
                    LocationPoiActivity.LocationResult locationResult = (LocationPoiActivity.LocationResult) data.getSerializableExtra("SelectLocation");
                    // A missing SelectLocation extra leaves the location unchanged.
                    if (locationResult != null) {
                        inflatePioView(locationResult.latitude, locationResult.longitude, locationResult.location);
                    }
                    break;
                case EnumList.ENUM_REQUEST_CODE:
                    Bundle statusBundle = data.getExtras();
                    if (statusBundle != null) {
                        // The object extra is an EnumValue in JSON. Its name is stored as the
                        // status, and its label is shown.
                        EnumValue objectValue = Utils.fromJson((String) statusBundle.getSerializable("object"), EnumValue.class);
                        if (objectValue != null) {
                            workRecordEditViewModel.getWorkRecord().status = objectValue.name;
                            setStatus(objectValue.label);
                        }
                    }
                    break;
                case CHOOSE_EXTEND_CODE:
                    Bundle extendBundle = data.getExtras();
                    if (extendBundle != null) {
                        // Absent keys give null for the type and 0.0 for the prices, following
                        // Bundle defaults. The tags are then rebuilt.
                        String workRecordType = extendBundle.getString("workRecordType");
                        workRecordEditViewModel.getWorkRecord().workRecordType = workRecordType;
                        double dealPrice = extendBundle.getDouble("dealPrice");
                        workRecordEditViewModel.getWorkRecord().dealPrice = dealPrice;
                        double offerPrice = extendBundle.getDouble("offerPrice");
                        workRecordEditViewModel.getWorkRecord().offerPrice = offerPrice;
                        double receivePrice = extendBundle.getDouble("receivePrice");
                        workRecordEditViewModel.getWorkRecord().receivePrice = receivePrice;
                        RecordExtendUtils.fillTags(typeList, workRecordEditViewModel.getWorkRecord());
                    }
                    break;
                case SelectMemberActivity.SELECT_MEMBER:
                    Bundle at_bundle = data.getExtras();
                    // The member is appended to atUsers so getContent can encode this mention.
                    String at_name = at_bundle.getString("at_username");
                    // The long id is turned into its decimal string.
                    String at_id = at_bundle.getLong("at_userid") + "";
                    AtUser at_user = new AtUser(at_name, at_id);
                    atUsers.add(at_user);

                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the keyboard back after the picker returns.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    // The inserted mention ends with a space, as in "@Ann ".
                    SpannableString ss = Utils.getAtSpannable(this, "@" + at_name + " ", "");
                    int index = mRecordContent.getSelectionStart();
                    Editable edit = mRecordContent.getText();
                    // A cursor at -1 or 0 inserts at 0.
                    int insertAt = index > 0 ? index : 0;
                    // Typed @ case: removes the character before the cursor first. With "hi @" and
                    // the cursor at 4, insertAt becomes 3, the @ at 3 is removed, and "@Ann " goes
                    // in at 3.
                    if (flag_at_from_input) {
                        insertAt = index - 1 > 0 ? index - 1 : 0;
                        edit.replace(insertAt, index, "");
                    }
                    edit.insert(insertAt, ss);
                    // At 1000 or more characters with an @ present, a toast is shown and the
                    // explicit setText and cursor move are skipped.
                    if (edit.length() >= 1000) {
                        if (edit.toString().lastIndexOf("@") != -1) {
                            Utils.showToast(this, "最多只能输入1000个字符！");
                            break;
                        }
                    }
                    // The cursor moves to the end of the text.
                    mRecordContent.setText(edit);
                    mRecordContent.setSelection(edit.length());
                    break;
                default:
                    break;
            }
            // super is called only when the result was OK.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the customer name and the status row, or the placeholder without the status row.
     * Publishing is recomputed either way.
     */
    private void bindCustomer(CustomerV3 customerV3) {
        if (customerV3 != null) {
            mRecordAddCustomer.setText(customerV3.name);
            changePublishButtonStatus();
            showCustomerStatus();
        } else {
            mRecordAddCustomer.setText(getString(R.string.select_relation_customer));
            changePublishButtonStatus();
            hideCustomerStatus();
        }
        // An existing record with a customer id above 0 has its customer locked.
        if (workRecordEditViewModel.isExisting() && workRecordEditViewModel.getWorkRecord().customer > 0) {
            mRecordAddCustomer.setClickable(false);
        } else {
            mRecordAddCustomer.setClickable(true);
        }
    }

    /**
     * 设置当前客户状态
     */
    private void setStatus(String label) {
        // An empty label keeps the previous text, but the button is still recomputed.
        if (!TextUtils.isEmpty(label)) {
            mRecordAddStatus.setText(label);
        }
        changePublishButtonStatus();
    }

    private void resetStatus() {
        mRecordAddStatus.setText(getString(R.string.select_status));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initial.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The audio panel is always hidden on return to this screen.
        hideBottom();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and stopping both end any recording or playback, so none continues after the
        // screen leaves the foreground.
        stopRecordAndPlay();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop, which repeats the pause-time stop.
        stopRecordAndPlay();
        super.onStop();
    }

    private void stopRecordAndPlay() {
        CMSpeexRecorder.getInstance().stop();
        CMSpeexPlayer.getInstance().stop();
    }

    @Override
    public void onThemeChange() {
        super.onThemeChange();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch records that the extend feature was used and hides the first-use hint. The
        // event is then dispatched normally.
        Application.getInstance().putBoolean("UsedRecordExtend", true);
        firstUseView.setVisibility(View.GONE);
        return super.dispatchTouchEvent(ev);
    }
}
