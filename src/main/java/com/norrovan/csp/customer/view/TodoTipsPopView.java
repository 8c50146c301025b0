/*
 * Lays out the popup content in code as a vertical stack. On top is a half-transparent black area
 * that takes the spare height, then a white list of cached tips, then two white text buttons. The
 * tips are read once in the constructor, so later changes to the cache are not shown until a new
 * view is built. The four setters hand the dimmed area, the buttons and the tips to click
 * listeners supplied by the caller.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.TodoTipItem;
import com.norrovan.csp.customer.model.TodoTipsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of the to-do tips popup: a dimmed area on top, then the cached tips, then the edit and
 * cancel buttons. Tapping a tip reports it to the item listener.
 */
public class TodoTipsPopView extends LinearLayout {

    public interface OnTodoItemClickListener {
        void onTodoItemClick(TodoTipItem todoTipItem);
    }

    private final View topView;
    private final TextView editButton;
    private final TextView cancelButton;
    private OnTodoItemClickListener itemClickListener;

    public TodoTipsPopView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        topView = new View(context);
        topView.setBackgroundColor(0x80000000);
        // Height 0 with weight 1 gives this view all the height the list and buttons leave, so the
        // content sits at the bottom.
        addView(topView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // A null cache falls back to an empty list, leaving only the buttons below the dimmed
        // area.
        List<TodoTipItem> tips = new TodoTipsViewModel().getCachedTodoTips();
        final ArrayAdapter<TodoTipItem> adapter = new ArrayAdapter<TodoTipItem>(context,
                android.R.layout.simple_list_item_1, tips != null ? tips : new ArrayList<TodoTipItem>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).todoTips);
                view.setTextColor(Color.DKGRAY);
                return view;
            }
        };
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    // Both the item and the listener field are read at click time, so a listener
                    // set after construction still gets the tapped row's item.
                    itemClickListener.onTodoItemClick(adapter.getItem(position));
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editButton = addButton(context, R.string.edit_caption);
        cancelButton = addButton(context, R.string.cancel);
    }

    private TextView addButton(Context context, int text) {
        TextView button = new TextView(context);
        // 12 dp top and bottom in pixels, e.g. 36 px at density 3.0.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(0, padding, 0, padding);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(Color.WHITE);
        button.setTextSize(16);
        button.setText(text);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Leaves a 1 px gap above each button, where whatever lies behind shows through as a
        // divider.
        lp.topMargin = 1;
        addView(button, lp);
        return button;
    }

    public void setTopViewClickListener(OnClickListener listener) {
        // The dimmed area handles no clicks until this is set.
        topView.setOnClickListener(listener);
    }

    public void setEditButtonClickListener(OnClickListener listener) {
        editButton.setOnClickListener(listener);
    }

    public void setCancelButtonClickListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setTodoTipItemClickListener(OnTodoItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
