/*
 * Lists organisations so the user can switch the current one, marking the selected organisation
 * with an icon and placing the user's own organisation first. setOrgList reorders the data and
 * fills in placeholder names. bindView recycles row views through a tag holder and attaches click
 * handlers. The selection lives in selectedOrgId, which starts from the account preferences.
 * Tapping another row updates it, swaps icons through selectedHolder and opens a confirmation
 * dialog. Cancelling that dialog restores the stored id and rebinds all rows. The selected row
 * also offers a rename button that starts ModifyOrgNameActivity for a result.
 */
package com.norrovan.csp.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.OrgInfo;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.ui.other.ModifyOrgNameActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrgListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<OrgInfo> orgList;
    /**
     * Id of the row drawn as selected. It can differ from the stored org id while the switch
     * dialog is open.
     */
    private String selectedOrgId;
    /**
     * Holder of the row last bound as selected, used to clear its icon when another row is tapped.
     */
    OrgViewHolder selectedHolder;

    public OrgListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        selectedOrgId = Application.getAccountPreferences().getOrgId();
    }

    public void setOrgList(List<OrgInfo> list) {

        // A null or empty list sets orgList to null, which getCount reports as zero rows.
        if (list != null && list.size() > 0) {
            if (orgList == null) {
                orgList = new ArrayList<OrgInfo>();
            } else {
                orgList.clear();
            }
            // The own organisation is inserted at index 0 and the rest are appended in order. For
            // [B, A, C] with A as own, the list grows [B], then [A, B], then [A, B, C]. The own
            // organisation's name comes from the account preferences instead of the item.
            for (OrgInfo info : list) {
                //自已的企业信息 设置为第一条
                if (info.orgId.equals(Application.getAccountPreferences().getOrgId())) {
                    String selfName = Application.getAccountPreferences().getOrgName();
                    if (TextUtils.isEmpty(selfName)) {
                        selfName = "【未命名企业】";
                    }
                    info.orgFullName = selfName;
                    orgList.add(0, info);
                } else {
                    orgList.add(info);
                }
                // Other organisations without a name get the placeholder. The OrgInfo objects are
                // changed in place.
                if (TextUtils.isEmpty(info.orgFullName)) {
                    info.orgFullName = "【未命名企业】";
                }
            }
        } else {
            orgList = null;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orgList == null ? 0 : orgList.size();
    }

    @Override
    public Object getItem(int position) {
        return orgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        final OrgInfo info = orgList.get(position);
        final OrgViewHolder holder;
        // Row views are looked up once, when a row is inflated, and cached in its tag. A recycled
        // row reuses that holder.
        if (convertView == null) {
            holder = new OrgViewHolder();
            convertView = inflater.inflate(R.layout.switch_org_list_item, null);
            holder.orgSelectImage = (ImageView) convertView.findViewById(R.id.orgSelectImageView);
            holder.orgName = (TextView) convertView.findViewById(R.id.orgNameTextView);
            holder.orgId = (TextView) convertView.findViewById(R.id.orgIdTextView);
            holder.modifyButton = (Button) convertView.findViewById(R.id.modifyOrgNameButton);
            holder.managerName = (TextView) convertView.findViewById(R.id.name);
            holder.managerPhone = (TextView) convertView.findViewById(R.id.phone);
            holder.container = convertView.findViewById(R.id.orgListItemLayout);
            convertView.setTag(holder);
        } else {
            holder = (OrgViewHolder) convertView.getTag();
        }

        // The cast requires the adapter to be built with an Activity context. The result arrives
        // in that activity under request code 99.
        holder.modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ModifyOrgNameActivity.class);
                ((Activity) context).startActivityForResult(intent, 99);
            }
        });

        final OrgViewHolder capturedHolder = holder;

        // Listeners are set again on each bind, so a recycled row acts on the organisation it now
        // shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing. Otherwise the icons
                // change before the dialog opens. If the user cancels, selectedOrgId goes back to
                // the stored id and notifyDataSetInvalidated rebinds every row, which restores the
                // icons.
                if (!selectedOrgId.equalsIgnoreCase(info.orgId + "")) {
                    selectedOrgId = info.orgId + "";
                    MobclickAgent.onEvent(context, "change-enterprise-check");
                    capturedHolder.orgSelectImage.setImageResource(R.drawable.org_selected);
                    if (selectedHolder != null) {
                        selectedHolder.orgSelectImage.setImageResource(R.drawable.org_unselected);
                    }
                    String agentId = Application.getAccountPreferences().getAgentId();
                    Utils.showSwitchOrgDialog(context, info.orgFullName, agentId, info.orgId + "", "",
                            new CommAlertDialog.CancelClick() {
                                @Override
                                public void CancelClick() {
                                    selectedOrgId = Application.getAccountPreferences().getOrgId();
                                    notifyDataSetInvalidated();
                                }
                            });
                }
            }
        });

        String managerAllName = "";
        String managerPhone = "";
        // Name and phone both come from the first manager. With no managers, both stay empty.
        if (null != info.manager && info.manager.size() > 0) {
            managerAllName = info.manager.get(0).name;
            managerPhone = info.manager.get(0).mobile;
        }

        if (!TextUtils.isEmpty(managerAllName)) {
            holder.managerName.setText("管理员:" + managerAllName);
        } else {
            holder.managerName.setText("");
        }
        // The phone number is set only when a manager name exists. If the name is empty, both
        // texts are cleared.
        if (!TextUtils.isEmpty(managerAllName)) {
            holder.managerPhone.setText(managerPhone);
        } else {
            holder.managerPhone.setText("");
        }

        holder.managerPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever the phone TextView currently shows.
                String phoneNumber = capturedHolder.managerPhone.getText().toString();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    Utils.callPhone(context, phoneNumber);
                }
            }
        });

        // When this lookup returns null, the block is skipped, and the icon, name, id and rename
        // button keep what the row last showed.
        AccountPreferences accountPreferences = Application.getService(AccountPreferences.class);

        if (accountPreferences != null) {
            // The selected row shows the name from the account preferences instead of the item's
            // name. It shows the rename button when canModifyOrgName allows it, and it becomes
            // selectedHolder.
            if (info.orgId.equals(selectedOrgId)) {
                holder.orgSelectImage.setImageResource(R.drawable.org_selected);
                if (accountPreferences.canModifyOrgName()) {
                    holder.modifyButton.setVisibility(View.VISIBLE);
                } else {
                    holder.modifyButton.setVisibility(View.GONE);
                }
                String orgName = accountPreferences.getOrgName();
                if (TextUtils.isEmpty(orgName)) {
                    orgName = "【未命名企业】";
                }
                holder.orgName.setText(orgName);
                holder.orgId.setText("企业编码: " + info.orgNorrovanId);
                selectedHolder = holder;
            } else {
                holder.orgSelectImage.setImageResource(R.drawable.org_unselected);
                holder.modifyButton.setVisibility(View.GONE);
                holder.orgName.setText(info.orgFullName);
                holder.orgId.setText("企业编码: " + info.orgNorrovanId);
            }
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /**
     * Cached widgets of one row, stored as the row view's tag.
     */
    static class OrgViewHolder {
        View container;
        ImageView orgSelectImage;
        TextView orgName;
        TextView orgId;
        Button modifyButton;
        TextView managerName;
        TextView managerPhone;
    }
}
