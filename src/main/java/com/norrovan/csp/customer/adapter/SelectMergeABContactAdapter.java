/*
 * Lists ABContact entries as merge candidates. setContacts copies the caller's list into a list
 * the adapter owns. getView fills a recycled row with company, phone numbers and name, and each
 * row's merge button reports its contact to the MergerClickListener. The listener is read when the
 * button is clicked, not when the row is bound, so it can be set or replaced after rows are shown.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.synccontact.ABContact;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectMergeABContactAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private List<ABContact> contacts;
    /**
     * May stay null; clicks are then ignored.
     */
    private MergerClickListener mergeListener;

    public void setMergeListener(MergerClickListener mergeListener) {
        this.mergeListener = mergeListener;
    }

    /**
     * Receives the exact ABContact bound to the row whose button was tapped.
     */
    public interface MergerClickListener {
        void onMerge(ABContact contact);
    }


    public SelectMergeABContactAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setContacts(List<ABContact> contacts) {
        if (this.contacts == null) {
            this.contacts = new ArrayList<>();
        }
        // Copying into an owned list means later adds or removals on the caller's list do not
        // reach the adapter until setContacts runs again.
        this.contacts.clear();
        if (contacts != null) {
            this.contacts.addAll(contacts);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_merger_contact_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ABContact contact = contacts.get(position);

        if (contact != null) {
            String company = contact.company;
            // The company view is hidden rather than emptied, so the row closes up when there is
            // no company.
            if (!TextUtils.isEmpty(company)) {
                viewHolder.companyName.setVisibility(View.VISIBLE);
                viewHolder.companyName.setText(company);
            } else {
                viewHolder.companyName.setVisibility(View.GONE);
            }

            // Numbers are joined with a line break between them, so a contact with two numbers
            // shows two lines in one TextView.
            String phoneNum = SyncToolUtils.join(contact.numberList,"\n");
            if (!TextUtils.isEmpty(phoneNum)) {
                viewHolder.phoneNum.setText(phoneNum);
            } else {
                // Texts are emptied explicitly because the row may be a recycled one still showing
                // another contact.
                viewHolder.phoneNum.setText("");
            }

            String name = contact.name;
            if (!TextUtils.isEmpty(name)) {
                viewHolder.contactName.setText(name);
            } else {
                viewHolder.contactName.setText("");
            }

            // A new listener is attached on every bind, so the captured final contact matches the
            // row's current position.
            viewHolder.mergeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mergeListener != null) {
                        mergeListener.onMerge( contact);
                    }

                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView companyName;
        TextView contactName;
        TextView phoneNum;
        LinearLayout body;
        Button mergeButton;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
