/*
 * Shows a full-window filter popup listing groups of selectable values and reports the user's
 * choices to one OnExpandableListener. Construction inflates the layout, wires the popup and its
 * three buttons, reads Customer enum fields from the metadata service and builds the default
 * groups into mFilterList. showView hands that list to the ExpandableAdapter each time the popup
 * opens. Selection changes come back from the adapter through changeMenubar, which records
 * isClearStatus and switches the filter button between its filter and clear looks. Each button
 * dismisses the popup first, then notifies the listener and collapses all groups.
 */
package com.norrovan.csp.customer.module;

import android.app.ActionBar;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EntityMetadata;
import com.norrovan.app.services.metadata.EnumMetadata;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.adapter.ExpandableAdapter;
import com.norrovan.csp.customer.data.EnumItem;
import com.norrovan.csp.customer.data.ExpandableListItem;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.model.UserInfoViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 筛选控件
 */
public class ExpandableView extends View {

    //侧拉菜单
    private PopupWindow popupwindow;
    /**
     * Root of the inflated expandable_layout; it is the popup's content and is what getView
     * returns.
     */
    private View view;
    private ExpandableListView listView;
    private TextView filterBtn;
    //确定按钮
    private TextView ok;
    private TextView cancel;
    private Context mCtx;
    private ExpandableAdapter adapter;
    /**
     * Groups used on the next showView; bindData fills it at construction and setFilterList
     * replaces its contents, but the list object itself is never replaced.
     */
    private List<ExpandableListItem> mFilterList = new ArrayList<ExpandableListItem>();
    private OnExpandableListener listener;
    /**
     * Last state reported by the adapter; the filter button resets selections only while this is
     * true.
     */
    private boolean isClearStatus;

    /**
     * Both maps are keyed by enum type name: enumNameMap gives the Customer field name and
     * enumLabelMap the field label.
     */
    private HashMap<String, String> enumNameMap;
    private HashMap<String, String> enumLabelMap;

    public ExpandableView(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    public ExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCtx = context;
        init();
    }

    /**
     * 设置事件监听器
     *
     * @param listener
     * @see OnExpandableListener
     */
    public void setListener(OnExpandableListener listener) {
        this.listener = listener;
    }

    /**
     * 获取筛选视图
     *
     * @see View
     */
    public View getView() {
        return view;
    }

    /**
     * 显示筛选视图
     */
    public void showView(View parent) {
        // A call while the popup is open does nothing; otherwise the adapter is reloaded from
        // mFilterList on every opening, which is how setFilterList changes reach the screen.
        if (!popupwindow.isShowing()) {
            adapter.setItems(mFilterList);

            popupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 设置筛选数据源
     */
    public void setFilterList(List<ExpandableListItem> list) {
        // Clearing before copying keeps the same list object; a null argument throws
        // NullPointerException from addAll after the list has already been emptied.
        mFilterList.clear();
        mFilterList.addAll(list);
    }

    private void init() {
        view = LayoutInflater.from(mCtx).inflate(R.layout.expandable_layout, null);
        // The popup fills the window and sits on a fully transparent ColorDrawable background.
        popupwindow = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        popupwindow.setAnimationStyle(R.style.PopupAnimation_left);
        popupwindow.setOutsideTouchable(true);
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new ColorDrawable(0));
        // A touch that reaches the root view's listener closes the popup as a cancel; returning
        // false leaves the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopMenu(popupwindow);
                if (listener != null) {
                    listener.onCancelClick(adapter.getItems());
                }
                return false;
            }
        });
        // Fires for every dismissal, including those the three buttons and the root touch cause.
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDissmiss();
                }
            }
        });
        cancel = (TextView) view.findViewById(R.id.expandable_cancel_btn);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and ok differ only in which callback gets the adapter's items; both
                // collapse the groups so the next opening starts folded.
                dismissPopMenu(popupwindow);
                if (listener != null) {
                    listener.onCancelClick(adapter.getItems());
                }
                closeGroup();
            }
        });
        ok = (TextView) view.findViewById(R.id.expandable_ok_btn);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopMenu(popupwindow);
                if (listener != null) {
                    listener.onOkClick(adapter.getItems());
                }
                closeGroup();
            }
        });
        filterBtn = (TextView) view.findViewById(R.id.filter_fun_btn);
        filterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopMenu(popupwindow);
                if (adapter != null) {
                    // Without the clear state the button only closes the popup and raises
                    // onClearClick.
                    if (isClearStatus) {
                        adapter.clearSelection();
                        // changeStateMenu(false) restores the filter look and also raises
                        // onFilterChange, so the listener sees the reset selection before
                        // onClearClick.
                        changeStateMenu(false);
                    }
                }
                if (listener != null) {
                    listener.onClearClick();
                }
                closeGroup();
            }
        });
        listView = (ExpandableListView) view.findViewById(R.id.expandable_listview);
        adapter = new ExpandableAdapter(mCtx);
        // The adapter calls back when selections change; the flag is kept for the filter button
        // and the button look updated to match.
        adapter.setListener(new ExpandableAdapter.onSelectedChangedListener() {
            @Override
            public void changeMenubar(boolean isClear) {
                isClearStatus = isClear;
                changeStateMenu(isClear);
            }
        });
        listView.setAdapter(adapter);
        // Order matters: bindData reads the enum maps created here, and refreshViewTheme recolours
        // buttons found above.
        fillEnumNameAndLabelHashMap();
        bindData();
        refreshViewTheme();
    }

    private void refreshViewTheme() {
        cancel.setTextColor(ThemeManager.getInstance().getColor("index_top_bgcolor"));
        ok.setTextColor(ThemeManager.getInstance().getColor("index_top_bgcolor"));
    }

    private void closeGroup() {
        // Collapses every group index the adapter reports, including ones already collapsed.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.collapseGroup(i);
        }
    }

    /**
     * 选中状态发生改变，改变按钮状态
     *
     * @param isClear
     */
    private void changeStateMenu(boolean isClear) {
        // True gives the clear text, theme colour and delete icon; false gives the filter text,
        // default text colour and gray icon. Either way the listener then gets onFilterChange with
        // the adapter's items.
        int textColor;
        if (isClear) {
            //文本
            filterBtn.setText(mCtx.getString(R.string.clear_filter_txt));
            textColor = ThemeManager.getInstance().getColor("index_top_bgcolor");
            filterBtn.setTextColor(textColor);
            //icon
            Drawable drawable = ThemeManager.getInstance().getDrawable("customerlist_filterlist_delete.png");
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            filterBtn.setCompoundDrawables(drawable, null, null, null);

        } else {
            //文本
            filterBtn.setText(mCtx.getString(R.string.filter_customer));
            textColor = ThemeManager.getInstance().getColor("public_textview_textcolor");
            filterBtn.setTextColor(textColor);
            //icon
            Drawable drawable = mCtx.getResources().getDrawable(R.drawable.filter_gray);
            if (drawable != null){
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                filterBtn.setCompoundDrawables(drawable, null, null, null);
            }
        }
        if (listener != null) {
            listener.onFilterChange(adapter.getItems());
        }

    }

    /**
     * Keeps each Customer field that has a non-empty enum type and is not in the cached
     * disabled-field list; a null disabled list counts as none. If two fields share an enum type,
     * whichever the key set yields last wins in both maps.
     */
    private void fillEnumNameAndLabelHashMap() {
        //过滤数据显示的枚举字段
        MetaDataService metaDataService = Application.getService(MetaDataService.class);
        if (metaDataService != null) {
            EntityMetadata customerMetaData = metaDataService.getCachedMetaData("Customer");
            ArrayList<String> cachedDisableFields = metaDataService.getCachedDisableFields("Customer");
            enumNameMap = new HashMap<String, String>();
            enumLabelMap = new HashMap<String, String>();
            for (String key : customerMetaData.fields.keySet()) {
                String enumName = customerMetaData.fields.get(key).enumName; //enumType
                String name = customerMetaData.fields.get(key).name; //对应字段名
                boolean isDisableField = cachedDisableFields != null && cachedDisableFields.contains(name);
                if (!TextUtils.isEmpty(enumName) && !isDisableField) {
                    enumLabelMap.put(enumName, customerMetaData.fields.get(key).label);
                    enumNameMap.put(enumName, customerMetaData.fields.get(key).name);
                }
            }
        }
    }

    /**
     * Builds groups in a fixed order: the owner group for user level 1 or 2 only, one group per
     * enum type in the filtered label map, then the participant group; the result replaces
     * mFilterList.
     */
    private void bindData() {
        List<ExpandableListItem> lstItems = new ArrayList<ExpandableListItem>();
        List<EnumItem> lstEnumItems = new ArrayList<EnumItem>();
        EnumItem item;
        MetaDataService metaDataService = Application.getService(MetaDataService.class);

        //按业务负责人筛选
        Map<String, String> enumLabelMap = Utils.buildFilterMap(this.enumLabelMap);  //过滤枚举表

        String userId = Application.getSession().getUserId();
        UserLevel user = UserCache.getUserLevel(Utils.parseUserId(userId));  //判断当前用户的角色
        if (user != null && (user.userLevel == 1 || user.userLevel == 2)) {
            ExpandableListItem lstItem = new ExpandableListItem();
            lstItem.groupKey = "业务员";
            lstItem.groupLabel = "owner";

            List<User> lstUsers = UserInfoViewModel.getInstance().getVisibleUsers();
            if (lstUsers != null) {
                HashMap<Long, Integer> stopUsersCustomerCountHashTable = getStopUserCustomerCountHashTable();
                // For visible users A (status 1), B (other status, owning 3 customers) and C
                // (other status, owning none), the group becomes 我, A, B(已停用); C is left out.
                for (User u : lstUsers) {
                    item = new EnumItem();
                    long uid = u.userId;

                    //去除自身
                    if (Application.getSession().getUserId().equals("" + uid)) {
                        continue;
                    }
                    item.key = u.name;
                    item.label = uid + "";
                    item.selected = false;

                    //已停用的业务员仅在名下有客户时显示
                    if (u.status == 1) {
                        lstEnumItems.add(item);
                    } else {
                        // Users missing from the count map count as owning no customers.
                        int customerCount = 0;
                        if (stopUsersCustomerCountHashTable.containsKey(uid))
                            customerCount = stopUsersCustomerCountHashTable.get(uid);
                        if (customerCount > 0) {
                            item.key += "(已停用)";
                            lstEnumItems.add(item);
                        }
                    }
                }
            }

            item = new EnumItem();
            item.key = "我";
            item.label = userId;
            item.selected = false;
            // The current user goes first with the session id as label, even when the visible-user
            // list was null.
            lstEnumItems.add(0, item);

            lstItem.setItems(lstEnumItems);
            lstItems.add(lstItem);
        }

        //自定义的枚举值筛选
        for (String key : enumLabelMap.keySet()) {
            lstEnumItems.clear();
            ExpandableListItem listItem = new ExpandableListItem();
            // groupLabel gets the field name and groupKey the field label, the same way round as
            // the fixed groups' display text and field key.
            listItem.groupLabel = enumNameMap.get(key);
            listItem.groupKey = enumLabelMap.get(key);
            // Without the metadata service or the enum's cached metadata, the group is still
            // added, with no items.
            if (metaDataService != null) {
                EnumMetadata enumMetadata = metaDataService.getCachedEnumMetaData(key);
                if (enumMetadata != null) {
                    for (EnumValue enumValue : enumMetadata.values) {
                        // Inactive enum values are dropped; each kept value uses its label as key
                        // and its name as label.
                        if (!enumValue.isActive) {
                            continue;
                        }
                        EnumItem item2 = new EnumItem();
                        item2.key = enumValue.label;
                        item2.label = enumValue.name;
                        item2.selected = false;
                        lstEnumItems.add(item2);
                    }
                }
            }
            listItem.setItems(lstEnumItems);
            lstItems.add(listItem);
        }

        //按参与人筛选
        lstEnumItems.clear();
        ExpandableListItem lstItem = new ExpandableListItem();
        lstItem.groupKey = "参与/负责";
        lstItem.groupLabel = "grantids";
        item = new EnumItem();
        item.key = "我参与";
        // Both entries carry the current user id and differ only in their key text.
        item.label = userId;
        item.selected = false;
        lstEnumItems.add(item);

        item = new EnumItem();
        item.key = "我负责";
        item.label = userId;
        item.selected = false;
        lstEnumItems.add(item);

        lstItem.setItems(lstEnumItems);
        lstItems.add(lstItem);

        mFilterList.clear();
        mFilterList.addAll(lstItems);
    }

    /**
     * Counts customers per owner, for owners whose UserTable status is not 1, in one grouped
     * query. Any exception is printed and the map read so far is returned, possibly empty; the
     * cursor is closed in every case.
     */
    private HashMap<Long, Integer> getStopUserCustomerCountHashTable() {
        Cursor cursor = null;
        HashMap<Long, Integer> map = new HashMap<Long, Integer>();
        try {
            SQLiteDatabase database = Utils.getDbHelper().getWritableDatabase();
            if (database != null) {
                cursor = database.rawQuery("SELECT owner,count(id) from Customer where owner in (SELECT userId from UserTable where status != 1) GROUP BY owner", null);
                while (cursor.moveToNext()) {
                    map.put(cursor.getLong(0), cursor.getInt(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Acts only on a popup that exists and is showing, so repeated calls from several handlers do
     * nothing extra.
     */
    private void dismissPopMenu(PopupWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    public interface OnExpandableListener {
        void onDissmiss();

        void onCancelClick(List<ExpandableListItem> list);

        void onOkClick(List<ExpandableListItem> list);

        void onClearClick();

        void onFilterChange(List<ExpandableListItem> list);
    }
}
