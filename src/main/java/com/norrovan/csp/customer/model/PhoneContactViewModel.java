package com.norrovan.csp.customer.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.norrovan.core.OnceViewModel;
import com.norrovan.core.utils.PinyinHelper;
import com.norrovan.csp.customer.entity.PhoneContact;
import com.norrovan.csp.customer.utils.CharacterParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads phone numbers from the device contacts provider and attaches pinyin keys for the name.
 */
public class PhoneContactViewModel extends OnceViewModel {
    CharacterParser characterParser;
    /**
     * Column order is relied on by readContacts: index 0 name, 1 number, 2 contact id.
     */
    private static final String[] contactColumns = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,// Contact ID，作为联系人的唯一标示
    };
    private Context context;

    public PhoneContactViewModel(Context context) {
        this.context = context;
        characterParser=new CharacterParser();
    }

    /**
     * Returns null when the query throws or yields no cursor; callers must handle null as well as
     * an empty list.
     */
    public List<PhoneContact> loadContacts() {
        List<PhoneContact> phoneContacts = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactColumns, null,
                    null, null);
            phoneContacts = readContacts(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return phoneContacts;
    }

    private ArrayList<PhoneContact> readContacts(Cursor cursor) {
        ArrayList<PhoneContact> phoneContacts = null;
        if (cursor != null) {
            phoneContacts = new ArrayList<PhoneContact>();
            // Rows without a number are skipped, so a contact with several numbers gives one entry
            // per number.
            while (cursor.moveToNext()) {
                String phone = cursor.getString(1);
                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                PhoneContact phoneContact = new PhoneContact();
                String name = cursor.getString(0);
                int type = cursor.getInt(2);
                phoneContact.name = name;
                phoneContact.phone = phone;
                // The email and mobile fields hold the full and short pinyin of the name, used as
                // search keys rather than contact details.
                phoneContact.email = PinyinHelper.getFullPinyin(name,true);
                phoneContact.mobile = PinyinHelper.getShortPinyin(name,true);
                phoneContact.sortKey = phoneContact.email;
                // type receives the contact id from column 2.
                phoneContact.type = type;
                phoneContacts.add(phoneContact);
            }
            cursor.close();
        }
        return phoneContacts;
    }
}
