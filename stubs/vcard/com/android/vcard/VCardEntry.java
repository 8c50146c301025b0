// Stand-in for AOSP's com.android.vcard.VCardEntry: a contact built from vCard properties; its
// display name is FN, else the N parts in given-middle-family order.
package com.android.vcard;

import java.util.List;

public class VCardEntry {
    private String formattedName;
    private List<String> nameParts;

    public void addProperty(VCardProperty property) {
        List<String> values = property.getValueList();
        if ("FN".equalsIgnoreCase(property.getName()) && !values.isEmpty()) {
            formattedName = values.get(0);
        } else if ("N".equalsIgnoreCase(property.getName())) {
            nameParts = values;
        }
    }

    public String getDisplayName() {
        if (formattedName != null && formattedName.length() > 0) {
            return formattedName;
        }
        // Without FN or N this stub gives null, while the AOSP class falls back to other fields
        // such as e-mail or phone.
        if (nameParts == null) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        for (int i : new int[] {3, 1, 2, 0, 4}) {
            if (i < nameParts.size() && nameParts.get(i).length() > 0) {
                name.append(name.length() > 0 ? " " : "").append(nameParts.get(i));
            }
        }
        return name.toString();
    }
}
