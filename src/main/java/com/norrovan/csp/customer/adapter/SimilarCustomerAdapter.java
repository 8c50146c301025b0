/*
 * Lists CustomerCheckResultItem entries. Each row shows the name, the creation date in a
 * year-month-day pattern, and the owner. The owner reads 我 when it equals
 * SyncABContactManager.getAppTenantId(), and otherwise the name found in UserCache. setItems
 * replaces the whole list, and getView fills recycled rows whose holder is kept in the view tag.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.ui.sync.CustomerCheckResultItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SimilarCustomerAdapter extends BaseAdapter {

    private final Context context;
    private List<CustomerCheckResultItem> items;
    private final LayoutInflater inflater;

    public SimilarCustomerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    private long lastLoadTime;

    /**
     * Clears first, adds non-null input, then notifies.
     */
    public void setItems(List<CustomerCheckResultItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        lastLoadTime = 0;
        if (items != null) {

            this.items.addAll(items);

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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.similar_customer_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CustomerCheckResultItem item = items.get(position);

        if (item != null) {
            String name = item.name;
            if (!TextUtils.isEmpty(name)) {
                viewHolder.nameView.setText(name);
                viewHolder.nameView.setVisibility(View.VISIBLE);
            } else {
                // Hidden when there is no name; shown again when a named customer is bound.
                viewHolder.nameView.setVisibility(View.GONE);
            }
            // A zero creation time means unknown; the date text is then cleared.
            if (item.createdDate != 0) {
                // createdDate is read as milliseconds since the epoch in the device's default time
                // zone. For example, a time just after midnight UTC shows the previous day on a
                // device west of UTC.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(item.createdDate);
                // Month and day are zero-padded to two digits, for example month 3 prints as 03.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                String CreateTime = dateFormat.format(calendar.getTime());
                viewHolder.createTimeView.setText("创建时间：" + CreateTime);
            } else {
                // Clearing is needed because a recycled row could still show another customer's
                // date.
                viewHolder.createTimeView.setText("");
            }
            // Owner zero means none, and like the date the text is cleared in that case.
            if (item.owner != 0) {
                String ownerName = "";
                // The tenant check comes before the cache lookup, so the user's own rows read 我
                // even if UserCache also holds that id.
                if (SyncABContactManager.getAppTenantId() == item.owner) {
                    ownerName = "我";
                } else {
                    User user=UserCache.findUserById(item.owner);
                    // If the cache has no such user, the label still appears, with an empty name
                    // after the prefix.
                    ownerName = user != null ? user.name : "";
                }
                viewHolder.ownerView.setText("负责人：" + ownerName);
            } else {
                viewHolder.ownerView.setText("");
            }

        }
        return convertView;
    }

    static class ViewHolder {
        ImageView contactOfflineImg;

        TextView nameView;

        TextView createTimeView;

        TextView ownerView;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
