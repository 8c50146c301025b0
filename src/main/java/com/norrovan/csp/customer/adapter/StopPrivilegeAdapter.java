/*
 * Lists user entries, each a Map read through fixed keys. setItems removes the current account's
 * entry from the given list, copies the rest, and puts a row built from the account preferences at
 * position 0. getView shows the name, the phone or else the email, and a head picture or the
 * name's first letter. The account's own row hides its stop button and shows its margins. Every
 * other row's button calls StopData on the hosting PrivilegeControlActivity and then refreshes.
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

import com.norrovan.app.Application;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.ui.PrivilegeControlActivity;
import com.norrovan.csp.customer.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopPrivilegeAdapter extends BaseAdapter {
    /**
     * These keys both read incoming maps and build the account's own row; the own row gets no
     * email key.
     */
    private final String idKey = "id";
    private final String nameKey = "name";
    private final String phoneKey = "phone";
    private final String headPictureKey = "headPicture";
    private final String emailKey = "email";

    private Context context;
    private List<Map<String, Object>> items = new ArrayList<>();

    public StopPrivilegeAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Map<String, Object>> items) {

        if (items != null) {
            // Only the first entry whose id matches the account's user id (ignoring case) is
            // removed, and it is removed from the caller's list itself.
            if (items.size() > 0) {
                for (int i = 0; i <= items.size() - 1; i++) {
                    String id = Utils.getStringValue(items.get(i), idKey);
                    if (id.equalsIgnoreCase(Application.getAccountPreferences().getUserId())) {
                        items.remove(i);  //移除当前账号所属用户
                        break;
                    }
                }
            }
            this.items.clear();
            this.items.addAll(items);

            // The own row is rebuilt from preferences for every given list. For example, an input
            // of three others plus the user gives three after removal, then four rows.
            final Map<String, Object> item = new HashMap<>();
            item.put(headPictureKey, Application.getAccountPreferences().getHeadPictureUrl());
            item.put(idKey, Application.getAccountPreferences().getUserId());
            // The phone is stored empty, so getView falls back to the email key, which this map
            // does not hold.
            item.put(phoneKey, "");
            item.put(nameKey, Application.getAccountPreferences().getUserName());
            this.items.add(0, item);
        }


        // Notifies even for null input, which leaves the previous rows in place.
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
        ViewHolder holder;
        if (convertView == null) {
            // Views are found by id once per inflated row and cached in the holder kept as the
            // tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.stop_privilege_list_item, null);
            holder = new ViewHolder();
            holder.headIcon = (ImageView) convertView.findViewById(R.id.head_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.stopButton = convertView.findViewById(R.id.stop_button);
            holder.bottomMargin = convertView.findViewById(R.id.bottom_margin);
            holder.topMargin = convertView.findViewById(R.id.top_margin);
            holder.firstNameView = (TextView) convertView.findViewById(R.id.first_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Map<String, Object> item = items.get(position);

        final String name = Utils.getStringValue(item, nameKey);
        holder.nameView.setText(name);

        // The second line shows the phone, falls back to the email when the phone is empty, and is
        // hidden when both are empty.
        String time = Utils.getStringValue(item, phoneKey);
        if (TextUtils.isEmpty(time)) {
            time = Utils.getStringValue(item, emailKey);
        }
        holder.timeView.setText(time);
        if (TextUtils.isEmpty(time)) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
        }

        String headUrl = Utils.getStringValue(item, headPictureKey);

        // With a picture URL the head image is shown. Otherwise the upper-cased first letter of
        // the name stands in, so a name starting with k shows K.
        if (Utils.isNotEmpty(headUrl)) {
            new ContactHeadOperation(context).displayHead(holder.headIcon, headUrl);
            holder.firstNameView.setVisibility(View.INVISIBLE);
            holder.headIcon.setVisibility(View.VISIBLE);
        } else {
            holder.headIcon.setVisibility(View.INVISIBLE);
            holder.firstNameView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(name)) {
                holder.firstNameView.setText(name.substring(0, 1).toUpperCase());
            }
        }

        // The click casts the context to PrivilegeControlActivity, so the adapter must be built
        // with that activity; the map passed is the one bound to this row.
        holder.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PrivilegeControlActivity) context).StopData(item);
                notifyDataSetChanged();
            }
        });

        //当前用户不显示停用按钮
        String id = Utils.getStringValue(item, idKey);
        // Compared ignoring case, matching how setItems removed the account's entry.
        if (Application.getAccountPreferences().getUserId().equalsIgnoreCase(id)) {
            holder.bottomMargin.setVisibility(View.VISIBLE);
            holder.topMargin.setVisibility(View.VISIBLE);
            holder.stopButton.setVisibility(View.GONE);
        } else {
            holder.bottomMargin.setVisibility(View.GONE);
            holder.topMargin.setVisibility(View.GONE);
            holder.stopButton.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    class ViewHolder {
        ImageView headIcon;
        TextView nameView;
        TextView timeView;
        TextView firstNameView;
        View stopButton;
        View bottomMargin;
        View topMargin;
    }

}
