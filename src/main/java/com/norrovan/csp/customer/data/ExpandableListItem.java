/*
 * Group header with a key, label and value, plus the enum items listed under it.
 */
package com.norrovan.csp.customer.data;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListItem {
    public String groupKey = "";
    public String groupLabel = "";
    public String groupValue = "";

    private List<EnumItem> items = new ArrayList<EnumItem>();

    public List<EnumItem> getItems() {
        return items;
    }

    /**
     * Null is ignored; otherwise the given items are copied into the held list, replacing its
     * contents.
     */
    public void setItems(List<EnumItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

    }

}
