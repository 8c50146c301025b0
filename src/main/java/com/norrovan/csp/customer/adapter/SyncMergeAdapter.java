/*
 * Lists contact fields whose values conflict so the user can choose among them. Each row shows a
 * group title followed by one check box per candidate value. Checking or unchecking writes
 * straight into the ItemFieldData objects held in the adapter's list, and getItems returns that
 * same list, so the caller reads the choices from it afterwards.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovan.csp.customer.synccontact.GroupFiledData;
import com.norrovan.csp.customer.synccontact.ItemFieldData;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per contact field that differs: the field's title, then a check box for each value with
 * the name of its source. Checking a value marks it selected for the merge.
 */
public class SyncMergeAdapter extends BaseAdapter {
    private final Context context;
    private final List<GroupFiledData> items = new ArrayList<GroupFiledData>();

    public SyncMergeAdapter(Context context) {
        this.context = context;
    }

    public List<GroupFiledData> getItems() {
        return items;
    }

    public void setItems(List<GroupFiledData> data) {
        items.clear();
        // data must not be null, because addAll throws on null. Only the list is copied; the
        // ItemFieldData objects are shared with the caller.
        items.addAll(data);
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
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(context);
        // A reused row is cleared and rebuilt on every call, because groups have different numbers
        // of values and old check boxes would still carry listeners for another group's items.
        row.removeAllViews();
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        GroupFiledData group = items.get(position);
        TextView title = new TextView(context);
        title.setText(group.title);
        row.addView(title);
        if (group.items != null) {
            for (final ItemFieldData item : group.items) {
                CheckBox box = new CheckBox(context);
                box.setText(item.value + "  " + item.getSourceName());
                // The state is set before the listener is attached, so restoring it doesn't write
                // back into the item.
                box.setChecked(item.selected);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.selected = isChecked;
                    }
                });
                row.addView(box);
            }
        }
        return row;
    }
}
