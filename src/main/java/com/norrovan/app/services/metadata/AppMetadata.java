/*
 * Root of the metadata tree that MetaDataService caches as JSON: a version plus name-keyed maps of
 * entities, enums, layouts and disabled-field lists.
 */
package com.norrovan.app.services.metadata;

import java.util.ArrayList;
import java.util.Map;

public class AppMetadata {
    /**
     * 元数据版本
     */
    public String version;
    /**
     * 实体字段
     */
    public Map<String, EntityMetadata> entities;
    /**
     * 枚举字段
     */
    public Map<String, EnumMetadata> enums;
    /**
     * 布局
     */
    public Map<String, LayoutMetadata> layouts;
    /**
     * 禁用编辑字段
     */
    public Map<String, ArrayList<String>> disableFields;
}
