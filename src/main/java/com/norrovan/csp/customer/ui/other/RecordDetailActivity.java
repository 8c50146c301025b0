package com.norrovan.csp.customer.ui.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.GalleryImageAdapter;
import com.norrovan.csp.customer.data.AtUser;
import com.norrovan.csp.customer.data.AttachmentExtend;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.CommentSaveViewModel;
import com.norrovan.csp.customer.model.RecordDetailViewModel;
import com.norrovan.csp.customer.model.RecordSaveViewModel;
import com.norrovan.csp.customer.module.MapView;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.ViewPagerActivity;
import com.norrovan.csp.customer.ui.main.MessageListActivity;
import com.norrovan.csp.customer.utils.AudioPlayTool;
import com.norrovan.csp.customer.utils.RecordExtendUtils;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.AlertDialogFragment;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.CommentLayout;
import com.norrovan.csp.speex.recorder.CMSpeexPlayer;
import com.norrovan.csp.speex.recorder.CMSpeexRecorder;
import com.norrovan.csp.widgets.tagview.TagListView;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Relies on the inherited helpers alert, startActivity(Class, Bundle) and isNetWorkOk. It is
 * passed to each view model's addObserver, which is how the annotated signal methods below receive
 * completion and failure.
 */
public class RecordDetailActivity extends BaseActivity {
    private static final String TAG = "RecordDetailActivity";
    /**
     * The what value of the only message MyCommentHandler acts on; the handler reposts the same
     * value to keep polling.
     */
    private static final int GET_RECENT_COMMENT = 1;
    /**
     * Polling period in milliseconds: 20 * 1000 = 20000, so recent comments are fetched every 20
     * seconds.
     */
    private static final int GET_RECENT_COMMENT_DELAYED = 20 * 1000;
    /**
     * Set as detailViewModel's text before loadRecord. The signal handlers compare it
     * case-insensitively to tell a record fetch from a comment poll, which sets the text to an
     * empty string first.
     */
    public static final String GET_RECORD_DETAIL = "get_record_detail";
    @InjectView(R.id.common_edit_title)
    TextView mCommonEditTitle;
    @InjectView(R.id.common_edit_right_btn)
    TextView mCommonEditRightBtn;
    @InjectView(R.id.upload_failed_text)
    TextView mUploadFailedText;
    @InjectView(R.id.discard_view)
    RelativeLayout mDiscardView;
    @InjectView(R.id.edit_view)
    RelativeLayout mEditView;

    /**
     * Kept so the MapView, which inflatePioView creates only on the first bind with an address,
     * can receive the saved state.
     */
    private Bundle savedInstanceState;
    private RecordSaveViewModel recordSaveViewModel;
    private CommentSaveViewModel commentSaveViewModel;
    private RecordDetailViewModel detailViewModel;
    /**
     * The record on screen. It stays null until it is loaded from the database or the detail view
     * model, and refreshRecord replaces it when the same record changes.
     */
    private WorkRecordV3 mRecord;
    private View mRootView;
    private TextView mHeadText;
    private ImageView mHeadImage;
    @InjectView(R.id.edit_button)
    TextView mEditButton;
    private TextView mOwnerName;
    private TextView mCustomerName;
    private TextView mCustomerPrivilege;
    private TextView mDate;
    private TextView mCommentCountTitle;
    private TextView mContent;
    private TextView mStatus;
    private Dialog mDialog;
    private AlertDialogFragment mToolbar;
    private CommentLayout mConversionList;
    // 录音条
    private View mAudioView;
    private ImageView mAudioPlay;
    @InjectView(R.id.loading_view)
    RelativeLayout loadingView;
    private ProgressBar mAudioProgress;
    private TextView mAudioDuration;
    /**
     * True while the voice note plays. MyHandler sets and clears it, and playAudio reads it to
     * decide between stopping and starting.
     */
    private boolean isPlay = false;

    // 位置
    private View mPioView;
    private MapView myMapView;
    private RelativeLayout mapContainer;
    @InjectView(R.id.offline_icon)
    ImageView offline_icon;
    @InjectView(R.id.tagList)
    TagListView tagListView;
    private String userName;
    private List<AtUser> atUsers = new ArrayList<AtUser>();

    /**
     * Needs mRecord to be set; the tag rendering itself is done by RecordExtendUtils.
     */
    private void setTag() {
        RecordExtendUtils.fillTags(tagListView, mRecord);
    }

    /**
     * Gate for comment polling. getRecentComment runs only in CanGetComment and moves to
     * CanNotGetComment until a detail view model signal, a fresh bind or onResume reopens it.
     * onDestroy sets ActivityDestroyed, which stops MyCommentHandler from fetching and from
     * rescheduling.
     */
    enum CommentState {
        // 可以拉取评论
        CanGetComment,
        // 正在拉取评论
        GetingComment,
        // 不可以拉取评论
        CanNotGetComment,
        // activity被销毁
        ActivityDestroyed
    }

    /**
     * Public static foreground flag, raised in onResume and lowered in onStop.
     */
    public static boolean RECORD_DETAIL_ACTIVITY_IS_SHOW = false;
    /**
     * User id of the comment author being replied to, where 0 means a plain comment. Each save
     * copies it into the comment and then resets it to 0, so a reply applies to one comment only.
     */
    private long replyId = 0L;
    /**
     * Carries only the delayed progress-dialog show, so hideSendingComment can cancel it by
     * clearing every message on this handler.
     */
    private final Handler sendingHandler = new Handler();
    private long recordId;
    /**
     * Read from the intent's from_push extra. It picks the remote-fetch path in onCreate and makes
     * back navigation open the message list instead of just finishing.
     */
    private boolean fromPush;

    private View mRecordPic;
    private Gallery gridView;
    private AttachmentV3[] mAttachmentV3List;
    /**
     * Last selected gallery index; initGallary restores it with setSelection when the gallery is
     * rebuilt on a later bind.
     */
    private int position = 0;
    private LinearLayout indicatorView;
    /**
     * Filled by LoadCommentTask in the background and handed to the comment list on the UI thread.
     */
    private List<Comment> list;
    /**
     * Starts true. checkCustomerPrivilege sets it from whether the customer exists locally, and
     * bindData then keeps it true only if the current user also owns the record.
     */
    private boolean canEdit = true;
    private CommentState commentState = CommentState.CanGetComment;
    /**
     * Both handlers reach the activity through a WeakReference, so queued or delayed messages do
     * not keep a finished activity reachable.
     */
    private MyCommentHandler mCommentHandler = new MyCommentHandler(this);
    private MyHandler handler = new MyHandler(this);

    /**
     * Handed to CMSpeexPlayer in playAudio; it turns playback messages into updates of the
     * voice-note bar and the isPlay flag.
     */
    private static class MyHandler extends Handler {
        private WeakReference<RecordDetailActivity> recordDetailActivityWeakReference;

        MyHandler(RecordDetailActivity recordDetailActivity) {
            this.recordDetailActivityWeakReference = new WeakReference<RecordDetailActivity>(recordDetailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordDetailActivity activity = this.recordDetailActivityWeakReference
                    .get();
            if (activity == null) {
                return;
            }
            // Every case except 1 acts only when AudioPlayTool's playback position equals
            // playerMessageId, the value playAudio passed to seekTo, so messages from an earlier
            // or different playback are ignored.
            switch (msg.what) {
                // 开始播放
                case 0:
                    if (AudioPlayTool.getInstance(activity).getPlaybackPosition() == activity.playerMessageId) {
                        activity.isPlay = true;
                    }
                    break;
                // 播放进度
                case 1000:
                    if (AudioPlayTool.getInstance(activity).getPlaybackPosition() == activity.playerMessageId) {
                        activity.mAudioPlay.setImageResource(R.drawable.stop_play);
                        // The bar's maximum is the note's play time set in inflateAudioView; the
                        // bar shows arg1 + 1, so arg1 = 0 already fills one step.
                        activity.mAudioProgress.setProgress(msg.arg1 + 1);
                    }
                    break;
                // 停止播放
                case 1:
                    // The stop message resets the bar and icon without the playback-id check,
                    // unlike the other cases.
                    activity.isPlay = false;
                    activity.mAudioProgress.setProgress(0);
                    activity.mAudioPlay.setImageResource(R.drawable.play_audio);
                    break;
                // 播放完成
                case 2:
                    if (AudioPlayTool.getInstance(activity).getPlaybackPosition() == activity.playerMessageId) {
                        activity.isPlay = false;
                        activity.mAudioProgress.setProgress(0);
                        activity.mAudioPlay.setImageResource(R.drawable.play_audio);
                    }
                    break;
                // 播放出错
                case 8:
                    if (AudioPlayTool.getInstance(activity).getPlaybackPosition() == activity.playerMessageId) {
                        activity.isPlay = false;
                        activity.mAudioProgress.setProgress(0);
                        // On an error the shared player is also stopped, so the next tap starts
                        // from a stopped state.
                        AudioPlayTool.getInstance(activity).stop();
                        activity.mAudioPlay.setImageResource(R.drawable.play_audio);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_detail_activity);
        ButterKnife.inject(this);
        this.savedInstanceState = savedInstanceState;
        // The loading overlay stays up until bindDataAndLoadComment or LoadCommentTask hides it.
        loadingView.setVisibility(View.VISIBLE);
        initViews();
        initial();
        if (!fromPush) {
            getData();
        } else {
            getRecordDetail();
        }
    }

    /**
     * Reopens commentState so the first poll after this load is allowed, then starts the comment
     * load. The overlay is hidden at once, before the task has finished.
     */
    private void bindDataAndLoadComment() {
        bindData();
        commentState = CommentState.CanGetComment;
        new LoadCommentTask().execute();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Shown when the record's customer is not in the local database; its single button only
     * dismisses it.
     */
    private void showCustomerDialog() {
        final CommAlertDialog dialog = new CommAlertDialog(this);
        dialog.setMessage(getString(R.string.customer_cannot_found));
        dialog.setCancelText(getString(R.string.dialog_ok_caption));
        dialog.setCancelClick(new CommAlertDialog.CancelClick() {

            @Override
            public void CancelClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Looks up the header views and attaches their listeners. It must run before bindData, which
     * writes into these fields.
     */
    private void initHeadView() {
        mContent = ((TextView) findViewById(R.id.content));
        mHeadImage = ((ImageView) findViewById(R.id.head_image));
        mHeadText = ((TextView) findViewById(R.id.head_text));
        mCustomerName = ((TextView) findViewById(R.id.customer_name));
        mCustomerPrivilege = ((TextView) findViewById(R.id.customer_privilege));
        mStatus = ((TextView) findViewById(R.id.status));
        mOwnerName = ((TextView) findViewById(R.id.owner_name));
        mDate = ((TextView) findViewById(R.id.date));
        mConversionList = (CommentLayout) findViewById(R.id.comment_listview);
        mConversionList.setCommentListener(new CommentLayout.CommentListener() {
            @Override
            public void onResendComment(Comment comment) {
                doResendComment(comment);
            }

            @Override
            public void onReplyComment(String username, long userID,
                                       int chatMessageType) {
                doReplyComment(username, userID);
            }
        });
        mCommentCountTitle = (TextView) findViewById(R.id.comment_count_title);
        mCustomerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCustomerDetail();
            }
        });
        // Long press opens the copy popup anchored below the owner name. It is offset by the last
        // touch point minus Utils.dip2px of 100 and 250, so if those return 200 and 500, a touch
        // at (300, 400) gives offsets (100, -100).
        mContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getPopupWindowsInstance();
                int location[] = new int[2];
                mContent.getLocationInWindow(location);
                mPopupWindow.showAsDropDown(mOwnerName, (int) currX
                                - Utils.dip2px(RecordDetailActivity.this, 100),
                        (int) currY
                                - Utils.dip2px(RecordDetailActivity.this, 250)
                );
                return true;
            }
        });
        // Only records the touch point for the long-press handler, and returns false so the long
        // click still fires.
        mContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                currX = event.getX();
                currY = event.getY();
                return false;
            }
        });
        findViewById(R.id.delete_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        delRecord();
                    }
                });

        editView = findViewById(R.id.editView);
        mCustomerView = findViewById(R.id.customer_status_view);

        // Clears replyId so a comment opened from this button is not sent as a reply to an earlier
        // author.
        findViewById(R.id.comment_image).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyId = 0L;
                        mToolbar.show(RecordDetailActivity.this);
                    }
                });
    }

    private View editView;
    private View mCustomerView;

    /**
     * Safe to call before the popup exists; it does nothing when mPopupWindow is null.
     */
    private void dismissPopupWindowInstance() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Builds the popup on first use; later calls only dismiss the existing one, and the caller
     * then shows it again.
     */
    private void getPopupWindowsInstance() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        } else {
            initPopuptWindow();
        }
    }

    private PopupWindow mPopupWindow;
    private float currX;
    private float currY;

    /**
     * Builds a 50 dp wide popup whose copy button puts the record content on the clipboard. A
     * background drawable is set together with setOutsideTouchable so that a touch outside closes
     * it.
     */
    private void initPopuptWindow() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupWindow = layoutInflater.inflate(R.layout.textview_popup_window, null);
        TextView btnCopy = (TextView) popupWindow.findViewById(R.id.btnCopy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindowInstance();
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(mContent.getText());
                alert("文本已经复制");
            }
        });

        mPopupWindow = new PopupWindow(popupWindow, Utils.dpToPx(this, 50), ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(getDrawable());
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * A transparent oval, used only as the popup background.
     */
    private Drawable getDrawable() {
        ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
        mDrawable.getPaint().setColor(getResources().getColor(android.R.color.transparent));
        return mDrawable;
    }

    /**
     * Creates the non-cancelable progress dialog and registers this activity with the three view
     * models so their FINISHED and FAILED signals arrive. It also wires the comment toolbar
     * callbacks and registers with EventBus, which onDestroy undoes.
     */
    private void initViews() {
        mCommonEditRightBtn.setVisibility(View.GONE);
        mDialog = Utils.createProgressDialog(this, true);
        mDialog.setCancelable(false);
        mRootView = findViewById(R.id.root_view);
        initHeadView();
        recordSaveViewModel = new RecordSaveViewModel(this);
        recordSaveViewModel.addObserver(this);
        commentSaveViewModel = new CommentSaveViewModel(this);
        commentSaveViewModel.addObserver(this);
        detailViewModel = new RecordDetailViewModel(this);
        detailViewModel.addObserver(this);
        mToolbar = new AlertDialogFragment();
        mCommonEditTitle.setText(getString(R.string.record_detail_title));
        list = new ArrayList<Comment>();
        mToolbar.setToolbarResultListener(new AlertDialogFragment.ToolbarResultListener() {

            // A finished voice recording becomes an audio attachment whose extend JSON carries the
            // play time, and is then saved as a comment.
            @Override
            public void recordingStop(String audioPath, long time) {
                AttachmentV3 attachment = AttachmentV3
                        .createNewAttachment("audio");
                attachment.localPath = audioPath;
                AttachmentExtend extend = new AttachmentExtend();
                extend.playtime = time;
                attachment.extend = Utils.toJson(extend);
                saveComment(attachment);
            }

            // Blank or whitespace-only input is dropped; anything else is sent as a text comment.
            @Override
            public void inputTextChanged(String chatMessage) {
                if (!TextUtils.isEmpty(chatMessage.trim()))
                    saveComment(chatMessage);
            }

            @Override
            public void selectMember() {
                goAt();
            }

            @Override
            public void popWindowDismiss() {
                if (mToolbar != null) {
                    // A failed dismissal is printed and ignored, so the keyboard is still hidden
                    // below.
                    try {
                        mToolbar.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                hideInputMethodWindow();
            }

        });
        mEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editRecord(mRecord);
            }
        });
        EventBus.getDefault().register(this);
    }

    private void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Defers hiding the keyboard by 100 ms through a new handler on the calling thread's looper.
     */
    private void hideInputMethodWindow() {
        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                hideInput(mRootView);
            }
        }, 100L);
    }

    private void goAt() {
        Intent intent = new Intent();
        intent.setClass(this, SelectMemberActivity.class);
        // SELECT_MEMBER is matched in onActivityResult to insert the chosen @mention.
        startActivityForResult(intent, SelectMemberActivity.SELECT_MEMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SelectMemberActivity.SELECT_MEMBER:
                    Bundle bundle = data.getExtras();
                    String userName = bundle.getString("at_username");
                    // The id is kept as text because getContent embeds it directly after the name.
                    String userId = bundle.getLong("at_userid") + "";
                    atUsers.add(new AtUser(userName, userId));
                    ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(0, 2);
                    String text = "@" + userName + " ";
                    SpannableString string = new SpannableString(text);
                    // The span covers '@' plus the name, userName.length() + 1 characters, but not
                    // the trailing space; for "Li" it colours indices 0 up to 3.
                    string.setSpan(new ForegroundColorSpan(Color.argb(255, 0, 187, 210)), 0, userName.length() + 1, 33);
                    EditText editor = mToolbar.getEditor();
                    int start = editor.getSelectionStart();
                    Editable edit = editor.getText();
                    // Deletes the one character just before the cursor before appending the span
                    // at the end of the text; with the cursor at 0 nothing is removed.
                    if (start - 1 >= 0) {
                        edit.replace(start - 1, start, "");
                    }
                    edit.append(string);
                    editor.setText(edit);
                    editor.setSelection(edit.length());
                    editor.requestFocus();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens WorkRecordAddActivity with the id under WorkRecordId, the same key getData reads.
     */
    private void editRecord(WorkRecordV3 mRecord) {
        Bundle extra = new Bundle();
        extra.putLong("WorkRecordId", mRecord.id);
        startActivity(WorkRecordAddActivity.class, extra);
    }

    /**
     * The progress dialog appears only after 200 ms, and not once the screen is finishing.
     */
    private void showSendingComment() {
        sendingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && !isFinishing())
                    mDialog.show();
            }
        }, 200L);
    }

    /**
     * Safe to call when no dialog was shown; dismiss is still called on the existing dialog.
     */
    private void hideSendingComment() {
        // A save that finishes within the 200 ms also cancels the pending show.
        sendingHandler.removeCallbacksAndMessages(null);
        if (mDialog != null)
            mDialog.dismiss();
    }

    /**
     * Shows the owner's picture when UserCache has one, otherwise the upper-cased first letter of
     * the name, so "anna" gives "A". An owner missing from the cache leaves the text cleared and
     * the visibilities as they were.
     */
    private void setUserHeadPicture() {
        mHeadText.setText("");
        User owner = UserCache.getUser(mRecord.owner);
        if (owner == null) return;
        String name = owner.name;
        if (TextUtils.isEmpty(owner.headPicture)) {
            mHeadImage.setVisibility(8);
            mHeadText.setVisibility(0);
            mHeadText.setText(TextUtils.isEmpty(name) ? "" :
                    name.substring(0, 1).toUpperCase());
        } else {
            mHeadImage.setVisibility(0);
            mHeadText.setVisibility(8);
            new ContactHeadOperation(this).displayHead(mHeadImage, owner.headPicture);
        }
    }

    public String getContent(String content) {
        for (int i = 0; i < atUsers.size(); i++) {
            String name = Utils.escapeRegex(atUsers.get(i)
                    .name);
            String regex = "@" + name;
            String newString = "{@!&*%" + name + ","
                    + atUsers.get(i).id + "}";
            content = content.replaceFirst(regex, newString);
        }
        content = content.replace("{@!&*%", "{@");
        return content.trim();
    }

    /**
     * Strips the reply prefix that doReplyComment inserts, encodes mentions, and saves the comment
     * with the pending replyId, which is then reset. The outcome arrives as a FINISHED or FAILED
     * signal from commentSaveViewModel.
     */
    private void saveComment(String message) {
        showSendingComment();
        String at = "回复 " + userName + ":";
        if (message.startsWith(at))
            message = message.replaceFirst(Utils.escapeRegex(at), "");
        message = getContent(message);
        Comment comment = Comment.createTextComment(message, "WorkRecord",
                mRecord.id);
        comment.owner = Utils.parseLong(Application.getAccountPreferences()
                .getCurrentUserId());
        comment.replyId = replyId;
        replyId = 0L;
        if (commentSaveViewModel != null) {
            commentSaveViewModel.save(comment);
        }
        hideSoftInput();
    }

    /**
     * Follows the same save flow for an audio attachment, without the prefix stripping or mention
     * encoding.
     */
    private void saveComment(AttachmentV3 attachment) {
        showSendingComment();
        Comment comment = Comment.createAttachmentComment(attachment,
                "WorkRecord", mRecord.id);
        comment.owner = Utils.parseLong(Application.getAccountPreferences()
                .getCurrentUserId());
        comment.replyId = replyId;
        replyId = 0L;
        if (commentSaveViewModel != null)
            commentSaveViewModel.save(comment);
        hideSoftInput();
    }

    private void hideSoftInput() {
        mToolbar.dismiss();
        hideInputMethodWindow();
    }

    /**
     * The push path. It tags the load with GET_RECORD_DETAIL so that doSignalFinished binds the
     * fetched record.
     */
    private void getRecordDetail() {
        loadingView.setVisibility(View.VISIBLE);
        detailViewModel.setText(GET_RECORD_DETAIL);
        detailViewModel.loadRecord(recordId);
    }

    /**
     * EventBus calls this on the main thread by its method-name convention. Record events may
     * rebind the screen, and comment events may refresh the count.
     */
    public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {
        if (event.getTypeName().equals(
                BaseSaveModel.OperationType.RECORD.getTypeName())) {
            refreshRecord(event);
        } else if (event.getTypeName().equals(
                BaseSaveModel.OperationType.COMMENT.getTypeName())) {
            refreshComment(event);
        }
    }

    /**
     * Rebinds only when the changed record is the one shown, matched against the shown id by
     * either the server id or the local id. It returns early if the record is not in the database
     * or nothing is bound yet.
     */
    private void refreshRecord(BaseSaveModel.DataChangedEvent event) {
        long id = event.getId();
        WorkRecordV3 w = Utils.getDataHelper().findWorkRecordById(id);
        if (w == null)
            return;
        if (mRecord == null)
            return;
        if (w.id == mRecord.id || w.localId == mRecord.id) {
            if (event.getChangedType() == BaseSaveModel.DataChangedType.MODIFY
                    || event.getChangedType() == BaseSaveModel.DataChangedType.ADD) {
                mRecord = w;
                bindData();
            } else if (event.getChangedType() == BaseSaveModel.DataChangedType.DELETE) {
            }
        }
    }

    /**
     * Only additions refresh the count, and only if the comment can still be read from the
     * database.
     */
    private void refreshComment(BaseSaveModel.DataChangedEvent event) {
        long id = event.getId();
        Comment comment = Utils.getDataHelper().queryComment(id, null);
        if (comment == null) {
            return;
        }
        if (event.getChangedType() == BaseSaveModel.DataChangedType.ADD) {
            refreshCommentCount();
        }
    }

    private void initial() {
        if (getIntent() != null) {
            setPush(getIntent());
        }
    }

    /**
     * Only a from_push intent reads WorkRecordId here; the normal path reads it in getData.
     */
    private void setPush(Intent intent) {
        fromPush = intent.getBooleanExtra(
                "from_push", false);
        if (fromPush) {
            recordId = intent.getLongExtra("WorkRecordId", 0L);
        }
    }

    /**
     * The non-push path. With no extras, or with an id of 0, a blank new record is bound.
     * Otherwise the local record is bound at once, or, if it is absent, it is fetched through
     * detailViewModel while the progress dialog shows.
     */
    private void getData() {
        Bundle record = getIntent().getExtras();
        if (record == null) {
            mRecord = WorkRecordV3.createNewWorkRecord();
        } else {
            recordId = record.getLong("WorkRecordId");
            if (recordId != 0) {
                mRecord = Utils.getDataHelper().findWorkRecordById(recordId);
                if (mRecord == null) {
                    showSendingComment();
                    detailViewModel.setText(GET_RECORD_DETAIL);
                    detailViewModel.loadRecord(recordId);
                    return;
                } else {
                    bindDataAndLoadComment();
                }
            } else {
                mRecord = WorkRecordV3.createNewWorkRecord();
                bindDataAndLoadComment();
            }
        }
    }

    /**
     * 取得图片数据
     */
    private ArrayList<AttachmentV3> getImageList(AttachmentV3[] mList) {
        ArrayList<AttachmentV3> picList = new ArrayList<AttachmentV3>();
        if (mList == null || mList.length == 0) {
            return picList;
        }
        for (AttachmentV3 mAttachmentV1 : mList) {
            if (!"audio".equals(mAttachmentV1.category)) {
                picList.add(mAttachmentV1);
            }
        }
        return picList;
    }

    /**
     * 取得录音数据
     */
    private AttachmentV3 getAudioAttachment(AttachmentV3[] mList) {
        if (mList == null || mList.length == 0) {
            return null;
        }
        for (AttachmentV3 mAttachmentV1 : mList) {
            if ("audio".equals(mAttachmentV1.category)) {
                return mAttachmentV1;
            }
        }
        return null;
    }

    /**
     * Fills every section from mRecord. It runs on the first load and again from refreshRecord,
     * and the sections built from view stubs reuse their already inflated views.
     */
    private void bindData() {
        if (mRecord == null) {
            return;
        }
        SpannableString message = Utils.formatAtContent(this, mRecord.content, "");
        mContent.setText(message);
        // For a system id, the comment toolbar is dismissed.
        if (PrivilegeOperation.isSystemId(mRecord.id)) {
            mToolbar.dismiss();
        }
        // The edit bar shows only for a negative id that is not a system id; for example -5 shows
        // it and 12 hides it.
        if (mRecord.id < 0 && !PrivilegeOperation.isSystemId(mRecord.id)) {
            mEditView.setVisibility(View.VISIBLE);
        } else {
            mEditView.setVisibility(View.GONE);
        }
        setUserHeadPicture();
        setTag();
        inflatePioView(mRecord.latitude, mRecord.longitude, mRecord.address);
        setDate();
        // set customer info
        setCustomer();
        setStatus(mRecord.getStatusLabel());
        setOwner();
        mAttachmentV3List = mRecord.getAttachmentArray();
        initGallary();
        // A nonzero syncErrorCode shows the discard bar with the sync error message, and below it
        // the offline icon as well.
        if (mRecord.syncErrorCode != 0) {
            showDiscardView();
        } else {
            mDiscardView.setVisibility(View.GONE);
        }
        setAudioAttachment(getAudioAttachment(mRecord.getAttachmentArray()));
        String fields[] = {"workContent", "planTime"};
        Todo todo = Utils.getDataHelper().queryTodoByWorkRecord(mRecord.id, mRecord.localId,
                fields);
        if (todo != null) {
            inflateTodoView(todo.workContent, todo.planTime);
        }
        if (mRecord.syncErrorCode != 0) {
            offline_icon.setVisibility(View.VISIBLE);
        } else {
            offline_icon.setVisibility(View.GONE);
        }
        // Deleting follows PrivilegeOperation's rule, while editing needs both ownership and the
        // customer check. The menu button is hidden only when neither is allowed.
        final boolean canDel = PrivilegeOperation.getInstance()
                .canModifyRecord(mRecord.privilege, mRecord.id, mRecord.owner,
                        mRecord.customer, mRecord.customerName);
        // The owner id is compared as text, so user id "42" matches owner 42.
        if (Application.getAccountPreferences().getUserId()
                .equals(mRecord.owner + "")
                && canEdit) {
            canEdit = true;
        } else {
            canEdit = false;
        }

        if (!canDel && !canEdit) {
            editView.setVisibility(View.GONE);
        } else {
            editView.setVisibility(View.VISIBLE);
        }
        // The click passes the canDel value from this bind, but the canEdit field as it stands at
        // click time.
        editView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEditDialog(canEdit, canDel);
            }
        });
    }


    /**
     * Shows an untitled dialog on a transparent window with edit and delete entries, each visible
     * only if allowed. Edit opens WorkRecordAddActivity in a new task and logs an analytics event,
     * and delete goes through the confirmation in delRecord.
     */
    private void showEditDialog(final boolean canEdit, final boolean canDel) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.record_edit_dialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(24);
        View editBtn = dialog.findViewById(R.id.editView);
        editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(RecordDetailActivity.this, WorkRecordAddActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("WorkRecordId", mRecord.id);
                startActivity(intent);
                MobclickAgent.onEvent(RecordDetailActivity.this, "click-record-edit");
            }
        });
        if (canEdit) {
            editBtn.setVisibility(View.VISIBLE);
        } else {
            editBtn.setVisibility(View.GONE);
        }
        View delBtn = dialog.findViewById(R.id.delView);
        delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delRecord();
            }
        });
        if (canDel) {
            delBtn.setVisibility(View.VISIBLE);
        } else {
            delBtn.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * Showing the container also positions the map; hiding it leaves the map as it is.
     */
    private void setMapContainer(boolean visibility) {
        if (visibility) {
            mapContainer.setVisibility(View.VISIBLE);
            setPosition();
        } else {
            mapContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Positions the map only when an address is present.
     */
    private void setPosition() {
        String addressString = mRecord.address;
        if (!TextUtils.isEmpty(addressString)) {
            myMapView.setPosition(mRecord.latitude,
                    mRecord.longitude, addressString);
        }
    }

    /**
     * Back stops playback, then opens the message list when the screen came from a push or
     * otherwise finishes. It returns false for every key, so this method never reports a key as
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AudioPlayTool.getInstance(this).stop();
            if (fromPush) {
                gotoMsgListActivity();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Takes the play time from the attachment's extend JSON. It falls back to 0 when extend is
     * empty or the parse returns null, and shows the bar whenever an audio attachment exists.
     */
    private void setAudioAttachment(AttachmentV3 audioAttachment) {
        if (audioAttachment != null) {
            AttachmentExtend extend;
            long playtime = 0;
            if (!TextUtils.isEmpty(audioAttachment.extend)) {
                extend = Utils.fromJson(
                        audioAttachment.extend, AttachmentExtend.class);
                if (extend != null) {
                    playtime = extend.playtime;
                }
            }
            inflateAudioView(playtime);
        }
    }

    /**
     * Fills the upload-failed text with the record's sync error message.
     */
    private void showDiscardView() {
        mDiscardView.setVisibility(View.VISIBLE);
        mUploadFailedText
                .setText(getString(R.string.upload_error_message, mRecord.syncErrorMsg));
    }

    /**
     * Shows contactTime as the formatted date and time joined by a space.
     */
    private void setDate() {
        long createTime = mRecord.contactTime;
        String date = "";
        date = Utils.formatDate(createTime);
        String time = Utils.formatTime(createTime);
        mDate.setText(date + " " + time);
    }

    /**
     * Shows the customer row only when a customer name is set, and only then runs the privilege
     * check, which can change canEdit.
     */
    private void setCustomer() {
        if (!TextUtils.isEmpty(mRecord.customerName)) {
            mCustomerView.setVisibility(View.VISIBLE);
            mCustomerName.setText(mRecord.customerName);
            // check whether have customer privilege
            checkCustomerPrivilege(mRecord.customer);
        } else {
            mCustomerView.setVisibility(View.GONE);
        }
    }

    private void setStatus(String label) {
        if (!TextUtils.isEmpty(label)) {
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setText(label);
        } else {
            mStatus.setVisibility(View.GONE);
        }
    }

    /**
     * A customer missing from the local database gets the privilege colour and the no-privilege
     * label, and clears canEdit. A customer that is found restores the normal colour and sets
     * canEdit to true.
     */
    private void checkCustomerPrivilege(long customerId) {
        String[] columns = {"id", "name"};
        CustomerV3 customer = Utils.getDataHelper().queryCustomer(customerId, columns);
        if (customer == null) {
            canEdit = false;
            mCustomerName.setTextColor(getResources().getColor(R.color.customer_privilege_color));
            mCustomerPrivilege.setVisibility(View.VISIBLE);
            mCustomerPrivilege.setText(getString(R.string.no_privilege));
        } else {
            canEdit = true;
            mCustomerName.setTextColor(getResources().getColor(R.color.customer_text_color));
            mCustomerPrivilege.setVisibility(View.GONE);
        }
    }

    /**
     * Records owned by the current user show "我". Others show the owner's name from the database,
     * or an empty string if that user is not found.
     */
    private void setOwner() {
        String owner = "";
        if (!String.valueOf(mRecord.owner).equalsIgnoreCase(Application.getAccountPreferences()
                .getUserId())) {
            User ownerUser = Utils.getDataHelper().findUserById(mRecord.owner);
            owner = ownerUser != null ? ownerUser.name : "";
        } else {
            owner = "我";
        }
        mOwnerName.setText(owner);
    }

    /**
     * The three ids match the listeners attached in the view injector.
     */
    @OnClick({R.id.common_edit_left_btn, R.id.common_edit_right_btn,
            R.id.discard_btn})
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.common_edit_left_btn:
                AudioPlayTool.getInstance(this).stop();
                if (fromPush) {
                    gotoMsgListActivity();
                } else {
                    finish();
                }
                break;
            case R.id.common_edit_right_btn:
                delRecord();
                break;
            case R.id.discard_btn:
                resetRecord();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while the customer id is still a new local id. Otherwise it opens the customer
     * screen and closes this one if the customer is found, and shows the not-found dialog if it is
     * not.
     */
    private void gotoCustomerDetail() {
        if (mRecord == null) {
            return;
        }
        if (BaseSaveModel.isNewId(mRecord.customer)) {
            return;
        }
        CustomerV3 customer = Utils.getDataHelper().queryCustomer(mRecord.customer,
                null);
        if (customer != null) {
            Bundle extra = new Bundle();
            extra.putLong("customer",
                    customer.id);
            startActivity(CustomerDetailActivity.class, extra);
            finish();
        } else {
            showCustomerDialog();
        }
    }

    /**
     * Starts a resync of the failed record and leaves the screen without waiting for the result.
     */
    private void resetRecord() {
        mDiscardView.setVisibility(View.GONE);
        recordSaveViewModel.syncRecord(mRecord);
        finish();
    }

    /**
     * Asks for confirmation; only the positive button deletes, and the neutral button only
     * dismisses.
     */
    private void delRecord() {
        new MaterialDialog(this)
                .setTitle(R.string.friendly_warning)
                .setMessage(R.string.delete_record_msg).setPositiveButton(R.string.ok)
                .setNegativeButton("取消")
                .setButtonCallback(new MaterialDialog.ButtonCallback() {
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        del();
                    }

                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Requests the deletion with the record's customer id and finishes at once, without waiting
     * for the view model's signal.
     */
    private void del() {
        recordSaveViewModel.deleteRecord(mRecord, mRecord.customer);
        finish();
    }

    /**
     * Dispatches completion by source. A comment save hides the dialog and reloads the comments. A
     * detail load reopens polling, and binds the fetched record only when the text still marks a
     * record fetch, because comment polls clear it first.
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal uis) {
        if (uis.getSource() instanceof CommentSaveViewModel) {
            hideSendingComment();
            new LoadCommentTask().execute();
        }
        if (uis.getSource() instanceof RecordSaveViewModel) {

        }
        if (uis.getSource() instanceof RecordDetailViewModel) {
            commentState = CommentState.CanGetComment;
            if (GET_RECORD_DETAIL.equalsIgnoreCase(detailViewModel.getText())) {
                hideSendingComment();
                mRecord = detailViewModel.getRecord();
                bindDataAndLoadComment();
            }
        }
    }

    /**
     * Record-save failures of event type 400 show the event category and close the screen, while
     * other record-save failures show the view model's message. A failed comment save hides the
     * dialog, reloads comments and shows the error. A failed record fetch shows the error and
     * closes the screen.
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal uis) {
        if (uis.getSource() instanceof RecordSaveViewModel) {
            Event event = (Event) uis.getObject();
            if (event.getType() == 400) {
                alert(event.getCategory());
                finish();
            } else {
                alert(recordSaveViewModel.getMessage());
            }
        }
        if (uis.getSource() instanceof CommentSaveViewModel) {
            hideSendingComment();
            new LoadCommentTask().execute();
            alert(commentSaveViewModel.getMessage());
        }
        if (uis.getSource() instanceof RecordDetailViewModel) {
            commentState = CommentState.CanGetComment;
            if (GET_RECORD_DETAIL.equalsIgnoreCase(detailViewModel.getText())) {
                hideSendingComment();
                alert(detailViewModel.getErrorMessage());
                finish();
            }
        }
    }

    /**
     * Reads the record's comments off the UI thread and writes their number into this record's
     * commentCount column. Back on the UI thread it shows or hides the list, refreshes the title,
     * schedules a poll 20 s later and hides the overlay.
     */
    private class LoadCommentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            List<Comment> temp = commentSaveViewModel
                    .queryComments(mRecord.id);
            list.clear();
            // A null query result leaves the list empty and the stored count unchanged.
            if (temp != null) {
                list.addAll(temp);
                UpdateBuilder<WorkRecordV3, Long> updateBuilder = Utils.getDataHelper()
                        .getWorkRecordDao().updateBuilder();
                try {
                    updateBuilder.where().eq("id", mRecord.id);
                    updateBuilder.updateColumnValue("commentCount", temp.size());
                    updateBuilder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (list.size() > 0) {
                mConversionList.setVisibility(View.VISIBLE);
                mConversionList.setCommentList(list);
            } else {
                mConversionList.setVisibility(View.GONE);
            }
            refreshCommentCount();
            // mCommentHandler is null after onDestroy, so no poll is scheduled for a destroyed
            // activity.
            if (mCommentHandler != null) {
                try {
                    mCommentHandler.sendEmptyMessageDelayed(GET_RECENT_COMMENT,
                            GET_RECENT_COMMENT_DELAYED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters from all three view models before finishing.
     */
    private void closeActivity() {
        if (recordSaveViewModel != null) {
            recordSaveViewModel.removeObserver(this);
        }
        if (commentSaveViewModel != null) {
            commentSaveViewModel.removeObserver(this);
        }
        if (detailViewModel != null) {
            detailViewModel.removeObserver(this);
        }
        finish();
    }

    /**
     * Releases the map, the EventBus registration, the player and the recorder. It then drops the
     * comment handler and marks commentState, so a poll message still queued neither fetches nor
     * reschedules.
     */
    @Override
    protected void onDestroy() {
        if (myMapView != null) {
            myMapView.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        AudioPlayTool.getInstance(this).stop();
        CMSpeexRecorder.getInstance().stopRecord();
        mCommentHandler = null;
        commentState = CommentState.ActivityDestroyed;
        super.onDestroy();
    }

    /**
     * Reopens polling every time the screen returns and raises the foreground flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        if (myMapView != null) {
            myMapView.onResume();
        }
        commentState = CommentState.CanGetComment;
        RECORD_DETAIL_ACTIVITY_IS_SHOW = true;
    }

    /**
     * Stops Speex recording and playback whenever the screen is no longer visible, and lowers the
     * foreground flag.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CMSpeexRecorder.getInstance().stopRecord();
        CMSpeexPlayer.getInstance().stopPlay();
        RECORD_DETAIL_ACTIVITY_IS_SHOW = false;
    }

    /**
     * Pauses the map along with recording and playback, so nothing keeps running while the screen
     * is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (myMapView != null) {
            myMapView.onPause();
        }
        CMSpeexRecorder.getInstance().stopRecord();
        CMSpeexPlayer.getInstance().stopPlay();
        MobclickAgent.onPause(this);
    }

    private void gotoMsgListActivity() {
        Intent intent = new Intent(this, MessageListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Identifies the playback that playAudio last started; MyHandler compares it with
     * AudioPlayTool's playback position.
     */
    private long playerMessageId;

    /**
     * Toggles playback: while playing it only stops. Otherwise it resolves the path from localPath
     * or else fileDir, with fileName falling back to the name taken from that path, and plays only
     * when both are non-empty.
     */
    private void playAudio() {
        if (isPlay) {
            AudioPlayTool.getInstance(this).stop();
        } else {
            AudioPlayTool.getInstance(this).stop();
            AttachmentV3 audioAttachment = getAudioAttachment(mRecord
                    .getAttachmentArray());
            String filePath = "";
            String fileName = "";
            if (audioAttachment != null) {
                if (!TextUtils.isEmpty(audioAttachment.localPath)) {
                    filePath = audioAttachment.localPath;
                } else {
                    filePath = audioAttachment.fileDir;
                }
                fileName = audioAttachment.fileName;
                if (TextUtils.isEmpty(fileName)) {
                    fileName = Utils.getFileName(filePath);
                }
            }
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
                AudioPlayTool.getInstance(this).stop();
                CMSpeexPlayer.getInstance()
                        .setHandler(handler);
                // The current time in milliseconds gives each start a fresh id, so late messages
                // from an earlier playback fail MyHandler's check.
                playerMessageId = System.currentTimeMillis();
                AudioPlayTool.getInstance(this).seekTo(playerMessageId);
                AudioPlayTool.getInstance(this).play(filePath, fileName);
            }
        }
    }

    /**
     * Inflates the voice-note stub once and reuses it. The play time is shown with a trailing
     * double quote, so 12 shows 12", and it also sets the bar's maximum. The delete button is
     * hidden here.
     */
    private void inflateAudioView(long recordTimes) {
        if (mAudioView == null) {
            mAudioView = ((ViewStub) findViewById(R.id.audio_stub_view))
                    .inflate();
        }

        mAudioDuration = (TextView) mAudioView
                .findViewById(R.id.record_audio_duration);
        mAudioDuration.setText(recordTimes + "\"");
        mAudioProgress = (ProgressBar) mAudioView
                .findViewById(R.id.record_audio_progressbar);
        mAudioPlay = (ImageView) mAudioView
                .findViewById(R.id.record_audio_ico);
        mAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
        mAudioView.findViewById(R.id.record_audio_delete_btn).setVisibility(
                View.GONE);
        // 设置进度条最大值
        mAudioProgress.setMax((int) recordTimes);
        mAudioPlay.setImageResource(R.drawable.play_audio);
        mAudioView.setVisibility(View.VISIBLE);
    }

    private View mTodoView;

    private void inflateTodoView(String content, long time) {

        if (mTodoView == null) {
            mTodoView = ((ViewStub) findViewById(R.id.todo_stub_view))
                    .inflate();
        }

        TextView todoContent = (TextView) mTodoView
                .findViewById(R.id.todo_title);
        TextView todoDate = (TextView) mTodoView.findViewById(R.id.todo_date);
        todoContent.setText(content);
        String todoTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            if (time > 0) {
                todoTime = sdf.format(new Date(time));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(todoTime)) {
            todoDate.setVisibility(View.GONE);
        } else {
            todoDate.setVisibility(View.VISIBLE);
            todoDate.setText(todoTime);
        }
        mTodoView.findViewById(R.id.delete_todo_btn).setVisibility(View.GONE);
        mTodoView.setVisibility(View.VISIBLE);
    }

    /***
     * 展示位置信息
     */

    private void inflatePioView(double latitude, double longitude, String describe) {
        if (!TextUtils.isEmpty(describe)) {
            if (mPioView == null) {
                mPioView = ((ViewStub) findViewById(R.id.position_stub_view))
                        .inflate();
            }

            // The MapView is added to the container on the first bind with an address; later
            // binds reuse it.
            if (myMapView == null) {
                myMapView = new MapView(this, savedInstanceState);
                myMapView.hideDelButton();
                myMapView.setShowInfoWindow(false);
                myMapView.setCanShowBigMap(true);

                mapContainer = (RelativeLayout) findViewById(R.id.record_detail_map_view);
                mapContainer.addView(myMapView.getView());
            }

            // The only caller, bindData, passes mRecord's own fields, so these writes leave the
            // record unchanged on that path.
            mRecord.latitude = latitude;
            mRecord.longitude = longitude;
            mRecord.address = describe;

            TextView detailTextView = (TextView) mPioView
                    .findViewById(R.id.record_position);
            // Only the text before the first "^^" is displayed, so "Main St^^detail" shows "Main
            // St".
            if (describe.contains("^^")) {
                detailTextView.setText(describe.split("\\^\\^")[0]);
            } else {
                detailTextView.setText(describe);
            }
            mPioView.setVisibility(View.VISIBLE);

            // The container is made visible and positioned only when isNetWorkOk passes; otherwise
            // its visibility is left as it was.
            if (isNetWorkOk()) {
                setMapContainer(true);
            }

        }
    }

    /**
     * Shows the picture strip only when at least one non-audio attachment exists, inflating its
     * stub the first time.
     */
    private void initGallary() {
        if (mAttachmentV3List == null || mAttachmentV3List.length <= 0) {
            return;
        }
        final ArrayList<AttachmentV3> imagesList = getImageList(mAttachmentV3List);
        if (imagesList.size() <= 0) {
            return;
        }
        if (mRecordPic == null) {
            View stubView = findViewById(R.id.gallery_stub_view);
            if (stubView != null && stubView instanceof ViewStub) {
                ViewStub stub = (ViewStub) stubView;
                mRecordPic = stub.inflate();
            }
        }

        gridView = (Gallery) findViewById(R.id.gallery);
        indicatorView = (LinearLayout) findViewById(R.id.ll_img_position);

        mRecordPic.setVisibility(View.VISIBLE);
        if (mAttachmentV3List.length == 1) {
            indicatorView.setVisibility(View.GONE);
        } else {
            indicatorView.setVisibility(View.VISIBLE);
        }
        // A selection redraws the dots for the picture count and remembers the index for the next
        // rebuild.
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshImgPosition(indicatorView, imagesList.size(), position);
                RecordDetailActivity.this.position = gridView.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gridView.setAdapter(new GalleryImageAdapter(this, imagesList));
        // A tap opens the full-screen pager at that picture, with deleting turned off.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RecordDetailActivity.this, ViewPagerActivity.class);
                intent.putExtra("images", imagesList);
                intent.putExtra("imageIndex", position);
                intent.putExtra("isDeletable", false);
                startActivity(intent);
                overridePendingTransition(R.anim.popup_enter_anim, 0);

            }
        });

        // Restores the index remembered from a previous bind.
        gridView.setSelection(position);
    }

    /**
     * Rebuilds one dot per picture and marks the dot at position, so 3 pictures at position 1 mark
     * the middle dot. An out-of-range position gets null from getChildAt and leaves all dots
     * normal.
     */
    private void refreshImgPosition(LinearLayout layout, int size, int position) {
        layout.removeAllViews();

        for (int j = 0; j < size; j++) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(R.drawable.tw_cardlist_dot_normal);
            icon.setPadding(0, 0, 10, 0);
            layout.addView(icon);
        }
        View view = layout.getChildAt(position);
        if (view != null && view instanceof ImageView) {
            ((ImageView) view)
                    .setImageResource(R.drawable.tw_cardlist_dot_current);
        }
    }

    /**
     * Takes the count from the list widget, not the database, and shows 0 for anything under 1. It
     * writes the count into mRecord and announces it as a MODIFY data-changed event for this
     * record.
     */
    private void refreshCommentCount() {
        int size = mConversionList.getItemCount();
        String videoCount = "";
        if (size < 1) {
            videoCount = String.format(getString(R.string.comment_count_title), 0);
        } else {
            videoCount = String.format(getString(R.string.comment_count_title), "" + size);
        }
        mCommentCountTitle.setText(videoCount);
        if (mRecord != null) {
            mRecord.commentCount = size;
            EventBus.getDefault().post(
                    new BaseSaveModel.DataChangedEvent(mRecord.id,
                            DataHelper.recordTypeName,
                            BaseSaveModel.DataChangedType.MODIFY));
        }
    }

    /**
     * Stamps the comment with the current time and resubmits it on the shared executor. The view
     * model's signal later hides the progress dialog.
     */
    private void doResendComment(final Comment comment) {
        if (commentSaveViewModel != null) {
            showSendingComment();
            comment.commentTime = System.currentTimeMillis();
            Utils.executor.execute(new Runnable() {
                @Override
                public void run() {
                    commentSaveViewModel.submitComment(comment);
                }
            });
        }
    }

    /**
     * Opens the toolbar prefilled with a coloured reply prefix and remembers the author's name,
     * which saveComment uses to strip that prefix. The user id from the list callback becomes
     * replyId.
     */
    private void doReplyComment(String username, long userId) {
        mToolbar.show(this);
        this.userName = username;
        String at = "回复 " + username + ":";
        SpannableString s = new SpannableString(at);
        s.setSpan(new ForegroundColorSpan(Color.argb(255, 24, 180, 237)), 0, at.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mToolbar.setContent(s);
        replyId = userId;
    }

    /**
     * Polls only when allowed and the record id is not a temporary one. It blocks further polls
     * until the view model signals back, and clears the detail text so that signal is not taken
     * for a record fetch. It passes the first listed comment's commentTime, or 0 when the list is
     * empty.
     */
    private void getRecentComment() {
        if (commentState == CommentState.CanGetComment) {
            if (mRecord != null && !BaseSaveModel.isTempId(mRecord.id)) {
                commentState = CommentState.CanNotGetComment;
                detailViewModel.setText("");
                Utils.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Comment> commentList = mConversionList.getDataList();
                        if (commentList != null && commentList.size() > 0) {
                            detailViewModel.loadComments(mRecord.id,
                                    commentList.get(0).commentTime);
                        } else {
                            detailViewModel.loadComments(mRecord.id, 0L);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns -1 while no record is loaded.
     */
    public long getWorkRecordId() {
        if (mRecord == null) {
            return -1;
        }
        return mRecord.id;
    }

    /**
     * Runs one poll per message and then reschedules itself 20 s later, until commentState becomes
     * ActivityDestroyed or the activity's handler field is cleared. Every message is logged,
     * whatever its what value.
     */
    private static class MyCommentHandler extends Handler {
        private WeakReference<RecordDetailActivity> recordDetailActivityWeakReference;

        MyCommentHandler(RecordDetailActivity recordDetailActivity) {
            this.recordDetailActivityWeakReference = new WeakReference<RecordDetailActivity>(recordDetailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordDetailActivity activity = recordDetailActivityWeakReference
                    .get();
            if (activity == null) {
                return;
            }
            if (msg.what == GET_RECENT_COMMENT) {
                activity.getRecentComment();
            }
            Log.i(TAG, "get msg");
            if (activity.commentState != CommentState.ActivityDestroyed) {
                if (activity.mCommentHandler != null) {
                    try {
                        activity.mCommentHandler.sendEmptyMessageDelayed(GET_RECENT_COMMENT,
                                GET_RECENT_COMMENT_DELAYED);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
