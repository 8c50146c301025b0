/*
 * Supplies the rows of the contact import list. Each row shows a contact's name, company, phone
 * numbers and an add button, which is disabled when the contact is already in the app. The
 * activity pushes state in: imported-id mappings through setSyncedRawContactIds, the contacts to
 * show through setDataList, and the listener that handles add taps. getView reuses rows through a
 * ViewHolder stored as the view tag and sets every styled property again on each bind.
 */
package com.norrovan.csp.customer.ui.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.synccontact.RawContactItem;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter For "从通讯录导入"
 */
public class ImportContactAdapterNew extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;

    private List<RawContactItem> mDataList;
    /**
     * Only the values are consulted, as the phone's raw contact ids; getView scans them with
     * containsValue for each row.
     */
    private Map<Long, Long> mSyncedRawContactIds;   // 已经同步了的

    private ImportContactItemListener mListener;

    public ImportContactAdapterNew(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 设置已经保存的联系人的RawContactId映射
     *
     * @param mappings
     */
    public void setSyncedRawContactIds(Map<Long, Long> mappings) {
        // A null map is ignored and the previous set is kept; otherwise the contents are replaced
        // by a copy. No notifyDataSetChanged is called here, so rows change only on the next
        // setDataList or redraw.
        if (mappings != null) {
            if (mSyncedRawContactIds == null) {
                mSyncedRawContactIds = new HashMap<Long, Long>();
            }
            mSyncedRawContactIds.clear();
            mSyncedRawContactIds.putAll(mappings);
        }
    }

    public void setDataList(List<RawContactItem> dataList) {
        // A null list is ignored and the old rows stay. Otherwise the list is copied, so later
        // changes to the caller's list do not reach the adapter until the next call.
        if (dataList != null) {
            if (mDataList == null) {
                mDataList = new ArrayList<RawContactItem>();
            }
            mDataList.clear();
            mDataList.addAll(dataList);
            this.notifyDataSetChanged();
        }
    }

    public void setImportContactItemListener(ImportContactItemListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // Reports 0 until the first setDataList, so getItem and getView are never asked for rows
        // while mDataList is null.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.import_contact_item_new, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RawContactItem item = mDataList.get(position);
        if (item != null) {
            holder.contactName.setText(item.name);

            String company = item.company;
            // An empty company hides the field instead of leaving a blank line.
            if (TextUtils.isEmpty(company)) {
                holder.company.setVisibility(View.GONE);
            } else {
                holder.company.setVisibility(View.VISIBLE);
                holder.company.setText(company);
            }

            // Phones are joined with newlines by SyncToolUtils.joinPhones. An empty result clears
            // the text, so a reused row never shows another contact's numbers.
            String phoneStr = SyncToolUtils.joinPhones(item.phones, "\n", 5);
            if (TextUtils.isEmpty(phoneStr)) {
                holder.phoneNumbers.setText("");
            } else {
                holder.phoneNumbers.setText(phoneStr);
            }

            // The enabled style is set first on every bind and overridden only for imported
            // contacts. Without this reset, a reused row from an imported contact would stay
            // disabled.
            holder.addButton.setText("添加");
            holder.addButton.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.addButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.rounded_rect_blue_button));
            holder.addButton.setEnabled(true);
            // rawId is boxed and compared with the map's values. Example: mappings {12=345} with
            // an item whose rawId is 345 give the disabled, already-added style.
            boolean isSynced = mSyncedRawContactIds != null ?
                    mSyncedRawContactIds.containsValue(item.rawId) : false;
            if (isSynced) {
                holder.addButton.setText("已添加");
                holder.addButton.setTextColor(mContext.getResources().getColor(R.color.view_bg_color));
                holder.addButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.white));
                holder.addButton.setEnabled(false);
            }

            // A new listener is set on each bind and captures this row's item, so a reused view
            // never imports the previous contact. Taps do nothing while mListener is null.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.importContact(item);
                    }
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        TextView contactName;
        TextView company;
        TextView phoneNumbers;
        TextView addButton;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Implemented by the activity to start importing the tapped contact.
     */
    public interface ImportContactItemListener {
        void importContact(RawContactItem contactItem);
    }
}
