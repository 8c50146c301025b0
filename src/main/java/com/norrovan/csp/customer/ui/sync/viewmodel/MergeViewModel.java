/*
 * Merges an app contact with a phone address-book contact field by field. getNeedMergeFiled turns
 * a CompareResult into one group per differing field, holding the candidate values for the user to
 * tick. save takes those groups back and collects the ticked values per key. It then backs up the
 * app contact, calls deleteAbContact for it, writes the chosen values into the app contact and
 * saves it. Finally it rewrites the address-book entry under its original id. A SyncMessage is
 * posted only when that final address-book update succeeds.
 */
package com.norrovan.csp.customer.ui.sync.viewmodel;

import android.content.Context;

import com.norrovan.core.OnceViewModel;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.model.ContactSaveViewModel;
import com.norrovan.csp.customer.synccontact.ABContact;
import com.norrovan.csp.customer.synccontact.AddressBookAccessor;
import com.norrovan.csp.customer.synccontact.AppContactDataHelper;
import com.norrovan.csp.customer.synccontact.CompareFieldResult;
import com.norrovan.csp.customer.synccontact.CompareResult;
import com.norrovan.csp.customer.synccontact.ContactHelper;
import com.norrovan.csp.customer.synccontact.GroupFiledData;
import com.norrovan.csp.customer.synccontact.ItemFieldData;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.synccontact.SyncMessage;
import com.norrovan.csp.customer.synccontact.SyncToolUtils;
import com.norrovan.csp.customer.utils.Utils;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MergeViewModel extends OnceViewModel {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    private Context context;

    public MergeViewModel(Context context) {
        this.context = context;
    }

    /**
     * 查询需要合并的字段信息, 返回列表，用户AB合并界面展示
     */
    public List<GroupFiledData> getNeedMergeFiled(CompareResult result) {
        // Returns an empty list when result or its fieldResults is null. Fields marked same are
        // skipped.
        List<GroupFiledData> groups = new ArrayList<GroupFiledData>();

        if (result != null && result.fieldResults != null) {
            for (CompareFieldResult f : result.fieldResults) {
                if (!f.same) {
                    GroupFiledData group = new GroupFiledData();
                    group.key = f.key;
                    group.title = f.title;

                    // group.items is f.values itself, not a copy. Appending extraValues therefore
                    // also grows f.values inside the CompareResult.
                    group.items = f.values;
                    if (f.extraValues != null) {
                        group.items.addAll(f.extraValues);
                    }
                    
                    groups.add(group);
                }
            }
        }
        return groups;
    }


    /**
     * 对联系人信息进行合并
     * @param appContactId
     * @param abContactId
     * @param data
     *  即userSelected
     */
    public boolean save(long appContactId, long abContactId, List<GroupFiledData> data) {
      //即userSelected
        HashMap<String, List<String>> userSelected = new HashMap<String, List<String>>();
        // Each group adds an entry, even one with nothing ticked, so userSelected is non-empty
        // whenever data is. Example: mobile with "a" and "b" ticked, and email with none, gives
        // {mobile=[a, b], email=[]}. If two groups share a key, the later one wins.
        if (data != null) {
            for (GroupFiledData d : data) {
                String key = d.key;
                List<String> filedValues = new ArrayList<String>();
                if (d.items != null) {
                    for (ItemFieldData v : d.items) {
                        if (v.selected) {
                            filedValues.add(v.value);
                        }
                    }
                }
                userSelected.put(key, filedValues);
            }
        }

        // If the app contact no longer exists, nothing is changed, errorMessage is set, and false
        // is returned.
        ContactV3 appContact = AppContactDataHelper.getContact(appContactId);

        if (appContact != null) {
            // 先进行备份和冲突处理
            DataHelper dataHelper = Utils.getDataHelper();
            try {
                // The backup is written only when no row with this id exists yet, so the first
                // backup survives later merges. A SQLException is printed and the merge goes on.
                if (!dataHelper.getOriginContactDao().idExists(appContact.id)) {
                    dataHelper.getOriginContactDao().create(appContact);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // 通讯录直接删除
            try {
                // Any failure here is ignored, and the merge continues to the field update.
                SyncABContactManager.getInstance(context).deleteAbContact(appContactId);
            } catch (Exception e) {
            }

            if (userSelected.size() > 0) {
                //需要更新联系人
                if (userSelected.containsKey("name") && !userSelected.get("name").isEmpty()) {
                    // Only the first chosen name is used; if the user ticked no name, the
                    // existing name is kept.
                    appContact.name = userSelected.get("name").get(0);

                }
                // Values are joined with commas and then all spaces are removed. For example,
                // ["138 0000", "139"] becomes "1380000,139". Email, qq, address and remark keep
                // their spaces.
                if (userSelected.containsKey("mobile")) {
                    appContact.mobile = SyncToolUtils.join(userSelected.get("mobile"), ",");
                    appContact.mobile = appContact.mobile.replace(" ", "");
                }
                if (userSelected.containsKey("tel")) {
                    appContact.phone = SyncToolUtils.join(userSelected.get("tel"), ",");
                    appContact.phone = appContact.phone.replace(" ", "");
                }

                if (userSelected.containsKey("email")) {
                    appContact.email = SyncToolUtils.join(userSelected.get("email"), ",");
                }
                if (userSelected.containsKey("qq")) {
                    appContact.qq = SyncToolUtils.join(userSelected.get("qq"), ",");
                }
                if (userSelected.containsKey("address")) {
                    appContact.address = SyncToolUtils.join(userSelected.get("address"), ",");
                }
                if (userSelected.containsKey("remark")) {
                    appContact.remark = SyncToolUtils.join(userSelected.get("remark"), ",");
                }
                if (userSelected.containsKey("officeLocation")) {
                    appContact.position = SyncToolUtils.join(userSelected.get("officeLocation"), ",");
                }
                // 更新了联系人信息，并保存
                ContactSaveViewModel vm = new ContactSaveViewModel(context);
                // The app contact is saved first, and the address-book record is then built from
                // the updated contact. The id is then replaced with abContactId so updateContact
                // overwrites the original entry.
                vm.saveWithoutAddressSync(appContact);
                // 通讯录保存
                ABContact abContact = ContactHelper.toABContact(appContact);
                // 需要把abContact的id维持原数据，则更改为绑定到新的appContact
                abContact.id = abContactId;

                try {
                    AddressBookAccessor.getInstance(context).updateContact(abContact);
                    // Posted only after updateContact succeeds. A failure instead calls
                    // onSyncError and returns false.
                    EventBus.getDefault().post(new SyncMessage(2, appContactId));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    SyncToolUtils.onSyncError();
                    return false;
                }

            } else {
                // 保留appcontactid
                // 通讯录保存
                ABContact abContact = ContactHelper.toABContact(appContact);
                // 需要把abContact的id维持原数据，则更改为绑定到新的appContact
                abContact.id = abContactId;

                // With no groups, the app contact keeps its fields unchanged and only the
                // address-book entry is rewritten from it.
                try {
                    AddressBookAccessor.getInstance(context).updateContact(abContact);
                    EventBus.getDefault().post(new SyncMessage(2, appContactId));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    SyncToolUtils.onSyncError();
                    return false;
                }
            }
        } else {
            errorMessage = "联系人已经不存在！";
        }
        return false;
    }
}
