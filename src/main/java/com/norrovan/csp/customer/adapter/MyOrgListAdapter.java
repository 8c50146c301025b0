/*
 * Shows the user's organisations as list rows in one of two layouts, chosen per item. A contact
 * row is used for organisations whose app is installed but not authorized, and an action row for
 * every other case. setOrgList copies the data into the adapter's own list and refreshes it.
 * getView then reads the item, picks a builder and returns a newly inflated row. The action row's
 * button sends taps to an ActiveAppListener set by the host, either to activate or to open the app
 * depending on hasAuth. Both builders write placeholder names back into the shared OrgInfo
 * objects.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.Manager;
import com.norrovan.app.services.OrgInfo;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.SystemIntent;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.ThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyOrgListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Owned list: setOrgList refills it in place, so the adapter does not hold the list the caller
     * passed.
     */
    private List<OrgInfo> orgList = new ArrayList<OrgInfo>();
    /**
     * Optional. While it is null, taps on the action button do nothing.
     */
    private ActiveAppListener listener;

    public MyOrgListAdapter(Context context) {
        this.context = context;
    }

    public void setActiveAppListener(ActiveAppListener listener) {
        this.listener = listener;
    }

    public interface ActiveAppListener {
        void onActiveApp(OrgInfo orgInfo);

        void onOpenApp(OrgInfo orgInfo);
    }

    public void setOrgList(List<OrgInfo> data) {
        // Clearing first means a null argument leaves the adapter empty instead of showing old
        // rows.
        orgList.clear();
        if (data != null) {
            orgList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orgList.size();
    }

    @Override
    public Object getItem(int position) {
        return orgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an organisation when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OrgInfo info = orgList.get(position);
        // hasInstall true with hasAuth false gives the contact layout. Both false, both true, or
        // authorized without install all go to the action layout.
        if (info.hasInstall && !info.hasAuth) {
            return createNoAuthView(info, convertView);
        }
        return createHasAuthView(info, convertView);
    }

    /**
     * Holds the contact-row widgets. The constructor fills them through ButterKnife from the row
     * that was just inflated.
     */
    static class NoAuthViewHolder {

        TextView content;
        View splitline;
        TextView txtManager;
        TextView txtPhone;
        ImageView goTel;
        ImageView goSms;
        RelativeLayout phoneLayout;

        NoAuthViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    private View createNoAuthView(final OrgInfo info, View convertView) {
        // A new row is inflated on every call and the holder is not stored on it, so each bind
        // starts from the layout's defaults.
        View itemView = LayoutInflater.from(context).inflate(R.layout.my_orglist_noauth_item, null);

        NoAuthViewHolder holder = new NoAuthViewHolder(itemView);
        // The placeholder is written into the OrgInfo itself, so later reads of orgFullName,
        // including the highlight below, see it.
        if (TextUtils.isEmpty(info.orgFullName)) {
            info.orgFullName = "【未命名企业】";
        }
        String strPhone = "";
        // Only the first manager is used, and the contact falls back from mobile to email. The
        // bracket text depends on which parts exist. Name A with mobile 123 gives (A,123), a name
        // alone gives (A), a contact alone gives (123), and neither gives an empty string.
        if (null != info.manager && info.manager.size() > 0) {
            Manager manager = info.manager.get(0);
            String mobile = "";
            if (!TextUtils.isEmpty(manager.mobile)) {
                mobile = manager.mobile;
            } else if (!TextUtils.isEmpty(manager.email)) {
                mobile = manager.email;
            }
            String name = "";
            if (!TextUtils.isEmpty(manager.name)) {
                name = manager.name;
            }

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mobile)) {
                strPhone = "(" + name + "," + mobile + ")";
            } else if (!TextUtils.isEmpty(name)) {
                strPhone = "(" + name + ")";
            } else if (!TextUtils.isEmpty(mobile)) {
                strPhone = "(" + mobile + ")";
            } else {
                strPhone = "";
            }
        }
        String text = "";
        // hasAuthCountLeft selects between two string templates. Both take the full name and the
        // bracket text as their two arguments.
        boolean isBdglxxFull = info.hasAuthCountLeft;
        if (isBdglxxFull) {
            text = String.format(context.getString(R.string.my_orginfo_content), info.orgFullName, strPhone);
        } else {
            text = String.format(context.getString(R.string.my_orginfo_content_empty_auth), info.orgFullName,
                    strPhone);
        }
        CharSequence cs = text;
        // Colours the organisation name inside the formatted text with the theme's list-title
        // colour.
        if (!TextUtils.isEmpty(info.orgFullName)) {
            int color = ThemeManager.getInstance().getListTitleTextColor();
            cs = highlightText(cs, info.orgFullName, color);
        }

        holder.content.setText(cs);

        // Both contact buttons use the organisation's own mobile field, not the manager contact
        // shown in the text.
        holder.goSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemIntent.getInstance().sendSms(context, info.mobile);
            }
        });

        holder.goTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.callPhone(context, info.mobile);
            }
        });

        return itemView;
    }

    /**
     * Holds the action-row widgets, filled through ButterKnife in the constructor.
     */
    static class HasAuthViewHolder {

        TextView orgName;
        TextView name;
        TextView txtTip;
        View splitline;
        Button activeApp;

        HasAuthViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    private View createHasAuthView(final OrgInfo info, View convertView) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.my_orglist_hasauth_item, null);
        HasAuthViewHolder holder = new HasAuthViewHolder(itemView);
        if (TextUtils.isEmpty(info.orgFullName)) {
            info.orgFullName = "【未命名企业】";
        }
        holder.orgName.setText(info.orgFullName);

        // legalPerson is replaced on every bind with the value from the account preferences, so
        // every row shows the same opener name.
        info.legalPerson = Application.getAccountPreferences().getLegalPerson();
        holder.name.setText("应用开通人：" + info.legalPerson);

        // The opener name and tip are shown only when the app is not installed.
        if (info.hasInstall) {
            holder.name.setVisibility(View.GONE);
            holder.txtTip.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.VISIBLE);
            holder.txtTip.setVisibility(View.VISIBLE);
        }
        // The label and the click branch both follow hasAuth, so an unauthorized row calls
        // onActiveApp and an authorized one calls onOpenApp. The listener field is read at click
        // time, so a listener set after binding still receives taps.
        if (!info.hasAuth) {
            holder.activeApp.setText("开通");
        } else {
            holder.activeApp.setText("进入");
        }

        holder.activeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (!info.hasAuth) {
                        listener.onActiveApp(info);
                    } else if (info.hasAuth) {
                        listener.onOpenApp(info);
                    }
                }
            }
        });

        return itemView;
    }

    /**
     * 高亮字符串中的子串
     *
     * @param txt
     * @param subText
     * @param color
     */
    public static CharSequence highlightText(CharSequence txt, String subText, int color) {
        // subText is compiled as a regular expression, so regex characters in it change what
        // matches. If it cannot be compiled, the exception is printed and the text comes back
        // uncoloured. Each match gets its own span: highlighting ab in xabyab colours positions 1
        // to 3 and 4 to 6.
        SpannableStringBuilder spannable = new SpannableStringBuilder(txt);
        try {
            Pattern pattern = Pattern.compile(subText);
            Matcher matcher = pattern.matcher(txt);
            while (matcher.find()) {
                spannable.setSpan(new ForegroundColorSpan(color),
                        matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableString(spannable);
    }

}
