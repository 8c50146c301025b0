/*
 * Shows a list of EnumValue entries as single text rows, each reading name: label, or just the
 * label when the name is empty. setEnumValues swaps in the caller's list and refreshes. getView
 * recycles rows through a tag holder and positions the text with RelativeLayout rules built from
 * the alignment field.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.csp.customer.R;

import java.util.List;

public class PhoneListAdapter extends BaseAdapter {

    class ViewHolder {
        TextView nameView;
    }

    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, so later changes to the caller's list show after the next refresh.
     */
    private List<EnumValue> enumValues;
    // 1: center, 2: left, 3: right
    private int alignment = 2;

    public PhoneListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setEnumValues(List<EnumValue> values) {
        enumValues = values;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return enumValues == null ? 0 : enumValues.size();
    }

    @Override
    public Object getItem(int position) {
        return enumValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.phone_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final EnumValue data = enumValues.get(position);
        // New layout params are built on every bind, replacing any params set on the recycled
        // view.
        applyLayoutParams(holder.nameView);

        // For name Work and label 123 the row reads Work: 123. With an empty name it reads 123.
        if (TextUtils.isEmpty(data.name)) {
            holder.nameView.setText(data.label);
        } else {
            holder.nameView.setText(data.name + ": " + data.label);
        }

        return convertView;
    }

    /**
     * The text view must sit inside a RelativeLayout for these params to apply. The default
     * alignment of 2 pins it to the left with a 20-pixel margin. A value outside 1 to 3 adds no
     * horizontal rule, and vertical centring is added in every case.
     */
    private void applyLayoutParams(View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (alignment == 1) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (alignment == 2) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(20, 0, 0, 0);
        } else if (alignment == 3) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, 20, 0);
        }
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setLayoutParams(layoutParams);
    }
}
