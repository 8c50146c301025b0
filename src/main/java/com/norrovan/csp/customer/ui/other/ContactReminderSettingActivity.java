/*
 * Shows one reminder value per entry of an enum group, lets admins edit the values or pick another
 * group, and saves them through ContactReminderSaveModel. Rows come from the database cache, or
 * from cached enum metadata after a new group is picked. reminderArrayList holds the rows and
 * keepValue holds the current text per enumKey, and a save copies keepValue back into the rows.
 * ReminderAdapter builds each row view, and bindLinearLayout adds it to a plain LinearLayout. The
 * model answers through the FINISHED and FAILED signals, and saveClick decides whether a finished
 * signal closes the screen or reloads it.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EnumMetadata;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactReminder;
import com.norrovan.csp.customer.model.ContactReminderSaveModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：联系人联络提醒-时间设置
 */
public class ContactReminderSettingActivity extends BaseActivity {
    /**
     * 默认可输入的范围
     */
    private final static int MAX_TYPE = 999;
    /**
     * The bounds are inclusive; afterTextChanged puts the row's stored value back for any number
     * outside 0..999.
     */
    private final static int MIN_TYPE = 0;


    TextView enumLabel;
    LinearLayout reminderList;
    TextView commonEditTitle;
    TextView reminderLabel;
    TextView rightBtn;
    ImageView rightIco;
    TextView groupLabel;
    TextView childLabel;

    private ReminderAdapter adapter;
    /**
     * Rows in display order, read directly by the adapter, so a change appears only after
     * bindLinearLayout runs again.
     */
    private List<ContactReminder> reminderArrayList = new ArrayList<ContactReminder>();
    //保存的数据，主要是为了处理输入的情况
    private HashMap<String, String> keepValue = new HashMap<String, String>();
    /**
     * Group key of the rows loaded from the cache; picking that same group again reloads from the
     * cache instead of rebuilding the rows with defaults.
     */
    private String cachedGroupKey = "";
    /**
     * Value each row starts with when a new group is built; admins also see it in reminderLabel.
     */
    private String defaultValue = "";
    /**
     * Set when save is tapped and cleared on FAILED; while true, a FINISHED signal closes the
     * screen instead of reloading it.
     */
    private boolean saveClick = false;
    private boolean isAdmin = false;

    /**
     * Progress dialog, shown only while a save is running.
     */
    private Dialog dialog;

    private ContactReminderSaveModel contactReminderSaveModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_reminder_setting);
        // Injection has to come before initView, which uses every bound field.
        ButterKnife.inject(this);
        initView();
    }
    private void initView() {
        commonEditTitle.setText("设置联络频次");
        dialog = Utils.createProgressDialog(this, true);
        contactReminderSaveModel = new ContactReminderSaveModel(this);
        // The observer is registered before the two fetches start, so their signals reach
        // doSignalFinished and doSignalFailed.
        contactReminderSaveModel.addObserver(this);
        contactReminderSaveModel.fetchDefaultSetValue();
        contactReminderSaveModel.fetchReminderSettings();
        // Read once here; the adapter and updateLabel use this field later, while selectStatus
        // reads preferences again.
        isAdmin = Application.getAccountPreferences().isAdmin();
        if (isAdmin) {
            rightBtn.setVisibility(View.VISIBLE);
            rightIco.setVisibility(View.VISIBLE);
            groupLabel.setText(getString(R.string.reminder_value_label_admin));
            childLabel.setText(getString(R.string.reminder_child_label_admin));
        } else {
            rightBtn.setVisibility(View.INVISIBLE);
            rightIco.setVisibility(View.INVISIBLE);
            groupLabel.setText(getString(R.string.reminder_value_label));
            childLabel.setText(getString(R.string.reminder_child_label));
        }
        // With nothing stored, 7 is used.
        defaultValue = Application.getAccountPreferences().getStringValue("defaultSetValue",true);
        if (TextUtils.isEmpty(defaultValue)) {
            defaultValue = "7";
        }
        // updateLabel formats defaultValue, so it runs only after the value is settled.
        updateLabel();
        // The adapter must exist before bindData, because bindLinearLayout asks it for the count
        // and the row views.
        adapter = new ReminderAdapter();
        // Shows cached rows at once; the fetches started above later refresh the screen through
        // doSignalFinished.
        loadCachedSettings();
        bindData();
    }

    private void updateLabel() {
        if (isAdmin) {
            reminderLabel.setText(String.format(getString(R.string.reminder_label_admind), defaultValue));
        } else {
            reminderLabel.setText(getString(R.string.reminder_label_normal));
        }
    }

    /**
     * Replaces the rows only when the database returns at least one; on null or an empty list the
     * current rows and typed values stay as they are.
     */
    private void loadCachedSettings() {
        List<ContactReminder> data =  contactReminderSaveModel.loadRemindersFromDb();
        if (data != null && data.size() > 0) {
            reminderArrayList.clear();
            // keepValue is emptied so bindData can refill it from the stored values.
            keepValue.clear();
            reminderArrayList.addAll(data);
        }
    }

    /**
     * Copies each row's stored value into keepValue, then takes the group key and label from the
     * first row. Every row of one load belongs to the same group. Does nothing on an empty list.
     */
    private void bindData() {
        if (reminderArrayList.size() > 0) {
            for (ContactReminder reminder : reminderArrayList) {
                keepValue.put(reminder.enumKey, reminder.reminderValue);
            }
            cachedGroupKey = reminderArrayList.get(0).enumGroupKey;
            enumLabel.setText(reminderArrayList.get(0).enumGroupLabel);
            bindLinearLayout();
        }
    }

    /**
     * The dialog and saveClick are set before the save starts, so the model's answer is handled as
     * a save result.
     */
    private void saveReminderSettings() {
        MobclickAgent.onEvent(this, "click-contact-reminder-time");
        dialog.show();
        saveClick = true;
        for (ContactReminder reminder : reminderArrayList) {
            // For example, a row with enumKey A and keepValue {A: "14"} is saved with "14"; a key
            // with no entry gives null.
            reminder.reminderValue = keepValue.get(reminder.enumKey);
        }
        contactReminderSaveModel.saveReminders(reminderArrayList);
    }

    /**
     * Reached through the injector's debouncing listeners for the two title buttons and the
     * reminder type view.
     */
    protected void onViewClick(View v) {
        switch (v.getId()) {
            //左键---返回
            case R.id.common_edit_left_btn:
                finish();
                break;
            case R.id.common_edit_right_btn:
                saveReminderSettings();
                break;
            case R.id.reminder_type:
                selectStatus();
                break;
        }
    }

    private void selectStatus() {
        // Checks admin status from preferences again, so a non-admin tap on the clickable
        // reminder_type view does nothing.
        if (!Application.getAccountPreferences().isAdmin()) return;
        MobclickAgent.onEvent(this, "click-contact-reminder-basis");
        // The picked group comes back in onActivityResult.
        startForresultActivity(SelectReminderEnumActivity.ENUM_REQUEST_CODE, SelectReminderEnumActivity.class, new Bundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick changes nothing; the "object" extra
        // carries the picked EnumValue as JSON.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String obj = bundle.getString("object");
                loadEnumData(Utils.parseJson(obj, EnumValue.class));
            }
        }

    }

    /**
     * Compares the group names ignoring case. The same group as the cache reloads the cached rows,
     * which drops unsaved typing. Any other group gets one row per enum value of its cached
     * metadata, each set to defaultValue. When no metadata is cached, nothing changes, and any
     * exception is printed and swallowed.
     */
    private void loadEnumData(EnumValue value) {
        try {
            if (cachedGroupKey.equalsIgnoreCase(value.name)) {
                refreshData();
            } else {
                //需要加载数据
                String tableName = Utils.toEnumMetadataName(value.name);
                // The metadata is looked up under a table name derived from the group's name.
                EnumMetadata enumMetadata = Application.getService(MetaDataService.class).getCachedEnumMetaData(tableName);
                if (enumMetadata != null) {
                    reminderArrayList.clear();
                    keepValue.clear();
                    // Every value gets a row; isActive is copied but does not filter anything
                    // here.
                    for (EnumValue enumValue : enumMetadata.values) {
                        ContactReminder temp = new ContactReminder();
                        temp.enumGroupLabel = value.label;
                        temp.enumGroupKey   = value.name;
                        temp.enumLabel       = enumValue.label;
                        temp.enumKey         = enumValue.name;
                        temp.reminderValue   = defaultValue;
                        temp.isActive        = enumValue.isActive;
                        reminderArrayList.add(temp);
                        keepValue.put(temp.enumKey, temp.reminderValue);
                    }
                    enumLabel.setText(reminderArrayList.get(0).enumGroupLabel);
                    bindLinearLayout();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows reload first, then the label, then bindData rebuilds keepValue and the row views from
     * the rows.
     */
    private void refreshData() {
        loadCachedSettings();
        updateLabel();
        bindData();
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
        // After save is tapped, only the save's answer (it carries the saved list) ends the
        // screen; a load still under way then is ignored.
        if (saveClick && signal.getObject() != reminderArrayList) {
            return;
        }
        dissmissDialog();
        // After a successful save the caller gets RESULT_OK and the screen closes; any other
        // finished load reloads from the database.
        if (saveClick) {
            setResult(RESULT_OK);
            finish();
        } else {
            refreshData();
        }
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        // saveClick is cleared so the next finished fetch refreshes instead of closing, and the
        // model's error message is shown.
        dissmissDialog();
        if (saveClick) {
            saveClick = false;
        }
        alert(contactReminderSaveModel.getErrorMessage());
    }

    private void dissmissDialog() {
        if (dialog!=null){
            dialog.dismiss();
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes every old row and creates a new view for each row by passing a null convertView, so
     * no row view is reused and old listeners go with their views.
     */
    private void bindLinearLayout() {
        final int adapterCount = adapter.getCount();
        reminderList.removeAllViews();
        for (int i = 0; i < adapterCount; i++) {
            View item = adapter.getView(i, null, null);
            reminderList.addView(item, i);
        }
    }

    /**
     * Holds one row's label and number field, bound by id inside the row view.
     */
    static class ViewHolder {
        TextView enumLabel;
        EditText reminderType;
        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * 自实现集成BaseAdapter
     */
    private class ReminderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reminderArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return reminderArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are never used, so every row returns 0.
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // bindLinearLayout always passes null, so from this screen a new row is always
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(ContactReminderSettingActivity.this).inflate(R.layout.reminder_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ContactReminder item = reminderArrayList.get(position);
            if (null != item) {
                holder.enumLabel.setText(item.enumLabel);
                // The number field's tag carries the row's enumKey, which tells the listeners
                // which keepValue entry to write.
                holder.reminderType.setTag(item.enumKey);
                // The text comes from keepValue, not from the row, so typed values survive a
                // rebuild of the rows.
                holder.reminderType.setText(keepValue.get(item.enumKey));
                if (isAdmin) {
                    // The signed keyboard allows a minus sign; a negative number parses and then
                    // fails the range check.
                    holder.reminderType.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    holder.reminderType.setEnabled(true);
                    holder.reminderType.setFocusable(true);
                    // Only the first row asks for focus on each rebuild.
                    if (position==0){
                        holder.reminderType.requestFocus();
                    }
                } else {
                    holder.reminderType.setInputType(InputType.TYPE_NULL);
                    holder.reminderType.setEnabled(false);
                    holder.reminderType.setFocusable(false);
                }
            }

            /** 输入框焦点状态改变时触发的事件**/
            holder.reminderType.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText editText = (EditText) v;
                    if (hasFocus) {
                        // Puts the cursor at the end of the existing text.
                        editText.setSelection(editText.getText().toString().length());
                    } else {
                        try {
                            //去除前面的0，主要上上限不可能超过999，所以没处理
                            int val = Integer.parseInt(editText.getText().toString());
                            // For example, "007" becomes "7", and this setText makes
                            // afterTextChanged store "7". Empty text fails to parse and is left
                            // empty.
                            editText.setText(val+"");
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            holder.reminderType.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An emptied field counts as "0" in keepValue and shows 0 as its hint.
                    if (TextUtils.isEmpty(s.toString())) {
                        holder.reminderType.setHint("0");
                        String emptyKeyName = (String)holder.reminderType.getTag();
                        if (!TextUtils.isEmpty(emptyKeyName)) {
                            keepValue.put(emptyKeyName, "0");
                        }
                    } else {
                        try {
                            // Text that is not an int, such as "-" alone or a number too large,
                            // throws and is caught, and keepValue keeps its old value.
                            int tmpValue = Integer.parseInt(s.toString());
                            // For example, "1000" puts item.reminderValue back in the field, which
                            // runs this listener again with that value. item.reminderValue is the
                            // row's stored value, not the last text typed.
                            if (tmpValue < MIN_TYPE || tmpValue > MAX_TYPE) {
                                //输入错误按照原来数据填充
                                holder.reminderType.setText(item.reminderValue);
                                holder.reminderType.setHint("0");
                            } else {
                                //选中需要保存的索引
                                String keyName = (String)holder.reminderType.getTag();
                                if (!TextUtils.isEmpty(keyName)) {
                                    // The raw text is stored, so "007" stays as typed until the
                                    // field loses focus.
                                    keepValue.put(keyName, s.toString());
                                }
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return convertView;
        }
    }

}
