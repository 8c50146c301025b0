/*
 * Base for entities that keep server-defined custom fields in a fixed set of a hundred generic
 * string columns and convert them to and from the server's JSON maps. UserDefinedFieldMapping ties
 * each server field name to a local column such as field7. setUserDefineFieldValueFromServer fills
 * columns through that mapping, and getMapSendServer turns the object back into a map keyed by
 * server field names. getNeedUpdateData diffs the send maps of a new and an old copy, and
 * handleData with toFieldValueMap regroups the changes so custom fields sit under customValues.
 */
package com.norrovan.csp.customer.data;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EntityMetadata;
import com.norrovan.app.services.metadata.EnumMetadata;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.app.services.metadata.FieldMetadata;
import com.norrovan.app.services.metadata.FieldMetadata.Type;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.core.utils.JSONExtension;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.utils.Utils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * getEntityType selects both the metadata and the column mapping used by every method here;
 * subclasses must supply getId.
 */
public abstract class UserDefinedEntity extends BaseEntity implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * field1 to field100 have no fixed meaning; which server field each holds is decided per
     * entity type by UserDefinedFieldMapping. They are read and written by reflection through
     * their names, so getField needs them public and named fieldN.
     */
    @DatabaseField
    public String            field1;

    @DatabaseField
    public String            field2;

    @DatabaseField
    public String            field3;

    @DatabaseField
    public String            field4;

    @DatabaseField
    public String            field5;

    @DatabaseField
    public String            field6;

    @DatabaseField
    public String            field7;

    @DatabaseField
    public String            field8;

    @DatabaseField
    public String            field9;

    @DatabaseField
    public String            field10;

    @DatabaseField
    public String            field11;

    @DatabaseField
    public String            field12;

    @DatabaseField
    public String            field13;

    @DatabaseField
    public String            field14;

    @DatabaseField
    public String            field15;

    @DatabaseField
    public String            field16;

    @DatabaseField
    public String            field17;

    @DatabaseField
    public String            field18;

    @DatabaseField
    public String            field19;

    @DatabaseField
    public String            field20;

    @DatabaseField
    public String            field21;

    @DatabaseField
    public String            field22;

    @DatabaseField
    public String            field23;

    @DatabaseField
    public String            field24;

    @DatabaseField
    public String            field25;

    @DatabaseField
    public String            field26;

    @DatabaseField
    public String            field27;

    @DatabaseField
    public String            field28;

    @DatabaseField
    public String            field29;

    @DatabaseField
    public String            field30;

    @DatabaseField
    public String            field31;

    @DatabaseField
    public String            field32;

    @DatabaseField
    public String            field33;

    @DatabaseField
    public String            field34;

    @DatabaseField
    public String            field35;

    @DatabaseField
    public String            field36;

    @DatabaseField
    public String            field37;

    @DatabaseField
    public String            field38;

    @DatabaseField
    public String            field39;

    @DatabaseField
    public String            field40;

    @DatabaseField
    public String            field41;

    @DatabaseField
    public String            field42;

    @DatabaseField
    public String            field43;

    @DatabaseField
    public String            field44;

    @DatabaseField
    public String            field45;

    @DatabaseField
    public String            field46;

    @DatabaseField
    public String            field47;

    @DatabaseField
    public String            field48;

    @DatabaseField
    public String            field49;

    @DatabaseField
    public String            field50;

    @DatabaseField
    public String            field51;

    @DatabaseField
    public String            field52;

    @DatabaseField
    public String            field53;

    @DatabaseField
    public String            field54;

    @DatabaseField
    public String            field55;

    @DatabaseField
    public String            field56;

    @DatabaseField
    public String            field57;

    @DatabaseField
    public String            field58;

    @DatabaseField
    public String            field59;

    @DatabaseField
    public String            field60;

    @DatabaseField
    public String            field61;

    @DatabaseField
    public String            field62;

    @DatabaseField
    public String            field63;

    @DatabaseField
    public String            field64;

    @DatabaseField
    public String            field65;

    @DatabaseField
    public String            field66;

    @DatabaseField
    public String            field67;

    @DatabaseField
    public String            field68;

    @DatabaseField
    public String            field69;

    @DatabaseField
    public String            field70;

    @DatabaseField
    public String            field71;

    @DatabaseField
    public String            field72;

    @DatabaseField
    public String            field73;

    @DatabaseField
    public String            field74;

    @DatabaseField
    public String            field75;

    @DatabaseField
    public String            field76;

    @DatabaseField
    public String            field77;

    @DatabaseField
    public String            field78;

    @DatabaseField
    public String            field79;

    @DatabaseField
    public String            field80;

    @DatabaseField
    public String            field81;

    @DatabaseField
    public String            field82;

    @DatabaseField
    public String            field83;

    @DatabaseField
    public String            field84;

    @DatabaseField
    public String            field85;

    @DatabaseField
    public String            field86;

    @DatabaseField
    public String            field87;

    @DatabaseField
    public String            field88;

    @DatabaseField
    public String            field89;

    @DatabaseField
    public String            field90;

    @DatabaseField
    public String            field91;

    @DatabaseField
    public String            field92;

    @DatabaseField
    public String            field93;

    @DatabaseField
    public String            field94;

    @DatabaseField
    public String            field95;

    @DatabaseField
    public String            field96;

    @DatabaseField
    public String            field97;

    @DatabaseField
    public String            field98;

    @DatabaseField
    public String            field99;

    @DatabaseField
    public String            field100;
    
    /**
     * 从服务器接受数据，写入自定义字段
     */
    public void setUserDefineFieldValueFromServer(Map<String, Object> map) {
        // For each mapping whose server field is marked user-defined in the metadata, the value
        // under the server field name is written into the mapped column; for example, a mapping of
        // region to field3 sets this.field3 from the map entry region.
        List<UserDefinedFieldMapping> columns = UserDefinedFieldMapping.getMappingByType(getEntityType());
        MetaDataService metaDataService = Application.getService(MetaDataService.class);
        // Without the metadata service no column is touched.
        if (metaDataService == null) return;
        EntityMetadata metadata = metaDataService.getCachedMetaData(getEntityType());
        for (UserDefinedFieldMapping column : columns) {
            FieldMetadata fieldMetadata = metadata.fields.get(column.fieldName);
            // Fields the metadata does not know, or that are not user-defined, keep their current
            // column value.
            if (fieldMetadata != null && fieldMetadata.isUserDefined) {
                try {
                    if (fieldMetadata.type == FieldMetadata.Type.Enum) {
                        // Enum fields go through getEnumValue, and other types are stored as the
                        // string JSONExtension.optString gives for the key.
                        getClass().getField(column.columnName).set(this, getEnumValue(map, column.fieldName));
                    } else {
                        getClass().getField(column.columnName).set(this,
                                        JSONExtension.optString(map, column.fieldName));
                    }
                } catch (NoSuchFieldException e) {
                    // A missing or inaccessible column is only logged, and the remaining mappings
                    // are still applied.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void copyUserDefineFieldValue(Map<String, Object> map) {
    }

    /**
     * Keeps this getter out of Jackson's view, so Utils.toJson(this) below does not call it again
     * and recurse.
     */
    @JsonIgnore
    @Override
    public Map<String, Object> getMapSendServer() {
        // Returns null when the metadata service is absent; otherwise a new map keyed by metadata
        // field names.
        MetaDataService service = Application.getService(MetaDataService.class);
        Map<String, Object> result = null;
        if (service != null) {
            EntityMetadata metadata = service.getCachedMetaData(getEntityType());
            result = new HashMap<String, Object>();
            // A JSON round trip turns every Jackson-visible property, including the fieldN
            // columns, into a map entry.
            Map<?, ?> values = Utils.fromJson(Utils.toJson(this), Map.class);
            if (values != null) {
                for (Map.Entry<?, ?> entry : values.entrySet()) {
                    String key = (String) entry.getKey();
                    FieldMetadata field = metadata.fields.get(key);
                    // Keys that are not metadata names are taken as local column names, so field3
                    // resolves to the server name mapped to it; keys that resolve to nothing are
                    // dropped.
                    if (field == null) {
                        // 为了兼容用户自定义字段
                        /** 数据库中的字段名称-->META中的名称 **/
                        UserDefinedFieldMapping mapping = UserDefinedFieldMapping
                                        .getMappingByColumnName(getEntityType(),key);
                        if(mapping!=null){
                            field = metadata.fields.get(mapping.fieldName);
                        }
                    }
                    if (field != null) {
                        Object value = entry.getValue();
                        // Enum fields whose enum metadata is missing are left out entirely.
                        if(field.type == Type.Enum){
                            final EnumMetadata enumMetdata = service.getCachedEnumMetaData(field.enumName);
                            if(enumMetdata!=null){
                                // The text null, in any letter case, counts as no value and is
                                // omitted.
                                if((value instanceof String) && "null".equalsIgnoreCase(value.toString())){
                                    continue;
                                }else{
                                    // A known enum name is sent as a map of value and label, so
                                    // OPEN becomes a map with value OPEN and its label; an unknown
                                    // name or a non-string value is sent unchanged.
                                    if (value instanceof String) {
                                        EnumValue enumValue = enumMetdata.getEnumValueByName((String) value);
                                        if (enumValue != null) {
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("value", value);
                                            map.put("label", enumValue.label);
                                            value = map;
                                        } 
                                    }
                                }
                            }else{
                                continue;
                            }
                        }
                        // Null values never reach the result, so the server sees only fields that
                        // have a value.
                        if(value!=null){
                            result.put(field.name, value);
                        }
                    }
                }
            }
            // A record with a temporary id is sent as new: id is removed, owner becomes the
            // signed-in account's id, and the temporary id travels as localId.
            if (BaseSaveModel.isTempId(getId())) {
                result.remove("id");
                result.remove("owner");
                result.put("owner", Application.getAccountPreferences().getUserId());
                result.put("localId", getId());
            }
        }
        return result;
    }
    
    /**
     * Builds the update payload for the new entity by comparing its send map with that of the old
     * copy, which may be null; returns null without the metadata service.
     */
    public static Map<String,Object> getNeedUpdateData(UserDefinedEntity newUserDefinedEntity,UserDefinedEntity oldUserDefinedEntiy){
        Map<String,Object> result = null;
        Map<String,Object> map = new HashMap<String,Object>();
        
        // Both maps are keyed by metadata field names, so the lookup in fields below matches them
        // directly.
        Map<String,Object> custom1 = newUserDefinedEntity.getMapSendServer();
        Map<String,Object> custom2 = oldUserDefinedEntiy==null?null:oldUserDefinedEntiy.getMapSendServer();
        
        MetaDataService service = Application.getService(MetaDataService.class);
        
        if(service!=null){
            String entityType = newUserDefinedEntity.getEntityType();
            EntityMetadata megaData = service.getCachedMetaData(entityType);
            
            Map<String, FieldMetadata> fields = megaData.fields; 
            
            Iterator<Entry<String, Object>> it = custom1.entrySet().iterator();
            
            while(it.hasNext()){
                Entry<String, Object> entry = it.next();
                final String key = entry.getKey();
                FieldMetadata metaData = fields.get(key);
                if(metaData!=null){
                    final Type type = metaData.type;
                  

                    Object obj = entry.getValue();
                    // Map values are compared on one inner key and copied whole when it differs:
                    // ForeignKey compares id and every other type compares value, so an enum with
                    // value B against an old value A is kept.
                    if (obj instanceof Map<?, ?>) {
                        Map<String, Object> newMap = (Map<String, Object>)obj;  // 新的value
                        Map<String, Object> oldMap = Utils.getMapValue(custom2, key); // 旧的value
                        if(type==Type.Enum){
                            final String newValue = Utils.getStringValue(newMap, "value");
                            final String oldValue = Utils.getStringValue(oldMap, "value");
                            // 判断新旧值是否相等
                            if(!newValue.equals(oldValue)){
                                map.put(key, newMap);
                            }
                            continue;
                        }else if(type==Type.ForeignKey){
                            final String newValue = Utils.getStringValue(newMap, "id");
                            final String oldValue = Utils.getStringValue(oldMap, "id");
                            // 判断新旧值是否相等
                            if(!newValue.equals(oldValue)){
                                map.put(key, newMap);
                            }
                            continue;
                        }else if(type==Type.Date){
                            final String newValue = Utils.getStringValue(newMap, "value");
                            final String oldValue = Utils.getStringValue(oldMap, "value");
                            // 判断新旧值是否相等
                            if(!newValue.equals(oldValue)){
                                map.put(key, newMap);
                            }
                            continue;
                        }else{
                            final String newValue = Utils.getStringValue(newMap, "value");
                            final String oldValue = Utils.getStringValue(oldMap, "value");
                            // 判断新旧值是否相等
                            if(!newValue.equals(oldValue)){
                                map.put(key, newMap);
                            }
                            continue;
                        }
                    }else{
                        // Plain values are compared as strings and stored as the string
                        // Utils.getStringValue gives, not the original object.
                        final String newValue = Utils.getStringValue(custom1, key);
                        final String oldValue = Utils.getStringValue(custom2, key);
                        // 判断新旧值是否相等
                        if(!newValue.equals(oldValue)){
                            map.put(key, Utils.getStringValue(custom1, key));
                        }
                    }
                }
            }
            // handleData cannot return null here because the service was found; the id is added
            // afterwards so it is present even when no field changed.
            result = handleData(map,newUserDefinedEntity.getEntityType());
            result.put("id", newUserDefinedEntity.getId());
        }
        return result;
    }
    
    /**
     * Splits a field map into built-in fields at the top level and user-defined fields in a nested
     * customValues map; for example, name x and a user-defined region map become name x plus
     * customValues holding region. Returns null without the metadata service.
     */
    public static Map<String,Object> handleData(Map<String,Object> map,String entityType){
        final MetaDataService service = Application.getService(MetaDataService.class);
        Map<String,Object> result = null;
        if(service!=null){
            final EntityMetadata metadata = service.getCachedMetaData(entityType);
            // Normalising first drops keys unknown to the metadata and flattens built-in enum maps
            // to their value.
            Map<String, Object> temp = toFieldValueMap(metadata, map);
            result = new HashMap<String,Object>();
            Map<String,Object> customData = new HashMap<String,Object>();
            for (Entry<String, Object> entry : temp.entrySet()) {
                final String fieldName = entry.getKey();
                final FieldMetadata filedMetadata = metadata.fields.get(fieldName);
                if(filedMetadata!=null){
                    if(!filedMetadata.isUserDefined){
                        result.put(fieldName, entry.getValue());
                    }else{
                        if(filedMetadata.type==Type.Enum){
                            customData.put(fieldName, entry.getValue());
                        }else{
                            customData.put(fieldName, entry.getValue());
                        }
                    }
                }
            }
            // customValues is added only when at least one user-defined field remains, so a
            // payload without them has no such key.
            if(customData.size()>0){
                result.put("customValues",customData);
            }
        }
        return result;
    }
    

    /**
     * 数据转成fieldName-->fieldValue形式
     */
    @SuppressWarnings( { "unchecked" } )
    protected static Map<String, Object> toFieldValueMap(EntityMetadata metadata, Map<String, Object> result) {
        // Returns a new map, never the input. A null input gives an empty map, and keys without
        // metadata and null values are dropped. Built-in enum maps are replaced by their value
        // string, while user-defined enum maps and all other maps are kept whole; for example, a
        // built-in status map with value OPEN and label Open becomes OPEN.
        Map<String, Object> valueMap = new HashMap<String, Object>();

        final Map<String, FieldMetadata> fields = metadata.fields;
        // 处理编辑之后的数据
        if (result != null) {
            Set<Entry<String, Object>> entrys = result.entrySet();
            for (Entry<String, Object> entry : entrys) {
                final String fieldName = entry.getKey();
                final FieldMetadata metaData = fields.get(fieldName);
                if (metaData == null) continue;
                final Type type = metaData.type;
                
                Object obj = entry.getValue();
                if (obj instanceof Map<?, ?>) {
                    Map<String, Object> map = (Map<String, Object>) obj;
                    if (type == Type.Enum) {
                        if(metaData.isUserDefined){
                            valueMap.put(fieldName, map);
                        }else{
                            valueMap.put(fieldName, JSONExtension.optString(map,"value"));
                        }
                    } else {
                        valueMap.put(fieldName, map);
                    }
                } else {
                    if (obj != null) {
                        valueMap.put(fieldName, obj);
                    }
                }
            }
        }
        return valueMap;
    }

    /**
     * The local id; getMapSendServer tests it for being temporary, and getNeedUpdateData sends it
     * as id.
     */
    protected abstract long getId();

}
