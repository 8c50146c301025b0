/*
 * Renders to-do items as list rows in one of three layouts: done, expired or normal. setDataItems
 * copies the caller's items into the adapter's own list and triggers a redraw. getItemViewType
 * sorts each item by status and plan time, and getView inflates or reuses a row of that type
 * through its view holder and fills it. Rows show the user name given at construction, the
 * content, the customer name and the plan time. They also show the created time, or the finish
 * time for done items.
 */
package com.norrovan.csp.customer.ui.myworking;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.DateTime;

import java.util.ArrayList;

public class MyWorkingTodoAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    private final Context context;
    /**
     * The adapter's own copy of the items; null until the first setDataItems, which getCount
     * treats as zero rows.
     */
    private ArrayList<MyWorkingTodoDataItem> dataItemList;

    /**
     * Row types must stay in the range 0 to getViewTypeCount() minus one, since ListView uses them
     * to pick its pools of recycled views.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_DONE = 1;
    private static final int VIEW_TYPE_EXPIRED = 2;

    private String userName;

    public MyWorkingTodoAdapter(Context context, String userName) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.userName = userName;
    }

    /**
     * Copies the items instead of keeping the caller's list, so later changes to that list show
     * only after the next call; a null argument empties the adapter.
     */
    public void setDataItems(ArrayList<MyWorkingTodoDataItem> dataItemList) {
        if (this.dataItemList == null) {
            this.dataItemList = new ArrayList();
        } else {
            this.dataItemList.clear();
        }

        if (dataItemList != null) {
            this.dataItemList.addAll(dataItemList);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataItemList != null ? dataItemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check; it relies on ListView asking only for positions below getCount.
        return dataItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order and change when the list is
        // reloaded.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three, one per VIEW_TYPE constant; adding a row type means raising this.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        MyWorkingTodoDataItem item = dataItemList.get(position);
        // Only the exact, case-sensitive status DONE gives a done row, whatever its plan time.
        // Other items compare planTime in milliseconds with the clock: a plan time one second in
        // the past is expired, one still ahead is normal, and a planTime of 0 is always expired.
        if (item.status.equals("DONE")) {
            return VIEW_TYPE_DONE;
        } else {
            // The clock is read on each call, so an item can turn from normal to expired between
            // redraws.
            long now = System.currentTimeMillis();
            if (item.planTime < now) {
                return VIEW_TYPE_EXPIRED;
            } else {
                return VIEW_TYPE_NORMAL;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup layout) {
        NormalViewHolder normalViewHolder = null;
        DoneViewHolder doneViewHolder = null;
        ExpiredViewHolder expiredViewHolder = null;

        int viewType = getItemViewType(position);
        // A new row is inflated for its type and its holder stored as the view's tag; later passes
        // reuse that holder instead of searching the views again.
        if (convertView == null) {
            switch (viewType) {
                case VIEW_TYPE_NORMAL:
                    convertView = inflater.inflate(R.layout.my_working_normal_todo_list_item, null);
                    normalViewHolder = new NormalViewHolder();
                    normalViewHolder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
                    normalViewHolder.createdTimeTextView = (TextView) convertView.findViewById(R.id.createdTimeTextView);
                    normalViewHolder.todoContentTextView = (TextView) convertView.findViewById(R.id.todoContentTextView);
                    normalViewHolder.customerNameTextView = (TextView) convertView.findViewById(R.id.customerNameTextView);
                    normalViewHolder.planTimeTextView = (TextView) convertView.findViewById(R.id.planTimeTextView);
                    convertView.setTag(normalViewHolder);
                    break;
                case VIEW_TYPE_DONE:
                    convertView = inflater.inflate(R.layout.my_working_done_todo_list_item, null);
                    doneViewHolder = new DoneViewHolder();
                    doneViewHolder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
                    doneViewHolder.finishTimeTextView = (TextView) convertView.findViewById(R.id.finishTimeTextView);
                    doneViewHolder.todoContentTextView = (TextView) convertView.findViewById(R.id.todoContentTextView);
                    doneViewHolder.customerNameTextView = (TextView) convertView.findViewById(R.id.customerNameTextView);
                    doneViewHolder.planTimeTextView = (TextView) convertView.findViewById(R.id.planTimeTextView);
                    convertView.setTag(doneViewHolder);
                    break;
                case VIEW_TYPE_EXPIRED:
                    convertView = inflater.inflate(R.layout.my_working_expired_todo_list_item, null);
                    expiredViewHolder = new ExpiredViewHolder();
                    expiredViewHolder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
                    expiredViewHolder.createdTimeTextView = (TextView) convertView.findViewById(R.id.createdTimeTextView);
                    expiredViewHolder.todoContentTextView = (TextView) convertView.findViewById(R.id.todoContentTextView);
                    expiredViewHolder.customerNameTextView = (TextView) convertView.findViewById(R.id.customerNameTextView);
                    expiredViewHolder.planTimeTextView = (TextView) convertView.findViewById(R.id.planTimeTextView);
                    convertView.setTag(expiredViewHolder);
                    break;
            }
        } else {
            // ListView hands back only a recycled row of the same type, so the tag cast matches
            // the holder class for this type.
            switch (viewType) {
                case VIEW_TYPE_NORMAL:
                    normalViewHolder = (NormalViewHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_DONE:
                    doneViewHolder = (DoneViewHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_EXPIRED:
                    expiredViewHolder = (ExpiredViewHolder) convertView.getTag();
                    break;
            }
        }

        MyWorkingTodoDataItem item = dataItemList.get(position);
        if (item != null) {

            // Created and plan time strings are built for every type; the finish time is formatted
            // only in the done branch.
            String createdTimeString = getCreatedTimeString(item.createdTime);

            String customerName = item.customerName;

            String planTimeString = getPlanTimeString(item.planTime);

            String todoContent = item.todoContent;

            switch (viewType) {
                case VIEW_TYPE_NORMAL:
                    normalViewHolder.userNameTextView.setText(userName);
                    normalViewHolder.createdTimeTextView.setText(createdTimeString);
                    normalViewHolder.todoContentTextView.setText(todoContent);
                    normalViewHolder.customerNameTextView.setText(customerName);
                    // An empty or null customer name sets the field to GONE, so it takes no space
                    // in the row.
                    if (!TextUtils.isEmpty(customerName)) {
                        normalViewHolder.customerNameTextView.setVisibility(View.VISIBLE);
                    } else {
                        normalViewHolder.customerNameTextView.setVisibility(View.GONE);
                    }
                    normalViewHolder.planTimeTextView.setText(planTimeString);
                    break;
                case VIEW_TYPE_DONE:
                    String finishTimeString = getFinishTimeString(item.finishTime);
                    // Reads the holder from the tag again; it is the same object found or set
                    // above.
                    doneViewHolder = (DoneViewHolder) convertView.getTag();
                    doneViewHolder.userNameTextView.setText(userName);
                    doneViewHolder.finishTimeTextView.setText(finishTimeString);
                    doneViewHolder.todoContentTextView.setText(todoContent);
                    doneViewHolder.customerNameTextView.setText(customerName);
                    if (!TextUtils.isEmpty(customerName)) {
                        doneViewHolder.customerNameTextView.setVisibility(View.VISIBLE);
                    } else {
                        doneViewHolder.customerNameTextView.setVisibility(View.GONE);
                    }
                    doneViewHolder.planTimeTextView.setText(planTimeString);
                    break;
                case VIEW_TYPE_EXPIRED:
                    expiredViewHolder = (ExpiredViewHolder) convertView.getTag();
                    expiredViewHolder.userNameTextView.setText(userName);
                    expiredViewHolder.createdTimeTextView.setText(createdTimeString);
                    expiredViewHolder.todoContentTextView.setText(todoContent);
                    expiredViewHolder.customerNameTextView.setText(customerName);
                    if (!TextUtils.isEmpty(customerName)) {
                        expiredViewHolder.customerNameTextView.setVisibility(View.VISIBLE);
                    } else {
                        expiredViewHolder.customerNameTextView.setVisibility(View.GONE);
                    }
                    expiredViewHolder.planTimeTextView.setText(planTimeString);
                    break;
            }
        }
        return convertView;
    }

    /**
     * Returns an empty string for a time of 0 or less, or when DateTime gives back empty text;
     * otherwise the created-at label followed by the time, formatted a second time for the label.
     * For example createdTime 0 gives an empty string.
     */
    private String getCreatedTimeString(long createdTime) {
        String time = "";
        if (createdTime > 0) {
            time = DateTime.formatDateTime(createdTime);
            if (!TextUtils.isEmpty(time)) {
                time = "创建于: " + DateTime.formatDateTime(createdTime);
            }
        }
        return time;
    }

    /**
     * Same rules with the planned-finish label; a planTime of 0 gives an empty string here, though
     * getItemViewType treats that item as expired.
     */
    private String getPlanTimeString(long planTime) {
        String time = "";
        if (planTime > 0) {
            time = DateTime.formatDateTime(planTime);
            if (!TextUtils.isEmpty(time)) {
                time = "计划完成于: " + DateTime.formatDateTime(planTime);
            }
        }
        return time;
    }

    /**
     * Same rules with the finished-at label; used only for done rows.
     */
    private String getFinishTimeString(long finishTime) {
        String time = "";
        if (finishTime > 0) {
            time = DateTime.formatDateTime(finishTime);
            if (!TextUtils.isEmpty(time)) {
                time = "完成于: " + DateTime.formatDateTime(finishTime);
            }
        }
        return time;
    }

    /**
     * Holders cache the row's text views so rebinding a recycled row skips findViewById.
     */
    class NormalViewHolder {
        public TextView userNameTextView;
        public TextView createdTimeTextView;
        public TextView todoContentTextView;
        public TextView customerNameTextView;
        public TextView planTimeTextView;
    }

    /**
     * Shows the finish time where the other two holders show the created time.
     */
    class DoneViewHolder {
        public TextView userNameTextView;
        public TextView finishTimeTextView;
        public TextView todoContentTextView;
        public TextView customerNameTextView;
        public TextView planTimeTextView;
    }

    /**
     * Same fields as NormalViewHolder, bound to the expired-row layout.
     */
    class ExpiredViewHolder {
        public TextView userNameTextView;
        public TextView createdTimeTextView;
        public TextView todoContentTextView;
        public TextView customerNameTextView;
        public TextView planTimeTextView;
    }
}
