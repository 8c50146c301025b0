/*
 * Loads the mapping table once into a static map grouped by entity type and answers lookups from
 * it. addMapping assigns the next fieldN column and writes it to both the table and the cached
 * list. clearCache empties the map, so the next lookup reads the table again.
 */
package com.norrovan.csp.customer.data;

import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 维护本地数据库列到服务器端自定义字段的映射关系
 */
@DatabaseTable
public class UserDefinedFieldMapping implements Serializable{
    
    private static final long serialVersionUID = 1L;

    /**
     * fieldName alone is the primary key, so createOrUpdate with a field name already stored for
     * another entity type replaces that row.
     */
    @DatabaseField( id = true )
    public String                   fieldName;
    
    @DatabaseField
    public String                   columnName;

    @DatabaseField
    public String                   entityType;
    
    
    /**
     * Keyed by entityType; the lists are handed to callers and grown in place by addMapping.
     */
    private static final Map<String, List<UserDefinedFieldMapping>> mappingCache = new HashMap<String, List<UserDefinedFieldMapping>>();
    
    public static void clearCache(){
        synchronized (mappingCache) {
            mappingCache.clear();
        }
    }
    
    public static UserDefinedFieldMapping getMappingByFieldName(String entity,String fieldName) {
        List<UserDefinedFieldMapping> columns = getMappingByType(entity);
        if(columns!=null){
            for (UserDefinedFieldMapping column : columns) {
                // Field names are matched ignoring case and the first match wins; null if none
                // matches.
                if(column.fieldName.equalsIgnoreCase(fieldName)){
                    return column;
                }
            }
        }
        return null;
    }
    
    public static UserDefinedFieldMapping getMappingByColumnName(String entity,String columnName) {
        List<UserDefinedFieldMapping> columns = getMappingByType(entity);
        if(columns!=null){
            for (UserDefinedFieldMapping column : columns) {
                // Column names likewise match ignoring case, so FIELD3 finds field3.
                if(column.columnName.equalsIgnoreCase(columnName)){
                    return column;
                }
            }
        }
        return null;
    }

    public static List<UserDefinedFieldMapping> getMappingByType(String entity) {
        // After the first successful read the map is never empty, because an empty list is cached
        // for an unknown type, so the table is not read again until clearCache.
        if (mappingCache.size() == 0) {
            Dao<UserDefinedFieldMapping, String> udfm = Utils.getDbHelper().getUserDefinedFieldMappingDao();
            try {
                List<UserDefinedFieldMapping> datas = udfm.queryForAll();
                for (UserDefinedFieldMapping userDefinedFieldMapping : datas) {
                    List<UserDefinedFieldMapping> list = mappingCache.get(userDefinedFieldMapping.entityType);
                    if(list==null){
                        list = new ArrayList<UserDefinedFieldMapping>();
                        mappingCache.put(userDefinedFieldMapping.entityType, list);
                    }
                    list.add(userDefinedFieldMapping);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // On a failed read the partial map is discarded and a list not held by the cache
                // is returned, so the next call retries the read.
                mappingCache.clear();
                return new ArrayList<UserDefinedFieldMapping>();
            }
        }

        List<UserDefinedFieldMapping> udfmList = mappingCache.get(entity);
        // Never returns null. Once the table has been read the list returned is the cached one,
        // so adding to it changes the cache.
        if(udfmList == null){
            udfmList = new ArrayList<UserDefinedFieldMapping>();
            mappingCache.put(entity, udfmList);
        }
        return udfmList;
    }
    
    public static UserDefinedFieldMapping addMapping(String entityType,String fieldName){
        UserDefinedFieldMapping mapping = null;
        final Dao<UserDefinedFieldMapping, String> udfm = Utils.getDbHelper().getUserDefinedFieldMappingDao();
        List<UserDefinedFieldMapping> columns = getMappingByType(entityType);
        // A list that is not the cached one means the table read just failed, and no mapping is
        // created then.
        if (columns != mappingCache.get(entityType)) {
            return null;
        }
        mapping = new UserDefinedFieldMapping();
        mapping.entityType = entityType;
        mapping.fieldName = fieldName;
        // Columns are numbered on from the mappings already present, so two existing mappings give
        // field3.
        mapping.columnName = "field" + (columns.size() + 1);
        try {
            udfm.createOrUpdate(mapping);
            // The cached list grows only after the row is saved, so a failed save leaves both
            // unchanged and returns null.
            columns.add(mapping);
        } catch (SQLException e) {
            e.printStackTrace();
            mapping = null;
        }
        return mapping;
    }
}
