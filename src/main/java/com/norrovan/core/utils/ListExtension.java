/*
 * Bounds-checked list access; because a miss returns null, it cannot be told apart from a stored
 * null element.
 */
package com.norrovan.core.utils;

import java.util.List;

public class ListExtension {

    /**
     * 下标越界或列表为空时返回 null。
     */
    public static Object safeObjectAtIndex(List<?> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }
}
