/*
 * One field entry of a layout, with edit and self flags, a type name and a raw extend JSON string.
 */
package com.norrovan.app.services.metadata;

import android.text.TextUtils;

import com.norrovan.core.utils.JSONExtension;

import java.util.Map;

public class LayoutField {
    public String name;
    public boolean canEdit;
    public boolean self;
    public String fieldType;
    public String extend;

    /**
     * 是否不能为空
     */
    public boolean isNoBlank() {
        boolean noBlank = false;
        if (!TextUtils.isEmpty(extend)) {
            Map<String, Object> map = JSONExtension.parseMap(extend);
            // extend is parsed on every call; false when it is empty or has no noBlank key.
            if (map.containsKey("noBlank")) {
                noBlank = (boolean) map.get("noBlank");
            }
        }
        return noBlank;
    }
}
