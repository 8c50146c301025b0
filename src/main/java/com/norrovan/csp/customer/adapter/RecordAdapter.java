/*
 * Fills a ListView with work-record rows and handles the actions each row offers. setItems and the
 * add, update and remove methods maintain the items list. getView reuses one ViewHolder per row,
 * then bindItemView runs a chain of bind methods for owner, date label, customer, gallery, audio,
 * position, to-do, comments and tags. Optional parts of a row come from ViewStubs that are
 * inflated on first need and then shown or hidden per item. Audio playback shares one AudioData,
 * the audioStartTime token and the audioPlaying flag with MyHandler, which reacts to player
 * messages. Taps that lead out of the list go to an OnViewClickListener or directly start
 * activities and dialogs.
 */
package com.norrovan.csp.customer.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentExtend;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.RecordListItem;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.ui.ViewPagerActivity;
import com.norrovan.csp.customer.ui.other.CustomerDetailActivity;
import com.norrovan.csp.customer.ui.other.WorkRecordAddActivity;
import com.norrovan.csp.customer.utils.AudioPlayTool;
import com.norrovan.csp.customer.utils.RecordExtendUtils;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.customer.view.CommentLayout;
import com.norrovan.csp.customer.view.ExpandableTextView;
import com.norrovan.csp.customer.view.MapDialog;
import com.norrovan.csp.speex.recorder.CMSpeexPlayer;
import com.norrovan.csp.widgets.tagview.TagListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordAdapter extends BaseAdapter {

    /**
     * One AudioData is shared by all rows. Each tap on a row's play icon overwrites it, so it
     * always describes the row whose audio was last asked to play, and stopAudio resets that row's
     * icon and progress bar.
     */
    private AudioData audioData;
    private OnViewClickListener viewClickListener;
    private ListView listView;
    private List<RecordListItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Handed to every row's ExpandableTextView together with the row position, so all rows share
     * this one array.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * When true, rows show the relative day label in place of the owner's avatar area and hide the
     * customer block; see bindItemView.
     */
    private boolean editMode = false;
    private ContactHeadOperation headOperation;

    private Bundle extras;

    /**
     * Given to CMSpeexPlayer in playAudio, so player messages are handled here on the thread that
     * created the adapter.
     */
    MyHandler handler = new MyHandler(this);
    /**
     * Holds the adapter through a WeakReference, so a queued message does not keep the adapter
     * reachable; messages that arrive after the adapter is gone are dropped. Each message code is
     * checked against audioStartTime, except what 1.
     */
    private static class MyHandler extends Handler {
        private WeakReference<RecordAdapter> adapterRef;

        MyHandler(RecordAdapter adapter) {
            this.adapterRef = new WeakReference<RecordAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordAdapter adapter = adapterRef.get();
            if (adapter != null) {
                switch (msg.what) {
                    case 0:
                        // ignore events of playback that this adapter did not start
                        if (AudioPlayTool.getInstance(adapter.context).getPlaybackPosition() == adapter.audioStartTime) {
                            adapter.audioPlaying = true;
                        }
                        break;
                    // Unlike the other codes, this one clears the flag and stops playback without
                    // checking audioStartTime.
                    case 1:
                        adapter.audioPlaying = false;
                        adapter.stopAudio();
                        break;
                    case 2:
                        if (AudioPlayTool.getInstance(adapter.context).getPlaybackPosition() == adapter.audioStartTime) {
                            adapter.audioPlaying = false;
                            adapter.stopAudio();
                        }
                        break;
                    case 8:
                        if (AudioPlayTool.getInstance(adapter.context).getPlaybackPosition() == adapter.audioStartTime) {
                            adapter.audioPlaying = false;
                            adapter.stopAudio();

                        }
                        break;
                    // Progress update for the playing row: switches its icon to the stop image and
                    // sets the bar to arg1 + 1. For example, an arg1 of 4 shows 5 on the playtime
                    // maximum set in bindAudio.
                    case 1000:
                        if (AudioPlayTool.getInstance(adapter.context).getPlaybackPosition() == adapter.audioStartTime) {
                            if (adapter.audioData.playIcon != null) {
                                adapter.audioData.playIcon.setImageResource(R.drawable.stop_play);
                            }
                            if (adapter.audioData.progressBar != null) {
                                adapter.audioData.progressBar.setProgress(msg.arg1 + 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep their look until they are
     * bound again.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Callbacks for actions the hosting screen handles. Every call site checks for a null listener
     * first, so leaving it unset makes those taps do nothing.
     */
    public interface OnViewClickListener {
        public void openReplyView(int height, long recordId, int offset);

        public void onReplyComment(String toUserName, long commentId, long recordId, int height);

        public void onResendComment(Comment comment);

        public void deleteRecord(long recordId);
    }

    /**
     * The context is used to start activities and show dialogs. When a gallery image is tapped it
     * is cast to Activity, so it has to be one.
     */
    public RecordAdapter(ListView listView, Context context, Bundle extras) {
        this.listView = listView;
        this.context = context;
        this.extras = extras;
        this.inflater = LayoutInflater.from(this.context);
        audioData = new AudioData();
        headOperation = new ContactHeadOperation(context);
    }

    public void setOnViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /**
     * Copies the given records into an adapter-owned list, so later changes to recordList do not
     * reach the adapter; a null list leaves it empty. This is the only place items is created, so
     * it must run before addItem, updateItem or removeItemById.
     */
    public void setItems(List<RecordListItem> recordList) {
        if (items == null) {
            items = new ArrayList<RecordListItem>();
        }
        else {
            items.clear();
        }

        if (recordList != null) {
            items.addAll(recordList);
        }

        notifyDataSetChanged();
    }

    /**
     * Always inserts at the top and returns 0 as the new row's position.
     */
    public int addItem(RecordListItem recordListItem) {
        int insertIndex = 0;
        items.add(insertIndex, recordListItem);
        notifyDataSetChanged();
        return insertIndex;
    }

    /**
     * Replaces the first row whose id or whose localId equals the new record's, and returns that
     * index. With rows of id 7 and 9, an item with id 9 replaces index 1. If nothing matches, it
     * returns -1 and does not refresh.
     */
    public int updateItem(RecordListItem recordListItem) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            RecordListItem item = items.get(i);
            if (item.id == recordListItem.id
                    || item.localId == recordListItem.localId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            items.set(index, recordListItem);
            notifyDataSetChanged();
        }
        return index;
    }

    /**
     * The given id is compared with both id and localId, so a local id also removes its row.
     * Returns the removed index, or -1 when nothing matched.
     */
    public int removeItemById(long recordId) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            RecordListItem item = items.get(i);
            if (item.id == recordId
                    || item.localId == recordId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            items.remove(index);
            notifyDataSetChanged();
        }
        return index;

    }

    @Override
    public int getCount() {
        // Zero until setItems has run.
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, not the record's own id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.cus_workrecord_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecordListItem item = (RecordListItem) items.get(position);
        // A null entry leaves the view showing whatever it last showed.
        if (null != item) {
            bindItemView(convertView, holder, item, position);
        }

        return convertView;
    }

    /**
     * Runs every per-row binder in turn on a possibly recycled row. Click listeners are set anew
     * on each bind, so they capture the current item rather than the one the row showed before.
     */
    private void bindItemView(View convertView, ViewHolder holder, final RecordListItem item, int position) {

        SpannableString ss = Utils.getSpannable(context, item.content, "");
        holder.content.setText(ss, selectedItems, position);

        // The offline icon shows only for a record with a nonzero syncStatus for which
        // PrivilegeOperation.hasPrivilege is false.
        if (item.syncStatus != 0 && !PrivilegeOperation.hasPrivilege(item.id)) {
            holder.offlineIcon.setVisibility(View.VISIBLE);
        } else {
            holder.offlineIcon.setVisibility(View.GONE);
        }

        bindOwner(holder, item, position);

        // Edit mode swaps the customer block for the status and the day label; the normal branch
        // shows the customer block and the status instead.
        if (editMode) {
            bindEditModeContent(holder, item);
            bindDateLabel(holder, item);
        } else {
            bindContent(holder, item);
        }

        // Looks up only id and name first. A missing customer gets the not-found dialog; otherwise
        // openCustomerDetail runs its own lookup.
        holder.customerName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String fields[] = {"id", "name"};

                CustomerV3 customer = Utils.getCustomerManager().findCustomer(item.customerId, fields);
                if (customer != null){
                    openCustomerDetail(item);
                }
                else {
                    showCustomerNotFoundDialog();
                }

            }
        });

        bindGallery(convertView, holder, item);
        bindAudio(convertView, holder, item);
        bindPosition(convertView, holder, item);
        bindTodo(convertView, holder, item);
        bindComments(convertView, holder, item, position);
        bindTags(holder, item);

        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(item.editable, item.deletable, item.id);
            }
        });

        // The menu button appears only when at least one of its two actions applies.
        if (item.editable || item.deletable) {
            holder.editView.setVisibility(View.VISIBLE);
        } else {
            holder.editView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts CustomerDetailActivity with the customer's numeric id under the key customer.
     */
    private void openCustomerDetail(RecordListItem item) {
        // 客户number为空, 表示没有客户, 不用跳转到客户详情.
        boolean b = BaseSaveModel.isEmptyId(item.customerId);
        if (b){
            return;
        }

        // Passing null fields loads the whole customer. A miss here shows a toast rather than the
        // not-found dialog.
        CustomerV3 customer = Utils.getCustomerManager().findCustomer(item.customerId, null);
        if (customer != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("customer", customer.id);
            Intent intent = new Intent(context, CustomerDetailActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        else{
            Utils.showToast(context, "客户不存在！");
        }
    }

    /**
     * Named days take priority: today, yesterday, the day before yesterday, tomorrow and the day
     * after tomorrow each get one character and no unit. Any other date goes to formatPastDate or
     * formatFutureDate according to the sign of now minus the date, so a unit is set only in those
     * cases.
     */
    private DateProp formatRelativeDate(Date date) {
        DateProp prop = new DateProp();

        Calendar curCal = Calendar.getInstance();

        if (isToday(date)) {
            prop.text = "今";
        } else if (isYesterday(date)) {
            prop.text = "昨";
        } else if (isDayBeforeYesterday(date)) {
            prop.text = "前";
        } else if (isTomorrow(date)) {
            prop.text = "明";
            prop.future = true;
        } else if (isDayAfterTomorrow(date)) {
            prop.text = "后";
            prop.future = true;

        } else {
            long preMillis = curCal.getTime().getTime() - date.getTime();
            if (preMillis > 0) {
                prop = formatPastDate(preMillis);
            } else {
                prop = formatFutureDate(preMillis);
            }

        }

        return prop;
    }

    /**
     * Uses the same buckets as formatPastDate, applied to the absolute distance, and sets future.
     * For a date ten days ahead, min is 14400, which is at least 10080 but below 20160, giving
     * text 1 and unit 周后.
     */
    private DateProp formatFutureDate(long preMillis) {
        DateProp prop = new DateProp();

        long pre = Math.abs(preMillis);
        long min = pre / 1000 / 60;
        prop.future = true;

        if (min < 10080) {
            prop.text = (int) Math.floor(min / 1440) + "";
            prop.unit = "天后";
        } else if (min < 20160) {
            prop.text = "1";
            prop.unit = "周后";
        } else if (min < 44640) {
            prop.text = (int) Math.floor(min / 10080) + "";
            prop.unit = "周后";
        } else if (min < 87840) {
            prop.text = "1";
            prop.unit = "月后";
        } else if (min < 525960) {
            prop.text = (int) Math.floor(min / 43200) + "";
            prop.unit = "月后";
        } else if (min < 1052640) {
            prop.text = "1";
            prop.unit = "年后";
        } else {
            prop.text = (int) Math.floor(min / 518400) + "";
            prop.unit = "年后";
        }

        return prop;
    }

    /**
     * Turns a positive distance into a count and a unit by minute thresholds. Under 10080 it
     * counts days of 1440; below 20160 it is one week; below 44640 it counts weeks of 10080; below
     * 87840 it is one month; below 525960 it counts months of 43200; below 1052640 it is one year;
     * beyond that it counts years of 518400. Integer division drops the remainder.
     */
    private DateProp formatPastDate(long preMillis) {

        DateProp prop = new DateProp();

        long min = preMillis / 1000 / 60;
        // For example, 20 days is 28800 minutes, giving 28800 / 10080 = 2 and 周前. 100 days is
        // 144000 minutes, giving 3 and 月前. 800 days is 1152000 minutes, giving 2 and 年前.
        if (min < 10080) {
            prop.text = (int) Math.floor(min / 1440) + "";
            prop.unit = "天前";
        } else if (min < 20160) {
            prop.text = "1";
            prop.unit = "周前";
        } else if (min < 44640) {
            prop.text = (int) Math.floor(min / 10080) + "";
            prop.unit = "周前";
        } else if (min < 87840) {
            prop.text = "1";
            prop.unit = "月前";
        } else if (min < 525960) {
            prop.text = (int) Math.floor(min / 43200) + "";
            prop.unit = "月前";
        } else if (min < 1052640) {
            prop.text = "1";
            prop.unit = "年前";
        } else {
            prop.text = (int) Math.floor(min / 518400) + "";
            prop.unit = "年前";
        }

        return prop;
    }

    /**
     * Each of these day checks formats both dates as yyyy-MM-dd in the default time zone and
     * compares the strings, so only the calendar day matters, not the time of day.
     */
    private boolean isToday(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        Calendar curCal = Calendar.getInstance();
        Date curDate = curCal.getTime();

        String dateStr = df.format(date);
        String curStr = df.format(curDate);

        return dateStr.equals(curStr);
    }

    private boolean isYesterday(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String dateStr = df.format(date);

        // Shifts today back one day; Calendar.add carries across month and year ends.
        Calendar curCal = Calendar.getInstance();
        curCal.add(Calendar.DATE, -1);
        Date curDate = curCal.getTime();

        String curStr = df.format(curDate);

        return dateStr.equals(curStr);
    }

    private boolean isTomorrow(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String dateStr = df.format(date);

        Calendar curCal = Calendar.getInstance();
        curCal.add(Calendar.DATE, 1);
        Date curDate = curCal.getTime();

        String curStr = df.format(curDate);

        return dateStr.equals(curStr);
    }

    private boolean isDayAfterTomorrow(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String dateStr = df.format(date);

        Calendar curCal = Calendar.getInstance();
        curCal.add(Calendar.DATE, 2);
        Date curDate = curCal.getTime();

        String curStr = df.format(curDate);

        return dateStr.equals(curStr);
    }

    private boolean isDayBeforeYesterday(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String dateStr = df.format(date);

        Calendar curCal = Calendar.getInstance(Locale.CHINA);
        curCal.add(Calendar.DATE, -2);
        Date curDate = curCal.getTime();

        String curStr = df.format(curDate);

        return dateStr.equals(curStr);
    }

    /**
     * Shows a message with a single button that only closes the dialog.
     */
    private void showCustomerNotFoundDialog() {
        final CommAlertDialog dialog = new CommAlertDialog(
                context);
        dialog.setMessage(context.getString(R.string.customer_cannot_found));
        dialog.setCancelText(context.getString(R.string.dialog_ok_caption));
        dialog.setCancelClick(new CommAlertDialog.CancelClick() {

            @Override
            public void CancelClick() {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Result of the date formatting: text is the number or the day character, unit is the suffix
     * and stays null for named days, and future marks dates ahead of now.
     */
    class DateProp {
        boolean future = false;
        String text;
        String unit;
    }

    /**
     * Hides the avatar area with INVISIBLE, which keeps its space, and shows the day view. A
     * result with no unit fills one label; otherwise the count and the unit go into two labels. A
     * recordTime of zero or below skips labelling, so the day views keep their earlier text and
     * visibility.
     */
    private void bindDateLabel(ViewHolder holder, RecordListItem item) {
        holder.dayView.setVisibility(View.VISIBLE);
        holder.headView.setVisibility(View.INVISIBLE);
        long wrTime = item.recordTime;
        if (wrTime > 0) {
            Calendar cal = Calendar.getInstance(Locale.CHINA);
            cal.setTimeInMillis(wrTime);
            Date wrDate = cal.getTime();

            DateProp prop = formatRelativeDate(wrDate);

            if (TextUtils.isEmpty(prop.unit)){
                holder.firstDay.setVisibility(View.VISIBLE);
                holder.secondDay.setVisibility(View.INVISIBLE);
                holder.secondDayExtend.setVisibility(View.INVISIBLE);
                holder.firstDay.setText(prop.text);
            }
            else {
                holder.firstDay.setVisibility(View.INVISIBLE);
                holder.secondDay.setVisibility(View.VISIBLE);
                holder.secondDayExtend.setVisibility(View.VISIBLE);
                holder.secondDay.setText(prop.text);
                holder.secondDayExtend.setText(prop.unit);
            }
        }
    }

    private void bindEditModeContent(ViewHolder holder, RecordListItem item) {
        holder.customerView.setVisibility(View.GONE);
        bindStatus(holder, item.status);

    }

    /**
     * Always sets the formatted record time, then fills in the name. The signed-in user's own
     * records read 我, other owners use their cached name, and an owner missing from UserCache
     * leaves both the name and the avatar text empty. The avatar is only updated outside edit
     * mode.
     */
    private void bindOwner(ViewHolder holder, RecordListItem item, int position) {
        String wrTime = Utils.formatDate(item.recordTime);
        holder.date.setText(wrTime);

        String ownerName = "";
        holder.headText.setText("");

        User owner = UserCache.getUser(item.ownerId);
        if (owner != null) {
            // The stored user id is a string, so it is converted with Utils.toLong before the
            // comparison.
            if (item.ownerId == Utils.toLong(Application.getAccountPreferences().getUserId())) {
                ownerName = "我";
            }
            else {
                ownerName = owner.name;
            }
            if (!editMode) {
                // Without a picture URL, the text avatar replaces the image; for the owner 我 the
                // avatar text is 我 itself.
                if (TextUtils.isEmpty(owner.headPicture)) {
                    holder.headImage.setVisibility(View.GONE);
                    holder.headText.setVisibility(View.VISIBLE);
                    // Uses the first character of the name as the avatar. An empty owner name
                    // leaves the avatar text blank.
                    if (!TextUtils.isEmpty(ownerName)) {
                        holder.headText.setText(ownerName.substring(0, 1).toUpperCase());
                    }
                }
                else {
                    holder.headImage.setVisibility(View.VISIBLE);
                    holder.headText.setVisibility(View.GONE);

                    // The picture path is handed to ContactHeadOperation to load into the image
                    // view.
                    headOperation.displayHead(holder.headImage, owner.headPicture);
                }
            }
        }

        holder.ownerName.setText(ownerName);
    }

    /**
     * The customer block is shown only for a non-empty customer name. Otherwise it is hidden and
     * the name text is left as it was.
     */
    private void bindContent(ViewHolder holder, RecordListItem item) {
        holder.customerName.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(item.customerName)) {
            holder.customerView.setVisibility(View.VISIBLE);
            holder.customerName.setText(item.customerName);
        }
        else if (TextUtils.isEmpty(item.customerName)) {
            holder.customerView.setVisibility(View.GONE);
        }
        else {
            holder.customerView.setVisibility(View.VISIBLE);
            holder.customerName.setText(item.customerName);
        }

        bindCustomerName(holder, item);
    }

    private void bindCustomerName(ViewHolder holder, RecordListItem item) {
        // A record with a customer name but no privilege on that customer shows the name in the
        // privilege color plus the privilege marker. No name, or a granted privilege, uses the
        // normal color and hides the marker.
        if (item.hasCustomerPrivilege || TextUtils.isEmpty(item.customerName)) {
            holder.customerName.setTextColor(context.getResources().getColor(R.color.customer_text_color));
            holder.customerPrivilege.setVisibility(View.GONE);
        }
        else {
            holder.customerName.setTextColor(context.getResources().getColor(R.color.customer_privilege_color));
            holder.customerPrivilege.setVisibility(View.VISIBLE);
        }

        bindStatus(holder, item.status);
    }

    /**
     * A null or empty status hides the label.
     */
    private void bindStatus(ViewHolder holder, String status) {
        if (!TextUtils.isEmpty(status)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(status);
        }
        else {
            holder.status.setVisibility(View.GONE);
        }
    }

    /**
     * Token for the current playback. playAudio sets it to the start time and sends it to the
     * player with seekTo, and MyHandler acts only while the player's getPlaybackPosition returns
     * this same value.
     */
    private long audioStartTime;
    /**
     * Set by MyHandler when a matching what 0 message arrives, and cleared on the stopping codes.
     * playAudio treats a tap while it is set as a stop.
     */
    private boolean audioPlaying;

    /**
     * Uses only the first audio attachment. The stub is inflated once per holder and kept, because
     * a ViewStub can be inflated only once; later binds just show or hide the inflated view.
     */
    private void bindAudio(View convertView, ViewHolder holder, RecordListItem item) {

        final AttachmentV3 audio = findAudioAttachment(item.attachments);
        if (audio == null) {
            if (holder.audioStub != null) {
                holder.audioStub.setVisibility(View.GONE);
            }
            return;
        }

        if (holder.audioStub == null) {
            holder.audioStub = ((ViewStub) convertView.findViewById(R.id.audio_stub_view)).inflate();
        }

        // Binding any row that has audio first calls stop on the shared player.
        AudioPlayTool.getInstance(this.context).stop();
        holder.audioStub.setVisibility(View.GONE);
        long playtime = 0;

        // playtime comes from the attachment's JSON extend. A missing extend, or one for which
        // fromJson returns null, leaves it at 0, which is shown as 0".
        if (!TextUtils.isEmpty(audio.extend)) {
            AttachmentExtend extend = Utils.fromJson(audio.extend, AttachmentExtend.class);
            if (extend != null) {
                playtime = extend.playtime;
            }
        }
        TextView durationView = (TextView) holder.audioStub.findViewById(R.id.record_audio_duration);
        durationView.setText(playtime + "\"");

        final ProgressBar progressBar = (ProgressBar) holder.audioStub.findViewById(R.id.record_audio_progressbar);
        holder.audioStub.findViewById(R.id.record_audio_delete_btn).setVisibility(View.GONE);

        // The bar's maximum is the playtime, so progress messages count in the same unit; with a
        // playtime of 12, the bar is full at progress 12.
        progressBar.setMax((int) playtime);

        final ImageView playIcon = (ImageView) holder.audioStub.findViewById(R.id.record_audio_ico);
        playIcon.setImageResource(R.drawable.play_audio);

        // stopAudio runs first to reset the previously tapped row, then the shared audioData is
        // pointed at this row before playAudio. The play path is built from localPath when
        // present, otherwise from fileDir.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudio();

                audioData.fileDir = audio.fileDir;
                audioData.localPath = audio.localPath;

                audioData.playPath = TextUtils.isEmpty(audio.localPath) ? Utils.getAudioPath(audio.fileDir) : Utils.getAudioPath(audio.localPath);
                audioData.playIcon = playIcon;
                audioData.progressBar = progressBar;

                playAudio(audioData);
            }
        });

        holder.audioStub.setVisibility(View.VISIBLE);

    }

    private AttachmentV3 findAudioAttachment(List<AttachmentV3> attachments) {
        if (attachments == null || attachments.size() == 0) {
            return null;
        }

        for (AttachmentV3 attachment : attachments) {

            if ("audio".equals(attachment.category)) {
                return attachment;
            }
        }

        return null;

    }

    /**
     * Returns without playing when audioData is null or either path is empty. While audioPlaying
     * is set it only stops and returns, so a tap during playback stops it instead of starting
     * again. The handler is attached and audioStartTime is set before play, so player messages can
     * be matched to this start.
     */
    private void playAudio(AudioData audioData) {

        if (audioPlaying) {
            AudioPlayTool.getInstance(context).stop();
            return;
        }
        else {
            AudioPlayTool.getInstance(context).stop();
        }

        String speexPath = "";
        String fileUrl = "";
        if (audioData != null) {
            // The local file takes precedence over the remote fileDir as the source path.
            speexPath = !TextUtils.isEmpty(audioData.localPath) ? audioData.localPath : audioData.fileDir;
            fileUrl = audioData.playPath;
            if (TextUtils.isEmpty(speexPath) || TextUtils.isEmpty(fileUrl)) {
                return;
            }
        }
        else {
            return;
        }

        AudioPlayTool.getInstance(context).stop();

        CMSpeexPlayer.getInstance().setHandler(handler);

        // 播放器默认指向当前播放的语音信息
        audioStartTime = System.currentTimeMillis();
        AudioPlayTool.getInstance(context).seekTo(audioStartTime);
        AudioPlayTool.getInstance(context).play(speexPath, fileUrl);

    }

    /**
     * Resets the row held in audioData, which is not necessarily the row being bound: its progress
     * goes to 0 and its icon goes back to the play image. It does not clear audioPlaying.
     */
    private void stopAudio() {

        if (audioData.progressBar != null) {
            audioData.progressBar.setProgress(0);
        }

        AudioPlayTool.getInstance(context).stop();

        if (audioData.playIcon != null) {
            audioData.playIcon.setImageResource(R.drawable.play_audio);
        }
    }

    /**
     * Views and paths of the row whose audio was last tapped; the views are replaced on each tap.
     */
    class AudioData {
        public ImageView playIcon;
        public ProgressBar progressBar;
        public String fileDir;
        public String playPath;
        public String localPath;
    }

    private void bindTodo(View convertView, ViewHolder holder, RecordListItem item) {
        if (TextUtils.isEmpty(item.todoTitle)) {
            if (holder.todoStub != null) {
                holder.todoStub.setVisibility(View.GONE);
            }
            return;
        }

        if (holder.todoStub == null) {
            holder.todoStub = ((ViewStub) convertView.findViewById(R.id.todo_stub_view)).inflate();
        }

        holder.todoStub.setVisibility(View.GONE);

        TextView title = (TextView) holder.todoStub.findViewById(R.id.todo_title);
        TextView date = (TextView) holder.todoStub.findViewById(R.id.todo_date);

        title.setText(item.todoTitle);
        String todoTime = "";
        try {
            SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

            if (item.todoTime > 0) {
                todoTime = fullTimeFormat.format(new Date(item.todoTime));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(todoTime)) {
            date.setVisibility(View.VISIBLE);
            date.setText(todoTime);
        }
        else {
            date.setVisibility(View.GONE);
        }

        holder.todoStub.findViewById(R.id.delete_todo_btn).setVisibility(View.GONE);

        holder.todoStub.setVisibility(View.VISIBLE);
    }

    /**
     * Rows without an address hide the position stub. The stub's click listener opens MapDialog
     * with the coordinates and the full address string, including any part after ^^.
     */
    private void bindPosition(View convertView, ViewHolder holder, final RecordListItem item) {

        if (TextUtils.isEmpty(item.address)) {
            if (holder.positionStub != null) {
                holder.positionStub.setVisibility(View.GONE);
            }
            return;
        }

        if (holder.positionStub == null) {
            holder.positionStub = ((ViewStub) convertView.findViewById(R.id.position_stub_view)).inflate();
        }

        holder.positionStub.setVisibility(View.GONE);

        TextView positionView = (TextView) holder.positionStub.findViewById(R.id.record_position);
        // Only the text before the first ^^ is displayed; for A^^B the row shows A.
        if (item.address.contains("^^")) {
            positionView.setText(item.address.split("\\^\\^")[0]);
        }
        else {
            positionView.setText(item.address);
        }

        holder.positionStub.setVisibility(View.VISIBLE);

        holder.positionStub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapDialog mapDialog = new MapDialog(context, extras);
                mapDialog.setPosition(item.latitude, item.longitude, item.address);
                mapDialog.show();
            }
        });

    }

    /**
     * Builds a small untitled dialog with edit and delete entries, each shown only when its flag
     * is true. Edit starts WorkRecordAddActivity with the record id under WorkRecordId and logs an
     * analytics event. Delete is passed on to the listener. Both entries dismiss the dialog first.
     */
    private void showEditDialog(boolean editable, boolean delable, final long recordId) {
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.record_edit_dialog);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL);

        View editView = dialog.findViewById(R.id.editView);
        editView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(context, WorkRecordAddActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start work even when the context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("WorkRecordId", recordId);
                context.startActivity(intent);

                MobclickAgent.onEvent(context, "click-record-edit");
            }
        });

        if (editable) {
            editView.setVisibility(View.VISIBLE);
        }
        else {
            editView.setVisibility(View.GONE);
        }

        View delView = dialog.findViewById(R.id.delView);
        delView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (viewClickListener != null) {
                    viewClickListener.deleteRecord(recordId);
                }
            }

        });
        if (delable) {
            delView.setVisibility(View.VISIBLE);
        }
        else {
            delView.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Shared by every row, not kept per row: it is reset to 0 on each bind and updated by
     * whichever gallery last reported a selection.
     */
    private int galleryPosition = 0;
    /**
     * Shows the non-audio attachments in a Gallery with page dots. The stub, the gallery and the
     * dot layout are looked up once, when the stub is inflated, and cached in the holder. A fresh
     * adapter and fresh listeners are set on each bind, capturing this item's attachments.
     */
    private void bindGallery(View convertView, ViewHolder holder, RecordListItem item) {
        galleryPosition = 0;

        final ArrayList<AttachmentV3> attachments = getNonAudioAttachments(item);

        if (attachments.isEmpty()) {
            if (holder.galleryStub != null) {
                holder.galleryStub.setVisibility(View.GONE);
            }
            return;
        }

        if (holder.galleryStub == null) {
            holder.galleryStub = ((ViewStub) convertView.findViewById(R.id.gallery_stub_view)).inflate();
            holder.gallery = (Gallery) holder.galleryStub.findViewById(R.id.gallery);
            holder.imgPositionLayout = (LinearLayout) holder.galleryStub.findViewById(R.id.ll_img_position);
        }

        holder.galleryStub.setVisibility(View.GONE);

        final Gallery gallery = holder.gallery;
        final LinearLayout positionLayout = holder.imgPositionLayout;

        holder.galleryStub.setVisibility(View.VISIBLE);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Redraws the dots for the newly selected image and remembers its position.
                updateGalleryDots(positionLayout, attachments.size(), position);

                galleryPosition = gallery.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        GalleryImageAdapter galleryAdapter = new GalleryImageAdapter(this.context, attachments);

        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Opens the full-screen pager at the tapped image with deleting disabled. The cast
                // requires the adapter's context to be an Activity.
                Intent startImgPager = new Intent(context,
                        ViewPagerActivity.class);
                startImgPager.putExtra("images", attachments);
                startImgPager.putExtra("imageIndex", position);
                startImgPager.putExtra("isDeletable", false);
                context.startActivity(startImgPager);
                ((Activity) context).overridePendingTransition(R.anim.popup_enter_anim, 0);
            }
        });

        // galleryPosition was reset to 0 above, so each bind starts at the first image unless the
        // listener has already changed it.
        gallery.setSelection(this.galleryPosition);
    }

    /**
     * Rebuilds one dot per attachment and marks the one at index; with three attachments and index
     * 1, the second dot gets the current image. Zero or one attachment leaves the layout empty,
     * and an index outside the children marks nothing.
     */
    private void updateGalleryDots(LinearLayout positionLayout, int attachmentCount, int index) {
        positionLayout.removeAllViews();

        if (attachmentCount <= 1) {
            return;
        }

        for (int i = 0; i < attachmentCount; i++) {
            ImageView iview = new ImageView(context);
            iview.setImageResource(R.drawable.tw_cardlist_dot_normal);
            iview.setPadding(0, 0, 10, 0);
            positionLayout.addView(iview);
        }

        ImageView radioBtn = (ImageView) positionLayout.getChildAt(index);
        if (radioBtn != null) {
            radioBtn.setImageResource(R.drawable.tw_cardlist_dot_current);
        }
    }

    /**
     * The reply button reports the row height, the record id, and the row bottom plus the list's
     * bottom padding, so the host can place the reply view. Reply and resend on individual
     * comments go through CommentLayout back to the same listener.
     */
    private void bindComments(final View convertView, ViewHolder holder, final RecordListItem item, int position) {

        holder.commentImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewClickListener != null) {
                    // 加上上方内间距
                    int padding = Application.getContext().getResources()
                            .getDimensionPixelOffset(R.dimen.record_list_bottom_padding);

                    viewClickListener.openReplyView(convertView.getHeight(), item.id, padding
                            + convertView.getBottom());
                }
            }
        });

        // Rows with null comments show the empty title and no comment list.
        if (item.comments == null) {
            holder.commentCountTitle.setText(this.context
                    .getString(R.string.comment_empty_title));
            holder.commentLayout.setVisibility(View.GONE);
            return;
        }
        // Hidden first, then shown below only when there is at least one comment.
        holder.commentLayout.setVisibility(View.GONE);
        if (item.comments.isEmpty()) {
            holder.commentCountTitle.setText(this.context
                    .getString(R.string.comment_empty_title));
        }
        else {
            // The count title takes the number of comments as its format argument, for example 3
            // for three comments.
            holder.commentCountTitle.setText(String.format(
                    this.context.getString(R.string.comment_count_title),
                    item.comments.size()));
        }

        if (item.comments.size() > 0) {
            holder.commentLayout.setVisibility(View.VISIBLE);
            holder.commentLayout.setCommentList(item.comments);
        }
        else {
            holder.commentLayout.setVisibility(View.GONE);
        }

        holder.commentLayout.setCommentListener(new CommentLayout.CommentListener() {

            @Override
            public void onResendComment(Comment comment) {
                if (viewClickListener != null) {
                    viewClickListener.onResendComment(comment);
                }
            }

            @Override
            public void onReplyComment(final String toUserName,
                                       final long parentId, final int childIndex) {

                if (viewClickListener != null) {
                    // The offset passed on is the row bottom minus the child index that
                    // CommentLayout reports.
                    viewClickListener.onReplyComment(toUserName, parentId, item.id, convertView.getBottom()
                            - childIndex);
                }
            }
        });

    }

    /**
     * Returns a new list, empty for null or empty attachments, holding every attachment whose
     * category is not audio, in the original order.
     */
    private ArrayList<AttachmentV3> getNonAudioAttachments(RecordListItem item){
        ArrayList<AttachmentV3> attachments = new ArrayList<>();

        if (item.attachments == null || item.attachments.size() == 0) {

            return attachments;
        }

        for (AttachmentV3 attachment : item.attachments) {

            if (!"audio".equals(attachment.category)) {
                attachments.add(attachment);
            }
        }

        return attachments;
    }

    /**
     * View references for one row. The fields from headImage to editView are filled by
     * ButterKnife.inject in the constructor. The stub, gallery and dot fields stay null until
     * their bind method first inflates that part of the row.
     */
    static class ViewHolder {
        ImageView headImage;

        TextView headText;

        ImageView offlineIcon;

        TextView ownerName;

        TextView date;

        View headView;

        View dayView;

        TextView firstDay;

        TextView secondDay;

        TextView secondDayExtend;

        TextView customerName;

        TextView status;

        TextView customerPrivilege;

        RelativeLayout customerView;

        ExpandableTextView content;


        TextView commentCountTitle;

        ImageView commentImage;

        CommentLayout commentLayout;

        TagListView tagListView;

        TextView editView;

        View todoStub;

        View audioStub;

        View galleryStub;
        Gallery gallery;
        LinearLayout imgPositionLayout;


        View positionStub;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Clears old tags first, since the row may be recycled. Tags are derived from a temporary
     * WorkRecordV3 that carries only the record type and the three prices, so fillTags sees no
     * other record data. The view is shown only if fillTags added at least one tag.
     */
    private void bindTags(ViewHolder holder, RecordListItem item) {
        holder.tagListView.clearTags();

        WorkRecordV3 record = new WorkRecordV3();
        record.workRecordType = item.workRecordType;
        record.dealPrice = item.dealPrice;
        record.offerPrice = item.offerPrice;
        record.receivePrice = item.receivePrice;

        RecordExtendUtils.fillTags(holder.tagListView, record);

        if (holder.tagListView.getTags() != null && holder.tagListView.getTags().size() > 0)
        {
            holder.tagListView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tagListView.setVisibility(View.GONE);
        }
    }
}
