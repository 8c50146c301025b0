/*
 * Displays a paged, searchable list of work records with a floating clock that follows scrolling,
 * and lets the user comment on, reply to or delete records inline. onCreateView injects the views,
 * then onViewCreated runs init, which registers on EventBus, observes three view models, builds
 * the shared progress dialog, wires the views and adapter and loads the first page. List results
 * return through the UISignal handlers loadComplete and loadFailed, which bind the items and
 * choose between the list and one of two empty views. EventBus sync and data-change events reload
 * the list or patch single rows. Comment actions from the adapter open the toolbar, whose results
 * become Comment objects saved through CommentSaveViewModel with the stored mRecordId and replyId.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.RecordAdapter;
import com.norrovan.csp.customer.data.AtUser;
import com.norrovan.csp.customer.data.AttachmentExtend;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.data.RecordListItem;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.logical.Sync;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.CommentSaveViewModel;
import com.norrovan.csp.customer.model.RecordListViewModel;
import com.norrovan.csp.customer.model.RecordSaveViewModel;
import com.norrovan.csp.customer.module.UserListView;
import com.norrovan.csp.customer.ui.other.SelectMemberActivity;
import com.norrovan.csp.customer.ui.other.WorkRecordAddActivity;
import com.norrovan.csp.customer.utils.AudioPlayTool;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.AlertDialogFragment;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.PathXListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordListFragment extends Fragment {
    private static final String TAG = "RecordListFragment";

    ViewStub mRecordFilterEmptyView;

    EditText mSearchText;
    ImageView mDelSearch;
    public RecordListFragment signalTarget() {
        return this;
    }
    private RecordListViewModel viewModel;
    /**
     * Id of the comment being answered; 0 means a top-level comment. doReplyComment sets it, each
     * saveComment consumes it and resets it to 0, and opening a plain reply view clears it too.
     */
    private long replyId = 0;
    ViewStub emptyView;
    PathXListView listView;
    View clockView;

    /**
     * Optional; only queryByEmployee uses it, to push the chosen employee's name and id into the
     * title.
     */
    private RecordFragment.PopMenuCallback listener;

    public void setPopMenuListener(RecordFragment.PopMenuCallback listener) {
        this.listener = listener;
    }

    /**
     * Comment editing toolbar created in initView; its result listener turns typed text or
     * recorded audio into a saved comment.
     */
    AlertDialogFragment mToolbar;

    private RecordAdapter mAdapter;
    /*
        编辑工具条输入完成内容
     */
    private CommentSaveViewModel commentSaveViewModel;
    private RecordSaveViewModel saveViewModel;
    /**
     * Record that the next saved comment attaches to, set whenever the adapter opens the editor.
     */
    private long mRecordId;
    /**
     * Last height gap seen by keyBoardObserver, so layout passes with an unchanged gap do nothing.
     */
    private int currentInputHeight = 0;
    private int keyBoardHeight = 0;
    /**
     * Top offset of the tapped row as reported by the adapter; keyBoardObserver uses it to scroll
     * that row above the keyboard.
     */
    private int mScrollTop = 0;
    /**
     * Guards keyBoardObserver so the global layout listener is installed at most once per
     * fragment.
     */
    private boolean observerKeyBoard = false;
    /**
     * Name shown in the reply hint, kept so saveComment can strip that hint from the submitted
     * text.
     */
    private String userName;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection happens here so every view field is set before onViewCreated calls init, which
        // dereferences them.
        View layout = inflater.inflate(R.layout.workrecord_list_layout, container, false);
        ButterKnife.inject(this, layout);

        return layout;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept only so initAdapter can hand it to the RecordAdapter.
        this.savedInstanceState = savedInstanceState;
        init();
    }

    private Bundle savedInstanceState;


    /**
     * initAdapter reads the view model's items, so the view models must be created first, and the
     * adapter is attached before loadData so that bindData has an adapter when the first page
     * comes back.
     */
    private void init() {
        CspApplication.ensureAppInitialized();
        // Pairs with the unregister in onDestroyView; it starts delivery to the onEvent and
        // onEventMainThread handlers.
        EventBus.getDefault().register(this);
        viewModel = new RecordListViewModel(getActivity());
        viewModel.addObserver(this);

        commentSaveViewModel = new CommentSaveViewModel(getActivity());
        commentSaveViewModel.addObserver(this);

        saveViewModel = new RecordSaveViewModel(getActivity());
        saveViewModel.addObserver(this);


        // One dialog serves sync progress, list loading and comment sending; each of these paths
        // hides it again through hideDialog or dismiss.
        dialog = Utils.createProgressDialog(getActivity(), "", true);

        initView();
        initAdapter();
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Stops any playing audio comment before the view goes away and ends the EventBus delivery
        // registered in init.
        AudioPlayTool.getInstance(getActivity()).stop();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        AudioPlayTool.getInstance(getActivity()).stop();
        super.onPause();
    }

    /**
     * Sets the owner filter to id, which may be empty, notifies the title callback and reloads
     * from the first page; before init has created the view model the call does nothing.
     * setEmptyView later treats a non-empty owner filter as a filtered list.
     */
    public void queryByEmployee(String id, String name) {
        if (viewModel != null) {
            if(!TextUtils.isEmpty(id)){
                viewModel.setOwnerFilter(id);
            }else{
                viewModel.setOwnerFilter(id);
            }
            if (listener != null) {
                listener.updateTitle(name,id);
            }
            loadData();
        }
    }

    /**
     * Whether an emptied search box should reload the list; set true on a touch of the search box
     * and set by clearKeywords from its argument.
     */
    private boolean needReloadData;

    /**
     * The flag is stored before setText so the text watcher run by clearing the box sees it and
     * reloads only when asked; while the search box is not injected nothing changes.
     */
    public void clearKeywords(boolean needReloadData) {
        if(mSearchText != null) {
            this.needReloadData = needReloadData;
            mSearchText.setText("");
            viewModel.setKeyword("");
        }
    }

    private Dialog dialog;

    /**
     * Sync has finished: hides the progress dialog and ends any pull-to-refresh or load-more
     * state; a reload follows only when the event's change set contains 4.
     */
    public void onEventMainThread(BaseSaveModel.SyncLoadEndEvent event) {
        hideDialog();
        if (event.type == 1) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
        listView.stopRefresh();
        listView.stopLoadMore();

        if (event.dataChange != null) {
            if (event.dataChange.contains(4)) {
                loadData();
            }
        }
    }

    /**
     * The time is reset to now before resubmitting, and submitComment runs on Utils.executor off
     * the main thread; the delayed dialog stays hidden if a save signal arrives within 200 ms.
     */
    private void doResendComment(final Comment comment) {
        if (commentSaveViewModel != null) {

            showSendingComment();
            //重发时刷新时间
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
     * Opens the toolbar pre-filled with a coloured hint of the form "回复 name:" and remembers the
     * name and reply id; saveComment later removes exactly this prefix and sends replyId with the
     * comment.
     */
    private void doReplyComment(String username, long replyid) {
        mToolbar.show(getActivity());
        userName = username;
        String hit = "回复 " + username + ":";
        SpannableString sp = new SpannableString(hit);
        sp.setSpan(
                new ForegroundColorSpan(Color.argb(255, 24, 180, 237)), 0,
                hit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mToolbar.setContent(sp);
        replyId = replyid;
    }

    /**
     * Set by the comment save signals; lets the delayed show in showSendingComment skip the dialog
     * when sending has already ended.
     */
    private boolean sendCommentComplete = false;

    /**
     * The dialog is shown 200 ms later and only if no comment save signal has arrived in between,
     * so a save that ends within that time never shows it.
     */
    private void showSendingComment() {
        sendCommentComplete = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && !sendCommentComplete) {
                    dialog.show();
                }
            }
        }, 200);
    }

    /**
     * Any exception thrown by dismiss is printed and swallowed, so callers can hide the dialog
     * whatever its state.
     */
    private void hideDialog() {
      try{
          if (dialog != null) {
              dialog.dismiss();
          }
      }catch (Exception e){
          e.printStackTrace();
      }
    }

    /**
     * Delivered on the posting thread rather than the main thread. Names are compared
     * case-insensitively: a start shows the dialog, a complete dismisses it, and other names are
     * ignored.
     */
    public void onEvent(Event event) {
        if (event == null) {
            return;
        }
        String mname = event.getName();
        if (mname != null) {
            if (mname.equalsIgnoreCase("Event.syncLoadStart")) {
                dialog.show();
            } else if (mname.equalsIgnoreCase("Event.syncLoadComplete")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }

    }

    /**
     * Patches the list after a save: comment changes refresh only the owning record's row, record
     * deletions remove the row, and record additions or edits reload from the first page.
     */
    public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {

        final BaseSaveModel.DataChangedType changedType = event.getChangedType();
        if (event.getTypeName().equals(BaseSaveModel.OperationType.RECORD_COMMENT.getTypeName())) {

            RecordListItem item = viewModel.loadRecordItem(event.getId());
            mAdapter.updateItem(item);
            setEmptyView();

        } else if (event.getTypeName().equals(BaseSaveModel.OperationType.RECORD.getTypeName())) {
            if(changedType == BaseSaveModel.DataChangedType.DELETE){
                long id = event.getId();
                // Selects the row before the removed one: a returned index of 5 selects 4, and 0
                // gives -1, which is clamped to 0.
                int position = mAdapter.removeItemById(id) -1;
                if(position<0){
                    position = 0;
                }
                listView.setSelection(position);
                setEmptyView();
            }else {
                WorkRecordV3 record = Utils.getDataManager().getWorkRecord(event.getId());
                viewModel.loadRecordItem(event.getId());
                if(record != null) {
                    // Additions and edits to other users' records are ignored unless the current
                    // user's level is 1; with no cached level, only the user's own records pass.
                    // Example: a record owned by user 12 seen by user 30 reloads at level 1 and
                    // returns here at level 2.
                    if (changedType == BaseSaveModel.DataChangedType.ADD || changedType == BaseSaveModel.DataChangedType.MODIFY) {
                        UserLevel myUserLevel = UserCache.getUserLevel(Utils.toLong(Application.getAccountPreferences().getUserId()));
                        if (myUserLevel != null) {
                            if (!(myUserLevel.userLevel == 1 || record.owner == Long.parseLong(Application.getAccountPreferences().getUserId()))) {
                                return;
                            }
                        } else if (record.owner != Long.parseLong(Application.getAccountPreferences().getUserId())) {
                            return;
                        }
                    }
                    // Both branches reload the first page rather than patching one row.
                    if (changedType == BaseSaveModel.DataChangedType.ADD) {
                        viewModel.firstPage();

                        setEmptyView();
                    } else if (changedType == BaseSaveModel.DataChangedType.MODIFY) {
                        viewModel.firstPage();

                        setEmptyView();
                    }
                }
            }

        }
    }

    private void initView() {
        // Setting a ViewStub visible inflates it the first time, so these listeners run when
        // setEmptyView first shows a stub; this one wires the empty view's add and sync buttons.
        emptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                View button = inflated.findViewById(R.id.record_empty_add);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WorkRecordAddActivity.class);
                        startActivity(intent);
                    }
                });

                final View syncButton = inflated.findViewById(R.id.record_sync_button);
                syncButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog shown here is hidden again by hideDialog in the sync end
                        // handler.
                        dialog.show();
                        Sync.startSync(getActivity(), false);
                    }
                });
            }
        });

        mRecordFilterEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
            }
        });

        // Load-more stays off until bindData finds that the view model has more pages.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new PathXListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts a non-silent sync rather than reloading the local first
                // page.
                syncLoad(false);
            }

            @Override
            public void onLoadMore() {
                loadNext();
            }
        });
        // Image loading pauses while the list scrolls or flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true,
                true));

        // Each time the clock lines up with a new row, that row's last-modified time fills the
        // digital date and time and animates the hands from their previous angles.
        listView.setOnPositionChangedListener(new PathXListView.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(PathXListView view, int pos, View item) {

                RecordListItem recordItem = (RecordListItem) view.getAdapter().getItem(pos);
                if (recordItem != null) {
                    setDate(recordItem);

                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(recordItem.lastModifiedDate);
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                    String date = formatter.format(c.getTime());
                    // Example: 09:05 splits into hour 9 and minute 5, which computeAni turns into
                    // 270 degrees for the hour hand and 30 for the minute hand.
                    date = date.split(":")[0] + ":" + date.split(":")[1];
                    String [] strs =date.split(":");
                    int clockMinute =Integer.parseInt(strs[1]);
                    int clockHour =Integer.parseInt(strs[0]);
                    RotateAnimation[] ras =computeAni(clockMinute,clockHour);

                    ImageView clockMinuteView = (ImageView) getView().findViewById(R.id.clock_face_minute);
                    clockMinuteView.startAnimation(ras[0]);
                    ImageView clockHourView = (ImageView) getView().findViewById(R.id.clock_face_hour);
                    clockHourView.setImageResource(R.drawable.clock_hour_rotatable);
                    clockHourView.startAnimation(ras[1]);

                }
            }

            @Override
            public void onScollPositionChanged(View view, int top) {
                // Moves the clock with the scroll by setting its top margin to the offset the list
                // reports.
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) clockView.getLayoutParams();
                marginParams.setMargins(0, top, 0, 0);
                clockView.setLayoutParams(marginParams);
            }
        });
        // Not focusable until touched, so the box does not take focus or raise the keyboard on its
        // own. A touch makes it focusable, requests focus and enables reloading on an emptied box,
        // and returning false lets the touch go on to the EditText.
        mSearchText.setFocusable(false);
        mSearchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSearchText.setFocusable(true);
                mSearchText.setFocusableInTouchMode(true);
                mSearchText.requestFocus();
                needReloadData = true;
                return false;
            }
        });
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String etString = mSearchText.getText().toString().trim();
                if (!TextUtils.isEmpty(etString)) {
                    mDelSearch.setVisibility(View.VISIBLE);
                    viewModel.setKeyword(etString);
                    loadData();
                } else {
                    viewModel.setKeyword("");
                    mDelSearch.setVisibility(View.INVISIBLE);
                    if(needReloadData) {
                        loadData();
                    }
                }
            }
        });
        //删除搜索栏内容
        mDelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher above, which clears the keyword.
                mSearchText.setText("");
            }
        });

        //顶部（评论编辑工具栏
        mToolbar = new AlertDialogFragment();
        mToolbar.setToolbarResultListener(new AlertDialogFragment.ToolbarResultListener() {
            @Override
            public void recordingStop(String filePath, long duration) {
                AttachmentV3 attachmentV3 = AttachmentV3.createNewAttachment("audio");
                attachmentV3.localPath = filePath;
                AttachmentExtend attachmentExtend = new AttachmentExtend();
                attachmentExtend.playtime = duration;
                attachmentV3.extend = Utils.toJson(attachmentExtend);
                saveComment(attachmentV3);
            }

            @Override
            public void inputTextChanged(String text) {
                // Blank input is ignored, so no empty comment is saved.
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                saveComment(text);
            }

            @Override
            public void selectMember() {
                goAt();
            }

            @Override
            public void popWindowDismiss() {
                hideInputMethodWindow();
            }
        });
    }

    /**
     * Does nothing once the fragment is detached from its activity; otherwise the keyboard is
     * hidden through the given view's window token.
     */
    private void hideInput(EditText edittext){
        final Activity activity = getActivity();
        if(activity!=null){
            final InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

        }
    }

    /**
     * The hide runs 100 ms later on the main thread, using the search box's window token.
     */
    private void hideInputMethodWindow() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideInput(mSearchText);
            }
        }, 100);

    }

    /**
     * Fills the clock's digital labels. Times of 0 or less leave them unchanged, and any
     * exception, such as a missing view, is ignored. Example: 3 March at 14:07 shows "3月3日" and
     * "14:07".
     */
    private void setDate(RecordListItem item) {
        long date = item.lastModifiedDate;
        if (date > 0) {
            try {
                Calendar cal1 = Calendar.getInstance();
                cal1.setTimeInMillis(date);
                SimpleDateFormat formatter = new SimpleDateFormat("M月d日");
                String pointDate = formatter.format(cal1.getTime());

                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                String pointTime = timeFormat.format(cal1.getTime());
                TextView pointDateView = (TextView) getView().findViewById(R.id.clock_digital_date);
                pointDateView.setText(pointDate);
                TextView pointTimeView = (TextView) getView().findViewById(R.id.clock_digital_time);
                pointTimeView.setText(pointTime);
            } catch (Exception e) {

            }
        }
    }

    /**
     * End angles of the previous minute and hour animations, starting at 0 for both, so each new
     * animation starts where the hands were left.
     */
    private float []lastTime ={0,0};

    /**
     * Converts to degrees at 6 per minute and 30 per hour; the hour is not reduced modulo 12 and
     * is not advanced by the minutes. Example: 14:35 gives 210 for the minute hand and 420 for the
     * hour hand, which looks the same as 60.
     */
    private float [] computMinAndHour(int min,int hour){
        float minue =6*min;
        float hour30 =hour*30;
        return  new float[]{minue,hour30};
    }

    /**
     * Builds two 800 ms rotations about each view's centre, minute first and hour second as the
     * caller expects, and records their end angles in lastTime. Fill before and after keep each
     * hand at its final angle once the animation ends.
     */
    private RotateAnimation[] computeAni(int min,int hour){
        RotateAnimation[]  ras = new RotateAnimation[2];
        float ret []= computMinAndHour(min,hour);

        RotateAnimation ra1 = new RotateAnimation(lastTime[0],ret[0],Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        ra1.setFillAfter(true);
        ra1.setFillBefore(true);
        ra1.setDuration(800);
        ras[0]=ra1;
        lastTime[0]=ret[0];

        RotateAnimation ra2 = new RotateAnimation(lastTime[1],ret[1],Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        ra2.setFillAfter(true);
        ra2.setFillBefore(true);
        ra2.setDuration(800);
        ras[1]=ra2;
        lastTime[1]=ret[1];
        return ras;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A picked member is remembered in atUsers for getContent and inserted into the
                // editor as a coloured "@name ", whose span covers the @ and the name but not the
                // trailing space. When the cursor is past the start, the character just before it
                // is deleted first, and the cursor ends at the end of the text.
                case SelectMemberActivity.SELECT_MEMBER:
                    Bundle bundle = data.getExtras();
                    String username = bundle.getString("at_username");
                    // The id arrives as a long and is kept as its decimal string, so 42 becomes
                    // "42".
                    String userid = bundle.getLong("at_userid") + "";
                    atUsers.add(new AtUser(username, userid));
                    InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    String str = "@" + username + " ";
                    SpannableString sp = new SpannableString(str);
                    sp.setSpan(
                            new ForegroundColorSpan(Color.argb(255, 0, 187, 210)), 0,
                            username.length() + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    EditText et = mToolbar.getEditor();
                    int index = et.getSelectionStart();
                    Editable editable = et.getText();
                    if (index - 1 >= 0) {
                        editable.replace(index - 1, index, "");
                    }
                    editable.append(sp);
                    et.setText(editable);
                    et.setSelection(editable.length());
                    et.requestFocus();
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Members picked so far; getContent rewrites one occurrence per entry into the mention markup.
     */
    private List<AtUser> atUsers = new ArrayList<>();

    /**
     * The toolbar's keyboard is hidden before the picker opens; its result comes back in
     * onActivityResult.
     */
    private void goAt() {
        mToolbar.hideInputMethodWindow();
        Intent i = new Intent(getActivity(), SelectMemberActivity.class);

        startActivityForResult(i, SelectMemberActivity.SELECT_MEMBER);
    }

    public String getContent(String content) {

        for (int i = 0; i < atUsers.size(); i++) {
            String user = atUsers.get(i).name;
            user = Utils.escapeRegex(user);
            content = content.replaceFirst("@" + user, "{@!&*%" + user + "," + atUsers.get(i).id + "}");
        }
        content = content.replace("{@!&*%", "{@");
        return content.trim();
    }

    /**
     * Strips the reply hint, converts mentions and creates a text comment on the current record
     * with the current user as owner. It then consumes replyId, so the next comment is not a reply
     * unless set again, and closes the toolbar.
     */
    private void saveComment(String content) {
        showSendingComment();
        String rep = "回复 " + userName + ":";
        // Only the exact prefix written by doReplyComment is removed, escaped because replaceFirst
        // takes a regex.
        if (content.startsWith(rep)) {
            content = content.replaceFirst(Utils.escapeRegex(rep), "");
        }
        content = getContent(content);
        Comment comment = Comment.createTextComment(content.trim(), "WorkRecord", mRecordId);
        comment.owner = Utils.toLong(Application.getAccountPreferences().getCurrentUserId());
        comment.replyId = replyId;
        replyId = 0;
        if (commentSaveViewModel != null) {
            commentSaveViewModel.save(comment);
        }
        updateComment();
    }

    /**
     * Same flow as the text version for a recorded audio attachment, without hint or mention
     * processing.
     */
    private void saveComment(AttachmentV3 attachmentV3) {
        showSendingComment();
        Comment comment = Comment.createAttachmentComment(attachmentV3, "WorkRecord", mRecordId);
        comment.owner = Utils.toLong(Application.getAccountPreferences().getCurrentUserId());
        comment.replyId = replyId;
        replyId = 0;
        if (commentSaveViewModel != null) {
            commentSaveViewModel.save(comment);
        }
        updateComment();
    }

    private void updateComment() {
        mToolbar.dismiss();
        hideInputMethodWindow();
    }

    /**
     * Shows the employee picker anchored at the search box; picking an entry filters the list by
     * that owner through queryByEmployee.
     */
    public void showFilterPopMenu() {
        hideInput(mSearchText);
        UserListView menuView = new UserListView(getActivity());
        menuView.showView(mSearchText);
        menuView.setListener(new UserListView.OnItemClickListener() {
            @Override
            public void onItemClick(String id, String name) {
                queryByEmployee(id, name);
            }
        });
    }

    /**
     * Runs for every observed view model. It always hides the dialog, ends refresh states and
     * attaches the clock as the list's scrollbar panel, then binds items for the list model or
     * marks a comment save complete.
     */
    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void loadComplete(UISignal signal) {
        hideDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setScrollBarPanel(clockView);
        if (signal.getSource() instanceof RecordListViewModel) {
            bindData();
        }

        if (signal.getSource() instanceof CommentSaveViewModel) {
            sendCommentComplete = true;
            hideDialog();

        }


    }

    /**
     * On a list failure the adapter is rebound to whatever items the view model holds; on a
     * comment failure the model's message is shown as a toast.
     */
    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void loadFailed(UISignal signal) {
        hideDialog();
        if (signal.getSource() instanceof RecordListViewModel) {
            listView.stopRefresh();
            listView.stopLoadMore();
            bindData();
        }
        if (signal.getSource() instanceof CommentSaveViewModel) {
            sendCommentComplete = true;
            hideDialog();
            Utils.showToast(getActivity(), commentSaveViewModel.getMessage());
        }


    }



    private void loadFirstPage() {
        viewModel.firstPage();
    }

    /**
     * Load-more is stopped first so only the refresh state stays active during the sync.
     */
    private void syncLoad(boolean isSilent) {
        listView.stopLoadMore();
        Sync.startSync(getActivity(), isSilent);
    }

    /**
     * Both stubs are hidden first, then exactly one of the list, the plain empty view or the
     * filtered empty view is shown. Example: no items with keyword "abc" shows the filtered view,
     * while no items with no keyword and no owner filter shows the add-and-sync view.
     */
    private void setEmptyView() {
        mRecordFilterEmptyView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (mAdapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(viewModel.getKeyword()) && TextUtils.isEmpty(viewModel.getOwnerFilter())) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                mRecordFilterEmptyView.setVisibility(View.VISIBLE);
            }

            listView.setVisibility(View.GONE);

        }
    }


    /**
     * Ends any refresh before asking the view model for the next page.
     */
    private void loadNext() {
        listView.stopRefresh();
        viewModel.nextPage();
    }

    private void loadData() {
        loadFirstPage();
    }

    /**
     * Replaces the adapter's items with the view model's, enables load-more only when more pages
     * exist, hides the clock and picks the matching empty state.
     */
    private void bindData() {
        mAdapter.setItems(viewModel.getItems());
        if (viewModel.isHasMore()) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        clockView.setVisibility(View.GONE);
        setEmptyView();
    }

    /**
     * The adapter starts with whatever items the view model already holds; its callbacks route
     * reply, delete and resend actions back here.
     */
    private void initAdapter() {
        mAdapter = new RecordAdapter(listView, RecordListFragment.this.getActivity(), savedInstanceState);
        listView.setAdapter(mAdapter);
        mAdapter.setItems(viewModel.getItems());
        mAdapter.setOnViewClickListener(new RecordAdapter.OnViewClickListener() {
            @Override
            public void openReplyView(int center, long recordId, int top) {
                // System record ids only get a toast and never open the editor.
                if(PrivilegeOperation.isSystemId(recordId)){
                  Utils.showToast(getActivity(), getResources().getString(R.string.demo_workrecord_tip));
                }else {
                    // A plain comment: replyId is cleared so an earlier reply target is not
                    // reused.
                    replyId = 0;
                    mToolbar.show(RecordListFragment.this.getActivity());
                    mRecordId = recordId;
                    Log.d(TAG, "top offset:" + top);
                    mScrollTop = top;
                    if (!observerKeyBoard) {
                        observerKeyBoard = true;
                        keyBoardObserver();
                    }
                }
            }

            @Override
            public void deleteRecord(long recordId) {
                delRecord(recordId);
            }

            @Override
            public void onResendComment(Comment comment) {
                doResendComment(comment);
            }

            @Override
            public void onReplyComment(String username, long replyid, long recordId, int top) {
                if(PrivilegeOperation.isSystemId(recordId)){
                  Utils.showToast(getActivity(), getResources().getString(R.string.demo_workrecord_tip));
                }else {
                    doReplyComment(username, replyid);
                    mRecordId = recordId;
                    Log.d(TAG, "top offset:" + top);
                    mScrollTop = top;
                    if (!observerKeyBoard) {
                        observerKeyBoard = true;
                        keyBoardObserver();
                    }
                }
            }
        });
    }

    /**
     * Tracks the keyboard by comparing the root view's height with the visible window frame on
     * every layout pass; a gap over 150 px counts as the keyboard being shown. The list's layout
     * params must be RelativeLayout params.
     */
    private void keyBoardObserver() {
        final int tabBarHeight = Utils.dip2px(getActivity(), 50);
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();

                listView.getWindowVisibleDisplayFrame(r);

                int screenHeight = listView.getRootView().getHeight();
                final int heightDifference = screenHeight - (r.bottom - r.top);

                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();

                if (heightDifference != currentInputHeight) {
                    currentInputHeight = heightDifference;
                    if (heightDifference > 150) {// 高度差超过阈值视为输入法弹出

                        keyBoardHeight = heightDifference;
                        Log.d(TAG, "键盘弹出");

                        // Example: row top 1200, keyboard 800, list height 1600 and tab bar 150 px
                        // give 250, so the bottom margin becomes 650 and the list scrolls by 250
                        // after 100 ms. A zero or negative value scrolls at once without changing
                        // the margin.
                        final int scrollHeight = mScrollTop + keyBoardHeight - listView.getHeight() - tabBarHeight;
                        if(scrollHeight>0) {
                            layoutParams.bottomMargin = keyBoardHeight - tabBarHeight;
                            listView.setLayoutParams(layoutParams);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(scrollHeight, 200);
                                }
                            }, 100);
                        }else{
                            listView.smoothScrollBy(scrollHeight, 200);
                        }
                    } else {
                        // The keyboard is gone, so the list's bottom margin is restored to 0.
                        Log.d(TAG, "键盘收起");
                        layoutParams.bottomMargin = 0;
                        listView.setLayoutParams(layoutParams);


                    }

                }


            }
        });
    }

    /**
     * Asks for confirmation first; only the OK button deletes, and both buttons close the dialog.
     */
    private void delRecord(final long id) {
        final CommAlertDialog alertDialog = new CommAlertDialog(getActivity());
        alertDialog.setMessage(getResources().getString(
                R.string.delete_record_msg));
        alertDialog.setCancelText(getResources().getString(
                R.string.cancel));
        alertDialog.setOkText(getResources().getString(
                R.string.delete_customer_text));
        alertDialog.setCancelClick(new CommAlertDialog.CancelClick() {
            @Override
            public void CancelClick() {
                alertDialog.dismiss();
            }
        });
        alertDialog.setOkClick(new CommAlertDialog.OkClick() {
            @Override
            public void OkClick() {
                alertDialog.dismiss();
                del(id);
            }
        });
        alertDialog.show();
    }

    /**
     * A record missing from the data manager is ignored. Simple records also log an analytics
     * event before the deletion is handed to the save view model with the record's customer.
     */
    private void del(long id) {
        WorkRecordV3 workRecord = Utils.getDataManager().getWorkRecord(id);
        if (workRecord != null) {
            if(workRecord.isSimpleRecord()){
                MobclickAgent.onEvent(getActivity(), "delete-record-sample");
            }
            saveViewModel.deleteRecord(workRecord, workRecord.customer);
        }
    }
}
