/*
 * Shows customers as read-only rows. setItems copies the given list and redraws. getView recycles
 * rows through ViewHolder, and bindItem writes one item's name, address, record, contact and
 * offline icon into them. Unlike CustomerAdapter, this adapter has no toolbar and no click
 * handling.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerListItem;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustomerNewAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<CustomerListItem> items ;

    public CustomerNewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Always empties the current content first, so setItems(null) leaves an empty list with a
     * count of 0 rather than keeping the old rows.
     */
    public void setItems(List<CustomerListItem> items) {
        if(this.items == null){
            this.items = new ArrayList<CustomerListItem>();
        }else{
            this.items.clear();
        }

        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, and returns null before the first setItems.
     * Changes made through it do not show until notifyDataSetChanged runs.
     */
    public List<CustomerListItem> getItems(){
        return this.items;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.customer_list_item, null);

            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CustomerListItem item = items.get(position);
        bindItem(item,viewHolder);

        return convertView;
    }

    private void bindItem(CustomerListItem item, ViewHolder viewHolder) {
        if (item == null)
            return;

        viewHolder.customerName.setText(item.name);

        if (!TextUtils.isEmpty(item.address)) {
            viewHolder.customerRecordStatus.setText(item.address);
            viewHolder.customerRecordStatus.setVisibility(View.VISIBLE);

        } else {
            viewHolder.customerRecordStatus.setVisibility(View.GONE);
        }

        // When category is empty, the time is hidden and the content shows a fixed placeholder
        // text. The other branch makes the time visible again because a recycled row may have
        // hidden it.
        if (!TextUtils.isEmpty(item.category)) {
            viewHolder.customerRecordContent.setVisibility(View.VISIBLE);

            SpannableString content = Utils.buildSpannableContent(context, item.category, "");
            viewHolder.customerRecordContent.setText(content);
            viewHolder.customerRecordTime.setText(Utils.formatRecordTime(item.owner));
            viewHolder.customerRecordTime.setVisibility(View.VISIBLE);

        } else {
            viewHolder.customerRecordTime.setVisibility(View.GONE);
            viewHolder.customerRecordContent.setText("无工作记录");
        }

        // The contact text falls back to a fixed placeholder, so the view never keeps a previous
        // item's contact.
        if (!TextUtils.isEmpty(item.simpleSpell)) {
            viewHolder.customerContact.setText(item.simpleSpell);

        } else {
            viewHolder.customerContact.setText("无联系人");
        }

        // offlineIcon follows the same rule as the error icon in CustomerAdapter: it shows only
        // for a non-zero version on an id that PrivilegeOperation.isSystemId rejects.
        if (item.version == 0
                || PrivilegeOperation.isSystemId(item.id)) {
            viewHolder.offlineIcon.setVisibility(View.GONE);
        } else {
            viewHolder.offlineIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Child views for R.layout.customer_list_item, looked up once per inflated row by
     * ButterKnife.inject.
     */
    class ViewHolder {
        @InjectView(R.id.offline_icon)
        ImageView offlineIcon;
        @InjectView(R.id.customer_record_status)
        TextView customerRecordStatus;
        @InjectView(R.id.customer_name)
        TextView customerName;
        @InjectView(R.id.customer_record_time)
        TextView customerRecordTime;
        @InjectView(R.id.customer_record_content)
        TextView customerRecordContent;
        @InjectView(R.id.customer_contact)
        TextView customerContact;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
