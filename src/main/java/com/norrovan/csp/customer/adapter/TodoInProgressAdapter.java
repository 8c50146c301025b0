package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.TodoGroup;
import com.norrovan.csp.customer.ui.todo.TodoViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Open to-dos grouped by day: a header per group (title and date) and a row per to-do with its
 * status icon, content, customer and planned time. Tapping the status icon flips the to-do
 * between TODO and DONE and reports it.
 */
public class TodoInProgressAdapter extends BaseExpandableListAdapter {

    public interface OnStatusClickListener {
        void onClick(Todo todo);
    }

    private final Context context;
    private final TodoViewHelper viewHelper;
    /**
     * Formats planned times as 24-hour hour and minute in the device's default time zone.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private List<TodoGroup> groups = new ArrayList<TodoGroup>();
    private OnStatusClickListener listener;

    public TodoInProgressAdapter(Context context) {
        this.context = context;
        this.viewHelper = new TodoViewHelper(context);
    }

    public void setGroups(List<TodoGroup> groups) {
        // Keeps the given list itself, not a copy, so later changes to it show after the next
        // notifyDataSetChanged; null becomes an empty list.
        this.groups = groups != null ? groups : new ArrayList<TodoGroup>();
        notifyDataSetChanged();
    }

    public void setData(List<TodoGroup> groups) {
        setGroups(groups);
    }

    public List<TodoGroup> getGroups() {
        return groups;
    }

    public void setOnStatusClickListener(OnStatusClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).todos.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).todos.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are just positions, which shift when the data changes, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setBackgroundColor(0xFFF0F0F0);
        TodoGroup group = groups.get(groupPosition);
        // A null date shows the title alone; otherwise two spaces separate the title and the date.
        view.setText(group.date == null ? group.title : group.title + "  " + group.date);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses the holder stored as the reused view's tag; any other view is discarded and a new
        // row is built.
        TodoEventViewHolder holder = convertView != null && convertView.getTag() instanceof TodoEventViewHolder
                ? (TodoEventViewHolder) convertView.getTag() : new TodoEventViewHolder(context);
        final Todo todo = (Todo) getChild(groupPosition, childPosition);
        holder.todo = todo;
        holder.content.setText(todo.workContent);
        // The detail line joins the planned time and the customer name: a planTime of 14:30 with
        // customer Store A gives "14:30  Store A". A planTime of 0 leaves out the time, and with
        // no customer name as well the line is empty and hidden with GONE.
        String detail = todo.planTime != 0 ? timeFormat.format(new Date(todo.planTime)) : "";
        if (todo.customerV3 != null && !TextUtils.isEmpty(todo.customerV3.name)) {
            detail = detail.length() > 0 ? detail + "  " + todo.customerV3.name : todo.customerV3.name;
        }
        holder.detail.setText(detail);
        holder.detail.setVisibility(detail.length() > 0 ? View.VISIBLE : View.GONE);
        holder.statusIcon.setImageResource(viewHelper.getTodoStatusResource(todo.status));
        // A new listener is attached on every bind and captures this row's current to-do, so a
        // reused icon never acts on the to-do it showed before.
        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("DONE".equalsIgnoreCase(todo.status)) {
                    todo.status = "TODO";
                    todo.finishTime = 0L;
                } else {
                    todo.status = "DONE";
                    todo.finishTime = System.currentTimeMillis();
                }
                if (listener != null) {
                    listener.onClick(todo);
                }
                // Redraws the list so the icon matches the new status. This runs after the
                // listener, so any change the listener makes to the data also shows.
                notifyDataSetChanged();
            }
        });
        return holder.view;
    }
}
