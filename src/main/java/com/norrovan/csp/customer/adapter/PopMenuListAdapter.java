/*
 * Backs a pop-up menu of EnumValue labels, with a check image on the row at selectedIndex.
 * setItems and setSelectedIndex each store their value and refresh the list. getView recycles rows
 * through a tag holder.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.csp.customer.R;

import java.util.List;

public class PopMenuListAdapter extends BaseAdapter {
    private boolean showCheck = true;
    private List<EnumValue> items;
    /**
     * Starts at 0, so the first item is marked until setSelectedIndex is called. An index outside
     * the list marks no row.
     */
    private int selectedIndex;
    private LayoutInflater inflater;
    private Context context;

    class ViewHolder {
        TextView label;
        ImageView selectImage;
    }

    public PopMenuListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Does not refresh the list, so the change shows when rows are next bound.
     */
    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setItems(List<EnumValue> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.popmenu_list_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.name);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.selectImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final EnumValue data = items.get(position);
        holder.label.setText(data.label);

        // When showCheck is false, the selected row's image keeps the visibility it had from the
        // layout or the recycled row.
        if (position == selectedIndex) {
            if (showCheck) {
                holder.selectImage.setVisibility(View.VISIBLE);
            }
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }

        return convertView;
    }

}
