/*
 * Shows a list of comments as rows inside the comment_listview container and reuses row views
 * across refreshes. setCommentList copies the data, binds each position through addCommentItem and
 * hides leftover rows. Each row shows the author, an optional reply target, the time, text with @
 * mentions bolded, an optional voice clip and a resend marker for comments that failed to sync.
 * Taps go to a CommentListener, and long presses open a copy popup. Voice playback runs through
 * AudioPlayTool, and a handler tracks whether this layout's clip is still playing.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentExtend;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.utils.AttributeStringHelper;
import com.norrovan.csp.customer.utils.AudioPlayTool;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.speex.recorder.CMSpeexPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Class Name: CommentLayout <br>
 * Description 显示评论的布局
 */
public class CommentLayout extends LinearLayout {

    /**
     * Copy of the last list given; stays null until the first setCommentList call.
     */
    private List<Comment> mDataList;
    private CommentListener commentListener;
    private PopupWindow mPopupWindow;
    /**
     * Trimmed text of the row last long-pressed; the copy button puts exactly this on the
     * clipboard.
     */
    private String copyContent = "";
    private LinearLayout listlayout;

    /**
     * Clip length in seconds that maps to the widest bubble; together with MAX_WIDTH and
     * MIN_WIDTH, which are passed to Utils.dpToPx as dp, it sets the bubble width range in
     * setWidth.
     */
    private static final int MAX_TIME = 180;
    private static final int MAX_WIDTH = 120;
    private static final int MIN_WIDTH = 40;
    /**
     * A token set to the current time when playback starts and passed to seekTo; the handler
     * compares the player's playback position with it to tell whether an event concerns this
     * layout's clip.
     */
    private long playerMessageId;
    /**
     * Icon of the clip last started, kept so setStopPlayIco can reset it.
     */
    private ImageView curr;
    private final Map<SpannableString, String> cacheSting = new HashMap<>();
    /**
     * Row pool indexed by list position; it only grows, and rows past the data size are hidden
     * rather than removed.
     */
    private final List<View> listCommentView = new ArrayList<>();

    public CommentLayout(Context context) {
        super(context);
    }

    public CommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCommentListener(CommentListener listener) {
        this.commentListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // getCommentView adds rows to this container, so the layout must come from XML that
        // contains comment_listview.
        listlayout = (LinearLayout) findViewById(R.id.comment_listview);
    }

    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public List<Comment> getDataList() {
        return mDataList;
    }

    /**
     * A null list keeps the previous data and rebinds it; any other list replaces the data. Rows
     * are bound in order, so position i always uses pooled row i.
     */
    public void setCommentList(List<Comment> list) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        if (list != null) {
            mDataList.clear();
            mDataList.addAll(list);
        }
        for (int i = 0; i <= mDataList.size() - 1; i++) {
            addCommentItem(i);
        }
        hideNoDataComment();

    }

    private void hideNoDataComment() {
        int size = mDataList.size();
        // Example: with 3 comments and 5 pooled rows, rows 3 and 4 are hidden; addCommentItem
        // makes them visible again when a later list is long enough.
        for (int i = size; i <= listCommentView.size() - 1; i++) {
            listCommentView.get(i).setVisibility(GONE);
        }
    }

    /**
     * Returns the pooled row at index, or inflates a new row and appends it to both the pool and
     * the container. Callers go in order from 0, so a new row always lands at the index asked for.
     */
    private View getCommentView(int index) {
        View view;
        if (listCommentView.size() > index) {
            view = listCommentView.get(index);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.comment_right_layout, null);
            listCommentView.add(view);
            listlayout.addView(view);
        }
        return view;
    }

    private void addCommentItem(final int mIndex) {
        final Comment data = mDataList.get(mIndex);
        String time = " [" + Utils.formatTime(data.commentTime) + "]: ";
        View typeView = getCommentView(mIndex);
        // The holder is stored under its own tag key because the plain tag is overwritten with the
        // local id at the end of binding.
        ViewHolder holder = (ViewHolder) typeView.getTag(R.id.tag_comment_viewholder);
        if (holder == null) {
            holder = new ViewHolder();
            holder.errorStatus = (ImageView) typeView.findViewById(R.id.error_status);
            holder.soundView = typeView.findViewById(R.id.soundView);
            holder.sound = (RelativeLayout) typeView.findViewById(R.id.sound);
            holder.content = (TextView) typeView.findViewById(R.id.content);
            holder.soundIco = (ImageView) typeView.findViewById(R.id.sound_ico);
            holder.soundTime = (TextView) typeView.findViewById(R.id.sound_time);
            typeView.setTag(R.id.tag_comment_viewholder, holder);
        }
        typeView.setVisibility(VISIBLE);
        final ImageView errorStatus = holder.errorStatus;
        View soundView = holder.soundView;
        RelativeLayout sound = holder.sound;
        final TextView content = holder.content;
        final ImageView soundIco = holder.soundIco;
        final TextView soundTime = holder.soundTime;
        //获取昵称
        User user = UserCache.getUserById(data.owner);
        String userName;
        if (user != null) {
            userName = user.name;
        } else {
            userName = "";
        }
        SpannableString ssUserName = setSpan(userName, data.id, data.owner);
        String replyUserName = null;
        SpannableString ssReplyUserName = null;
        // The reply target is looked up only among the comments in this list; if the comment or
        // its user is not found, no "回复" part is added.
        Comment replyComment = getCommentById(data.replyId);
        if(replyComment!=null){
            User user1 = UserCache.getUserById(replyComment.owner);
            if(user1!=null){
                replyUserName = user1.name;
                ssReplyUserName = setSpan(replyUserName, data.id, user1.userId);
            }
        }
        // Builds "name回复target [time]: content", with the names as styled spans.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ssUserName);
        if (!TextUtils.isEmpty(ssReplyUserName) && !TextUtils.isEmpty(ssReplyUserName.toString())) {
            ssb.append("回复").append(ssReplyUserName);
        }
        ssb.append(time);
        if (!TextUtils.isEmpty(data.content)) {
            ssb.append(atClickSpan(data.content));
        }
        content.setText(ssb);
        content.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View arg0) {
                copyContent = content.getText().toString().trim();
                getPopupWindowsInstance();
                final int[] position = new int[2];
                content.getLocationInWindow(position);
                // Places the copy popup above the text, at the text's horizontal middle less 25 dp
                // and its height plus 45 dp up; the window position read just before is not used.
                mPopupWindow.showAsDropDown(content, content.getWidth() / 2 - Utils.dpToPx(getContext(), 25.0F),
                        -content.getHeight() - Utils.dpToPx(getContext(), 45.0F));
                return true;
            }
        });
        // Captured for the reply callbacks, so tapping a row replies to that row's author.
        final String finalUserName = userName;
        content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    final int padding = getResources().getDimensionPixelOffset(R.dimen.commend_layout_padding);
                    // Distance from this row's bottom to the list's bottom, less padding; e.g.
                    // list height 800, row bottom 500 and padding 20 give 280.
                    final int offset = listlayout.getHeight() - listCommentView.get(mIndex).getBottom() - padding;
                    commentListener.onReplyComment(finalUserName, data.id, offset);
                }
            }
        });
        // Tapping the duration label acts the same as tapping the text.
        soundTime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    final int padding = getResources().getDimensionPixelOffset(R.dimen.commend_layout_padding);
                    final int offset = listlayout.getHeight() - listCommentView.get(mIndex).getBottom() - padding;
                    commentListener.onReplyComment(finalUserName, data.id, offset);
                }
            }
        });
        errorStatus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onResendComment(data);
                }
            }
        });
        final AttachmentV3 audioAttachment = data.getAudioAttachment();
        if (audioAttachment != null) {
            soundView.setVisibility(VISIBLE);
            long time0 = 0L;
            AttachmentExtend extendObj;
            // The duration comes from playtime in the extend JSON. If extend is empty or does not
            // parse, no label is set and the width uses 0 seconds, which is the minimum.
            if (!TextUtils.isEmpty(audioAttachment.extend) && (extendObj = Utils.parseJson(audioAttachment.extend, AttachmentExtend.class)) != null) {
                soundTime.setText(extendObj.playtime + "''");
                time0 = extendObj.playtime;
            }
            setWidth(sound, time0);
            sound.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    playAudio(soundIco, audioAttachment, false);

                }
            });
        } else {
            soundView.setVisibility(GONE);
            content.setVisibility(VISIBLE);
        }
        // Any nonzero syncErrorCode shows the marker; its listener reads the comment back from the
        // view tag set on the next lines.
        if (data.syncErrorCode != 0) {
            errorStatus.setVisibility(VISIBLE);
            errorStatus.setOnClickListener(errorStatusClickListener);
            errorStatus.setTag(data);
        } else {
            errorStatus.setVisibility(GONE);
        }
        // The plain tag holds the local id, while the holder keeps its keyed tag.
        typeView.setTag(data.localId);
    }

    /**
     * Linear search by server id; returns the first match, or null when replyId matches no comment
     * in the list.
     */
    private Comment getCommentById(long id) {
        Comment comment=null;
        for (Comment c : mDataList) {
            if (c.id == id) {
                comment = c;
                break;
            }
        }
        return comment;
    }

    /**
     * Wraps the name in a MyClickSpan that tints it and carries the comment id and user id.
     */
    private SpannableString setSpan(String userName, long id, long userId) {
        SpannableString ss;
        if (cacheSting.containsKey(userName)) {
            ss = SpannableString.valueOf(cacheSting.get(userName));
        } else {
            ss = new SpannableString(userName);
            ss.setSpan(new MyClickSpan(id, userId, true), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!cacheSting.containsKey(userName))
                cacheSting.put(ss, userName);
        }
        return ss;
    }

    /**
     * 为@XXX做特殊处理
     */
    private SpannableString atClickSpan(String content) {
        // For each match of atPattern, the text before the match is copied unchanged. In the
        // match, "{@" becomes " @" and "}" becomes a space, and only the part before the first
        // comma is shown. Example: a match "{@Bob,12}" becomes " @Bob,12 ", shows " @Bob", and
        // bolds it because the part after the comma is not blank.
        Matcher rmatcher = AttributeStringHelper.atPattern.matcher(content);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        int findstart = 0;
        while (rmatcher.find()) {
            if (rmatcher.start() >= 0) {
                String res = rmatcher.group();
                String str = res.replace("{@", " @").replace("}", " ");
                CharSequence substringfull = content.subSequence(findstart, rmatcher.start());
                spannable.append(substringfull);
                findstart = rmatcher.end();
                final String[] split = str.split(",");
                spannable.append(split[0]);
                if (split.length > 1 && !"@".equals(str.trim()) && split[1].trim().length() > 0) {
                    spannable.setSpan(new MyClickSpan(0, 0, false), spannable.length() - split[0].length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Appends the text after the last match, or the whole string when nothing matched.
        if (findstart < content.length()) {
            spannable.append(content.subSequence(findstart, content.length()));
        }
        return new SpannableString(spannable);
    }

    private void dismissPopupWindowInstance() {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
    }

    /**
     * Creates the popup on first use; later calls dismiss the popup already showing so
     * showAsDropDown can place it again.
     */
    private void getPopupWindowsInstance() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        } else {
            initPopuptWindow();
        }
    }

    @SuppressWarnings("deprecation")
    private void initPopuptWindow() {
        View popupWindow = LayoutInflater.from(getContext()).inflate(R.layout.textview_popup_window, null);
        TextView btnCopy = (TextView) popupWindow.findViewById(R.id.btnCopy);
        btnCopy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissPopupWindowInstance();
                @SuppressWarnings("deprecation")
                ClipboardManager clip = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
                clip.setText(copyContent); // 复制
                Utils.showToast(getContext(), "文本已经复制");
            }
        });
        // The popup is 90 dp wide and 40 dp high.
        mPopupWindow = new PopupWindow(popupWindow, Utils.dpToPx(getContext(), 90), Utils.dpToPx(getContext(), 40));
        // A non-null transparent background is set so outside touches can dismiss the popup.
        mPopupWindow.setBackgroundDrawable(getDrawable());
        mPopupWindow.setOutsideTouchable(true);
    }

    private Drawable getDrawable() {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(getContext().getResources().getColor(android.R.color.transparent));
        return drawable;
    }

    /**
     * 根据语音时长设置语音消息的宽度
     */
    private void setWidth(RelativeLayout sound, long time) {
        // Width is 40 dp plus time/180 of 80 dp, clamped to 40 to 120 dp. Example: 90 seconds
        // gives 40 + 40 = 80 dp, and 200 seconds gives about 129 dp, which is clamped to 120.
        int extend = Utils.dpToPx(getContext(), (float) MIN_WIDTH);
        int d = (int) (time / (float) MAX_TIME * Utils.dpToPx(getContext(), MAX_WIDTH - MIN_WIDTH));
        int w = d + extend;
        if (w >= Utils.dpToPx(getContext(), (float) MAX_WIDTH)) {
            w = Utils.dpToPx(getContext(), (float) MAX_WIDTH);
        }
        if (w < Utils.dpToPx(getContext(), (float) MIN_WIDTH)) {
            w = Utils.dpToPx(getContext(), (float) MIN_WIDTH);
        }
        // Casts to LinearLayout params, so the bubble's parent in the row layout must be a
        // LinearLayout.
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) sound.getLayoutParams();
        layoutParam.width = w;
        sound.setLayoutParams(layoutParam);
    }

    /**
     * True while this layout's clip plays; playAudio uses it to choose between stopping and
     * starting.
     */
    private boolean isPlay = false;

    /**
     * Receives player events set through CMSpeexPlayer. It holds the layout only weakly, so queued
     * messages do not keep a detached layout alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CommentLayout> commentLayoutWeakReference;

        MyHandler(CommentLayout commentLayout) {
            commentLayoutWeakReference = new WeakReference<>(commentLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentLayout commentLayout = commentLayoutWeakReference.get();
            if (commentLayout == null) return;
            switch (msg.what) {
                // 开始播放
                case 0:
                    // Marks the clip as playing only when the player still carries this layout's
                    // token, so events for playback started elsewhere are ignored.
                    if (AudioPlayTool.getInstance(commentLayout.getContext()).getPlaybackPosition() == commentLayout.playerMessageId) {
                        commentLayout.isPlay = true;
                    }
                    break;
                // 停止播放
                case 1:
                    // Any stop event resets the state, whichever clip it concerns.
                    commentLayout.isPlay = false;
                    commentLayout.setStopPlayIco();
                    break;
                // 当前语音停止播放
                case 8:
                    if (AudioPlayTool.getInstance(commentLayout.getContext()).getPlaybackPosition() == commentLayout.playerMessageId) {
                        commentLayout.isPlay = false;
                        commentLayout.setStopPlayIco();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private final MyHandler handler = new MyHandler(this);

    /**
     * 播放语音
     */
    @SuppressWarnings("deprecation")
    private void playAudio(final ImageView soundIco, final AttachmentV3 attachment, boolean isLocal) {
        // A tap while a clip plays stops playback instead of starting the tapped clip.
        if (isPlay) {
            AudioPlayTool.getInstance(getContext()).stop();
            setStopPlayIco();
        } else {

            curr = soundIco;
            // Restarts the animation from frame 2, the same frame that setStopPlayIco leaves
            // showing.
            soundIco.setImageResource(R.anim.receive_audio_message);
            AnimationDrawable anim = (AnimationDrawable) soundIco.getDrawable();
            anim.stop();
            anim.selectDrawable(2);
            anim.start();
            // fileDir is used when set; otherwise localPath is used.
            String path = TextUtils.isEmpty(attachment.fileDir) ? attachment.localPath : attachment.fileDir;

            // Stops any current clip, then sets a fresh token before playing, so late events from
            // the old clip fail the token check in the handler.
            AudioPlayTool.getInstance(getContext()).stop();
            playerMessageId = System.currentTimeMillis();
            CMSpeexPlayer.getInstance().setHandler(handler);
            AudioPlayTool.getInstance(getContext()).seekTo(playerMessageId);
            AudioPlayTool.getInstance(getContext()).play(path, attachment.fileName);

        }
    }

    /**
     * 停止播放语音 设置为停止的图片
     */
    private void setStopPlayIco() {
        // Does nothing before any clip has started. Otherwise it stops the animation on frame 2,
        // which assumes curr still shows the AnimationDrawable set in playAudio.
        if (curr != null) {
            AnimationDrawable anim = (AnimationDrawable) curr.getDrawable();
            anim.stop();
            anim.selectDrawable(2);
        }
    }

    /**
     * The offset passed to onReplyComment is the row's distance from the list bottom, as computed
     * in the click listeners.
     */
    public interface CommentListener {
        public void onResendComment(Comment comment);

        public void onReplyComment(String targetUsername, long commentId, int offset);
    }

    /**
     * Reads the comment stored in the marker's tag, so one listener serves every row.
     */
    private final android.view.View.OnClickListener errorStatusClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Comment comment = (Comment) v.getTag();
            if (commentListener != null) {
                commentListener.onResendComment(comment);
            }
        }
    };

    static private class ViewHolder {
        public ImageView errorStatus;
        public View soundView;
        public RelativeLayout sound;
        public TextView content;
        public ImageView soundIco;
        public TextView soundTime;
    }

    /**
     * Has no click action and only styles text: names get the record_username_color tint, mentions
     * are bold in the normal text color, and neither is underlined.
     */
    private class MyClickSpan extends ClickableSpan {
        private final boolean _showClickableColor;
        private final long id;
        private final long userId;

        public MyClickSpan(long id, long userId, boolean _showClickableColor) {
            super();
            this.id = id;
            this.userId = userId;
            this._showClickableColor = _showClickableColor;
        }

        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (_showClickableColor) {
                ds.setColor(CspApplication.instance.getResources().getColor(R.color.record_username_color));
            } else {
                ds.setFakeBoldText(true);
            }
            ds.setUnderlineText(false);
        }

    }

}
