/*
 * Backs a list of reminder choices with one plain TextView per row, built in code and reused
 * through convertView.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrovan.csp.customer.data.RemindType;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the reminder-time choices, one label each.
 */
public class RemindTypeAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The adapter's own list. setData replaces its contents rather than keeping the caller's list,
     * so later changes to that list don't show until setData is called again.
     */
    private final List<RemindType> items = new ArrayList<RemindType>();

    public RemindTypeAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RemindType> data) {
        items.clear();
        // A null list leaves the adapter empty rather than failing.
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            // Converts 14dp of padding to pixels: at density 2.0 this is 28 px on each side.
            // Padding and text size are set only when a view is created, and a reused view keeps
            // them.
            int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setTextSize(16);
        }
        view.setText(items.get(position).label);
        return view;
    }
}
