package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.ui.todo.TodoViewHelper;
import com.norrovan.csp.customer.utils.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 待办月视图Adapter
 */
public class TodoMonthAdapter extends BaseAdapter {

    private List<Todo> todos = new ArrayList<Todo>();
    private TodoViewHelper viewHelper;
    private LayoutInflater inflater;
    private OnStatusClickListener listener;

    public TodoMonthAdapter(Context context) {
        viewHelper = new TodoViewHelper(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty list leaves the current rows as they are, but the list is still redrawn.
     */
    public void updateTodos(List<Todo> todos) {
        if (todos != null && todos.size() > 0) {
            this.todos.clear();
            this.todos.addAll(todos);
        }
        notifyDataSetChanged();
    }

    public void updateTodo(Todo updated) {
        for (int i = 0; i < todos.size(); i++) {
            Todo todo = todos.get(i);
            // A row matches when either the server id or the local id is equal. Only the first
            // match is replaced, and the list is redrawn only when a match was found.
            if (todo.id == updated.id || todo.localId == updated.localId) {
                todos.set(i, updated);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public static class ViewHolder {
        TextView textContent;

        ImageView statusIcon;

        View bottomLine;

        RelativeLayout swipeFrontView;

        ImageView syncStatusIcon;

        TextView customerName;

        TextView dateText;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * The ViewHolder is stored as the row's tag when the row is first inflated, so a recycled
     * convertView hands back its holder without new lookups.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Todo todo = todos.get(position);
        final ViewHolder viewHolder;

        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.todo_list_done_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        if (todo != null) {
            this.bindViewHolder(viewHolder, todo, position);
        }

        return convertView;
    }

    private void bindViewHolder(final ViewHolder viewHolder, final Todo todo, int position) {
        viewHolder.textContent.setText(todo.workContent);
        // A planTime of 0 means no date; any other millisecond value is formatted with
        // DateTime.DATE_FORMAT.
        if (todo.planTime != 0) {
            viewHolder.dateText.setVisibility(View.VISIBLE);
            viewHolder.dateText.setText(DateTime.DATE_FORMAT.format(new Date(todo.planTime)));
        } else {
            viewHolder.dateText.setVisibility(View.GONE);
        }

        CustomerV3 customerV3 = todo.customerV3;
        viewHolder.customerName.setVisibility(View.GONE);
        if (customerV3 != null && !TextUtils.isEmpty(customerV3.name)) {
            viewHolder.customerName.setVisibility(View.VISIBLE);
            viewHolder.customerName.setText(customerV3.name);
        }
        viewHolder.syncStatusIcon.setVisibility(View.GONE);

        viewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (todo.status.equalsIgnoreCase("DONE")) {
                    todo.status = "TODO";
                    todo.finishTime = 0l;
                } else if (todo.status.equalsIgnoreCase("TODO")) {
                    todo.status = "DONE";
                    todo.finishTime = System.currentTimeMillis();
                }
                if (listener != null) {
                    listener.onClick(todo);
                }
                notifyDataSetChanged();
            }
        });
        viewHolder.statusIcon.setImageResource(viewHelper.getTodoStatusResource(todo.status));
    }

    public interface OnStatusClickListener {
        void onClick(Todo todo);
    }

    public void setOnStatusClickListener(OnStatusClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return todos.size();
    }

    @Override
    public Object getItem(int position) {
        return todos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
