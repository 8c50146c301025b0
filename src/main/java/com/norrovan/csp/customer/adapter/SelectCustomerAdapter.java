/*
 * Backs a list of customers to choose from. setItems copies the given list but drops entries whose
 * id PrivilegeOperation.isSystemId accepts. Unless hideClearItem is set, it also puts a clear-link
 * row with SelectCustomerActivity.NO_ID at position 0. getView then shows each entry's name in a
 * recycled row whose ViewHolder is kept as the view's tag.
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
import com.norrovan.csp.customer.data.CustomerListItem;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.ui.other.SelectCustomerActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectCustomerAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<CustomerListItem> items;
    /**
     * Must be set before setItems to matter, because the clear row is only added or left out while
     * the list is rebuilt.
     */
    private boolean hideClearItem = false;

    public SelectCustomerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setHideClearItem(boolean hideClearItem) {
        this.hideClearItem = hideClearItem;
    }

    public void setItems(List<CustomerListItem> items) {
        // The list is created lazily; a null argument keeps the current rows but still notifies.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (items != null) {
            this.items.clear();
            for (CustomerListItem item : items) {
                if (!PrivilegeOperation.isSystemId(item.id)) {
                    this.items.add(item);
                }
            }
            if (!hideClearItem) {
                //插入一条清除数据
                CustomerListItem item = new CustomerListItem();
                item.id = SelectCustomerActivity.NO_ID;
                item.name = "<清除关联客户>";
                // Inserted after filtering, so when present it is the first row; for example,
                // three kept customers give a count of four.
                this.items.add(0, item);
            }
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
        // Inflating only when nothing is recycled, and keeping the holder in the tag, saves
        // repeated view lookups for reused rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_customer_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CustomerListItem item = items.get(position);

        viewHolder.nameView.setText(item.name);

        return convertView;
    }

    static class ViewHolder {
        TextView nameView;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
