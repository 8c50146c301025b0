/*
 * Base for server-synced entities, with helpers that pull ids and enum values out of server JSON
 * maps.
 */
package com.norrovan.csp.customer.data;

import com.norrovan.core.utils.JSONExtension;
import com.norrovan.csp.customer.utils.Utils;

import java.util.Map;

public abstract class BaseEntity {

    public abstract Map<String, Object> getMapSendServer();

    public abstract String getEntityType();

    /**
     * Null or an empty string gives 0 and a map gives its "id" entry. Other values are parsed from
     * their text: 42L gives 42, while a non-numeric value throws NumberFormatException.
     */
    public long getIDFromMap(Object id) {
        if (null == id) {
            return 0;
        } else if (id instanceof Map<?, ?>) {
            return JSONExtension.optLong((Map<String, Object>)id, "id");
        } else if (id instanceof String) {
            String sText = id.toString();
            return Long.parseLong(sText.length() == 0 ? "0" : sText);
        } else {
            return Long.parseLong(id.toString());
        }
    }

    /**
     * Returns the "value" entry of the nested map under key, or null if either is missing.
     */
    public static String getEnumValue(Map<String, Object> map, String key) {
        Map<String, Object> fieldData = Utils.getMap(map, key);
        if (fieldData != null && fieldData.get("value") != null) {
            return fieldData.get("value").toString();
        } else {
            return null;
        }
    }

}
