/*
 * Backs a picker of nearby customers. setItems drops entries whose id
 * PrivilegeOperation.isSystemId accepts and, whenever a list is given, places a clear-link row
 * with SelectCustomerActivity.NO_ID at position 0. getView shows each entry's name and distance
 * text in a recycled row.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.NearCustomerItem;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.ui.other.SelectCustomerActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectNearCustomerAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<NearCustomerItem> items;

    public SelectNearCustomerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setItems(List<NearCustomerItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // A null list leaves the current rows, clear row included, and only notifies.
        if (items != null) {
            this.items.clear();
            for (NearCustomerItem item : items) {
                if (!PrivilegeOperation.isSystemId(item.id)) {
                    this.items.add(item);
                }
            }


            //插入一条清除数据
            NearCustomerItem item = new NearCustomerItem();
            item.id = SelectCustomerActivity.NO_ID;
            item.name = "<清除关联客户>";
            // There is no switch to hide this row, so n customers that pass the filter give n + 1
            // rows.
            this.items.add(0, item);
        }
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

        ViewHolder viewHolder;
        // The holder is created once per inflated row and fetched from the tag when the row is
        // reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_near_customer_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NearCustomerItem item = items.get(position);

        viewHolder.nameView.setText(item.name);
        // Both texts are set on every bind, overwriting whatever a recycled row showed.
        viewHolder.spaceView.setText(item.distanceText);

        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView spaceView;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
