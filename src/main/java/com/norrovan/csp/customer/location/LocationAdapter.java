/*
 * Backs a list of location results, where each row shows a title, a subtitle and a check icon when
 * the item is selected. The adapter owns its own list, which setItems refills. getView recycles
 * rows through a holder stored in each view's tag.
 */
package com.norrovan.csp.customer.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.norrovan.csp.customer.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter {

    /**
     * Plain data for one row; latLonPoint and snippet travel with the item, but getView does not
     * show them.
     */
    public static class LocationListItem {
        public String title;
        public String subtitle;
        public LatLonPoint latLonPoint;
        public String snippet;
        public boolean selected;
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    static class LocationViewHodler {
        TextView title;
        TextView subtitle;
        ImageView selectIcon;
    }

    private Context context;
    private List<LocationListItem> items;

    public LocationAdapter(Context context, List<LocationListItem> items) {
        this.context = context;
        setItems(items);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids refer to slots and shift whenever setItems
        // refills the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHodler holder;
        if (convertView == null) {
            holder = new LocationViewHodler();
            // Inflated without a parent, so the layout parameters declared on the XML root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.location_poi_item, null);
            holder.title = (TextView)convertView.findViewById(R.id.tv_location_title);
            holder.subtitle = (TextView)convertView.findViewById(R.id.tv_location_sutitle);
            holder.selectIcon = (ImageView)convertView.findViewById(R.id.iv_location_select);

            convertView.setTag(holder);
        } else {
            // A recycled view always carries the holder attached when it was first inflated.
            holder = (LocationViewHodler)convertView.getTag();
        }

        LocationListItem item = items.get(position);
        // A null entry leaves the views untouched, so a recycled row keeps the text it showed
        // before.
        if (item != null) {
            holder.title.setText(item.title);
            // A null or empty subtitle becomes a single space instead of a blank string.
            holder.subtitle.setText(TextUtils.isEmpty(item.subtitle) ? " ":item.subtitle);
            if (item.selected) {
                holder.selectIcon.setImageResource(R.drawable.menu_select_ico);
            } else {
                // The icon must be cleared explicitly because this row may be recycled from a
                // selected item.
                holder.selectIcon.setImageDrawable(null);
            }
        }

        return convertView;
    }

    public void setItems(List<LocationListItem> items) {
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter. Null or empty input leaves the adapter empty; for
        // example, setItems(null) after three items makes getCount return 0.
        if (this.items == null) {
            this.items = new ArrayList<LocationListItem>();
        } else {
            this.items.clear();
        }

        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }

        // Notifies in every case, including an empty refill, so the list view drops rows that are
        // no longer there.
        notifyDataSetChanged();
    }
}
