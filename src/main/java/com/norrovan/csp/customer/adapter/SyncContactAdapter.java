/*
 * Lists SelectAppContactData rows grouped by their group string. A header is shown only on the
 * first row of each group, and each row has an add button or a synced mark. The three group maps
 * are filled together by indexGroups, which getView calls lazily, and setItems clears them.
 * getGroupName, getGroupPosition and getGroupIndex read those maps, so they return empty or zero
 * answers until some row has been bound. Tapping add passes the contact's localId to the
 * ClickListener.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.synccontact.SelectAppContactData;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncContactAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Group index to group name, in the order the groups first appear in the list.
     */
    private final Map<Integer, String> groupNames = new HashMap<>();
    /**
     * Row position to group index, filled for the whole list when a row is first bound.
     */
    private final Map<Integer, Integer> positionGroupIndex = new HashMap<>();
    /**
     * Group index to the position of that group's first row.
     */
    private final Map<Integer, Integer> groupPositions = new HashMap<>();
    /**
     * Created only once; after that setItems clears and refills this same list, so the reference
     * getItems returns stays the current one.
     */
    private List<SelectAppContactData> items;
    private ClickListener clickListener;

    public String getGroupName(int groupIndex) {
        // Empty maps mean groups are not indexed yet, so the name is empty; an index with no entry
        // yields null.
        if (groupNames.size() == 0) {
            return "";
        } else {
            return groupNames.get(groupIndex);
        }
    }

    public int getGroupPosition(int groupIndex) {

        // Indexes past the last group fall back to the last group's first row. For example, with
        // groups starting at positions 0 and 2, getGroupPosition(5) returns 2.
        if (groupPositions.size() == 0) {
            return 0;
        } else if (groupIndex >= groupPositions.size()) {
            return groupPositions.get(groupPositions.size() - 1);
        }
        return groupPositions.get(groupIndex);
    }

    /**
     * Returns 0 before any row has been bound; throws on unboxing null for a position holding a
     * null item.
     */
    public int getGroupIndex(int position) {
        if (positionGroupIndex.size() == 0) {
            return 0;
        } else {
            return positionGroupIndex.get(position);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onAddClick(long localId);
    }


    public SyncContactAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * All group maps are cleared with the items so positions are recomputed; the adapter is
     * notified in every case.
     */
    public void setItems(List<SelectAppContactData> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        groupNames.clear();
        positionGroupIndex.clear();
        groupPositions.clear();
        this.items.clear();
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
            convertView = inflater.inflate(R.layout.sync_contact_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SelectAppContactData contactData = items.get(position);

        if (contactData != null) {
            String group = contactData.group;


            // Group tables are built from the whole list the first time a row is bound, so rows
            // may bind in any order. Example: groups A,A,B give B index 1 starting at position 2.
            if (!positionGroupIndex.containsKey(position)) {
                indexGroups();
            }

            // Rows after the first in a group hide the header, so only one header shows per group
            // even though every row layout contains one.
            int groupIndex = getGroupIndex(position);
            viewHolder.groupView.setText(getGroupName(groupIndex));
            viewHolder.groupView.setVisibility(position == getGroupPosition(groupIndex) ? View.VISIBLE : View.GONE);

            String company = contactData.contact.customerName;
            if (!TextUtils.isEmpty(company)) {
                viewHolder.companyNameView.setVisibility(View.VISIBLE);
                viewHolder.companyNameView.setText(company);
            } else {
                viewHolder.companyNameView.setVisibility(View.GONE);
            }
            // Numbers come from SyncToolUtils.getNumberList and are joined with line breaks, with
            // 5 passed as the limit.
            String phoneNum = SyncToolUtils.joinLimited(SyncToolUtils.getNumberList(contactData.contact),"\n",5);
            if (!TextUtils.isEmpty(phoneNum)) {
                viewHolder.phoneNumView.setText(phoneNum);
            } else {
                viewHolder.phoneNumView.setText("");
            }

            String name = contactData.contact.name;
            if (!TextUtils.isEmpty(name)) {
                viewHolder.contactNameView.setText(name);
            } else {
                viewHolder.contactNameView.setText("");
            }

            // clickListener is read at tap time, so a listener set after binding still gets
            // clicks; it receives the contact's localId, not the row position.
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAddClick( contactData.contact.localId);
                    }
                }
            });

            // INVISIBLE keeps the hidden view's space, so the button and the sync mark swap places
            // without shifting the rest of the row.
            if (contactData.synced) {
                viewHolder.addButton.setVisibility(View.INVISIBLE);
                viewHolder.syncStateView.setVisibility(View.VISIBLE);
            } else
            {
                viewHolder.addButton.setVisibility(View.VISIBLE);
                viewHolder.syncStateView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }



    /**
     * Walks the list once and gives each distinct group string the next index in order of first
     * appearance. It records that group's first row and maps every non-null row to its index; null
     * rows get no entry. For example, groups B,A,B give B index 0 at position 0 and A index 1 at
     * position 1, and position 2 maps back to 0.
     */
    private void indexGroups() {
        groupNames.clear();
        positionGroupIndex.clear();
        groupPositions.clear();
        Map<String, Integer> indexByGroup = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            SelectAppContactData data = items.get(i);
            if (data == null) {
                continue;
            }
            Integer groupIndex = indexByGroup.get(data.group);
            if (groupIndex == null) {
                // Indexes are handed out as groupNames grows, so keys run 0..n-1 with no gaps,
                // which the clamp in getGroupPosition relies on.
                groupIndex = groupNames.size();
                indexByGroup.put(data.group, groupIndex);
                groupNames.put(groupIndex, data.group);
                groupPositions.put(groupIndex, i);
            }
            positionGroupIndex.put(i, groupIndex);
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it skip notifyDataSetChanged and the
     * group maps.
     */
    public List<SelectAppContactData> getItems() {
        return items;
    }

    static class ViewHolder {
        TextView groupView;
        Button addButton;
        ImageView syncStateView;
        TextView contactNameView;
        TextView companyNameView;
        TextView phoneNumView;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
