/*
 * Keeps the app's metadata (entities, enums, layouts and disabled-field lists) as one AppMetadata
 * object, persisted as JSON in the account preferences and loaded lazily into memory on first use.
 * Every cached getter goes through loadMetadata, which returns null when nothing is stored and
 * otherwise ensures all four maps are non-null. pullMetaData sends the stored version to the
 * server; when the reply carries a different version, parseMetadata merges its sections into the
 * cached object, the version and JSON are saved, and a MetadataEvent is posted before the listener
 * is called. lockObject serialises loading and merging.
 */
package com.norrovan.app.services.metadata;

import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.services.RequiredAuthorization;
import com.norrovan.app.services.URLMapper;
import com.norrovan.core.JSONRoutine;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.utils.JSONExtension;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetaDataService {
    /**
     * Maps the server's type strings to Type constants; names must match exactly, and a string
     * with no entry yields null.
     */
    private static final Map<String, FieldMetadata.Type> FieldTypeMap = new HashMap<String, FieldMetadata.Type>();

    static {
        FieldTypeMap.put("Phone", FieldMetadata.Type.Phone);
        FieldTypeMap.put("Text", FieldMetadata.Type.Text);
        FieldTypeMap.put("Integer", FieldMetadata.Type.Integer);
        FieldTypeMap.put("Accessor", FieldMetadata.Type.Accessor);
        FieldTypeMap.put("Anniversary", FieldMetadata.Type.Anniversary);
        FieldTypeMap.put("Boolean", FieldMetadata.Type.Boolean);
        FieldTypeMap.put("Date", FieldMetadata.Type.Date);
        FieldTypeMap.put("Decimal", FieldMetadata.Type.Decimal);
        FieldTypeMap.put("Email", FieldMetadata.Type.Email);
        FieldTypeMap.put("Enum", FieldMetadata.Type.Enum);
        FieldTypeMap.put("FaceBookId", FieldMetadata.Type.FaceBookId);
        FieldTypeMap.put("ForeignKey", FieldMetadata.Type.ForeignKey);
        FieldTypeMap.put("GeoPoint", FieldMetadata.Type.GeoPoint);
        FieldTypeMap.put("GooglePlusId", FieldMetadata.Type.GooglePlusId);
        FieldTypeMap.put("Image", FieldMetadata.Type.Image);
        FieldTypeMap.put("LinkedInId", FieldMetadata.Type.LinkedInId);
        FieldTypeMap.put("MobilePhone", FieldMetadata.Type.MobilePhone);
        FieldTypeMap.put("Percentage", FieldMetadata.Type.Percentage);
        FieldTypeMap.put("PrimaryKey", FieldMetadata.Type.PrimaryKey);
        FieldTypeMap.put("QQId", FieldMetadata.Type.QQId);
        FieldTypeMap.put("RtfText", FieldMetadata.Type.RtfText);
        FieldTypeMap.put("Timestamp", FieldMetadata.Type.Timestamp);
        FieldTypeMap.put("TwitterId", FieldMetadata.Type.TwitterId);
        FieldTypeMap.put("URI", FieldMetadata.Type.URI);
        FieldTypeMap.put("UUID", FieldMetadata.Type.UUID);
        FieldTypeMap.put("WeChatId", FieldMetadata.Type.WeChatId);
        FieldTypeMap.put("WeiBoId", FieldMetadata.Type.WeiBoId);
        FieldTypeMap.put("YammerId", FieldMetadata.Type.YammerId);
    }

    public enum MetadataEventType {
        Loaded,
    }

    /**
     * Posted with no payload after reload and after a newer version is saved; subscribers re-read
     * through the getters.
     */
    public static class MetadataEvent {
    }

    //metadata url，动态获取
    public final static String METADATA_URL = MetaDataService.class.getName() + ":METADATA_URL";

    private final static String METADATA_KEY = "metadata";
    /**
     * Version of the stored metadata; pullMetaData sends it and compares the server's version with
     * it.
     */
    public final static String VERSION_KEY = "meta_version";
    /**
     * Static, so all instances share one lock for loading and merging even though metadata is held
     * per instance.
     */
    private static final Object lockObject = new Object();

    private AppMetadata metadata;
    /**
     * Set by parseMetadata only when the entity or enum section is non-empty; cleared by
     * pullMetaData before comparing and again after the listener runs.
     */
    private boolean metadataChanged;

    /**
     * 重新加载缓存的元数据
     */
    public void reload() {
        // Clearing first forces loadMetadata to re-read the stored JSON instead of returning the
        // old object.
        metadata = null;
        loadMetadata();
        EventBus.getDefault().post(new MetadataEvent());
    }

    /**
     * Returns the cached object or parses the stored JSON once; while nothing valid is stored it
     * stays null and storage is read again on each call.
     */
    private AppMetadata loadMetadata() {
        synchronized (lockObject) {
            if (metadata == null) {
                String metadataJson = Application.getAccountPreferences().getString(METADATA_KEY, true);
                if (!TextUtils.isEmpty(metadataJson)) {
                    metadata = JSONExtension.parseObject(metadataJson, AppMetadata.class);
                    if (metadata != null) {
                        // Filling absent maps here lets every getter call get on them without its
                        // own null check.
                        if (metadata.entities == null)
                            metadata.entities = new HashMap<String, EntityMetadata>();

                        if (metadata.enums == null)
                            metadata.enums = new HashMap<String, EnumMetadata>();

                        if (metadata.layouts == null)
                            metadata.layouts = new HashMap<String, LayoutMetadata>();
                        if (metadata.disableFields == null)
                            metadata.disableFields = new HashMap<String, ArrayList<String>>();
                    }
                }
            }
            return metadata;
        }
    }

    /**
     * 清除缓存
     */
    public void emptyCache() {
        // Only the stored JSON is removed; the in-memory object stays until reload, and the stored
        // version key is kept.
        Application.getAccountPreferences().remove(METADATA_KEY, true);
    }

    public boolean isEmpty() {
        AppMetadata metadata = loadMetadata();
        // Layouts and disabled fields are not counted, so metadata holding only layouts still
        // reports empty.
        if (metadata == null || (metadata.entities.size() == 0 && metadata.enums.size() == 0))
            return true;
        return false;
    }

    /**
     * 获取缓存元数据
     */
    public EntityMetadata getCachedMetaData(String entityName) {
        AppMetadata metadata = loadMetadata();
        if (metadata == null)
            return null;
        // Null both when nothing is cached and when the name is unknown.
        return metadata.entities.get(entityName);
    }

    /**
     * 获取缓存枚举数据
     */
    public EnumMetadata getCachedEnumMetaData(String enumName) {
        AppMetadata metadata = loadMetadata();
        if (metadata == null)
            return null;
        return metadata.enums.get(enumName);
    }

    /**
     * 获取缓存布局数据
     */
    public LayoutMetadata getCachedLayoutMetaData(String layoutName) {
        AppMetadata metadata = loadMetadata();
        if (metadata == null)
            return null;
        return metadata.layouts.get(layoutName);
    }

    /**
     * 获取缓存禁用的字段
     */
    public ArrayList<String> getCachedDisableFields(String key) {
        AppMetadata metadata = loadMetadata();
        if (metadata == null)
            return null;
        return metadata.disableFields.get(key);
    }

    /**
     * 请求元数据服务
     */
    public void pullMetaData(final Listener listener) {
        final String _version = Application.getAccountPreferences().getString(VERSION_KEY, true);
        final MetaQuery query = new MetaQuery();
        // An empty stored version is sent as null.
        query.getReq().version = TextUtils.isEmpty(_version) ? null : _version;
        query.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message msg) {

                // A success with a null body never reaches onSuccess.
                if (query.isSucceed() && query.getResp() != null) {
                    synchronized (lockObject) {
                        metadataChanged = false;
                        //当版本和上次保存的不一致时同步
                        Map map = query.getResp();
                        // Compared as strings; a null stored version never matches, so the first
                        // pull always parses. Example: stored "12" and a response version of 12
                        // give "12", so nothing is rewritten and the listener gets false.
                        if (!map.get("version").toString().equals(_version)) {
                            //不一致时保存或更新
                            metadata = parseMetadata(query.getResp());
                            Application.getAccountPreferences().putString(VERSION_KEY, metadata.version, true);
                            // Saved after the merge so the stored JSON and version match the
                            // in-memory object.
                            Application.getAccountPreferences().putString(METADATA_KEY, JSONExtension.toJSONString(metadata), true);
                            EventBus.getDefault().post(new MetadataEvent());
                        }
                    }
                    // Runs outside the lock and passes the in-memory field; with an unchanged
                    // version that is whatever was loaded earlier, null if nothing loaded it yet.
                    if (listener != null)
                        listener.onSuccess(metadata, metadataChanged);
                    metadataChanged = false;

                } else if (query.isFailed()) {
                    if (listener != null)
                        listener.onFailed(query.getErrorCode(), query.getErrorDesc());
                } else if (query.isCancelled()) {
                    if (listener != null)
                        listener.onFailed(query.getErrorCode(), query.getErrorDesc());
                }
            }
        });
        query.send();
    }

    private AppMetadata parseMetadata(Map resp) {
        // Called under lockObject; the synchronized block in loadMetadata re-enters the same lock
        // without blocking.
        AppMetadata metadata = loadMetadata();
        // With nothing stored, starts from empty maps so each section below can clear and fill
        // them.
        if (metadata == null) {
            metadata = new AppMetadata();
            metadata.entities = new HashMap<String, EntityMetadata>();
            metadata.enums = new HashMap<String, EnumMetadata>();
            metadata.layouts = new HashMap<String, LayoutMetadata>();
            metadata.disableFields = new HashMap<String, ArrayList<String>>();
        }

        // The response must contain a version entry; its string form becomes the stored version.
        metadata.version = resp.get("version").toString();

        // Entities are read under the key "entites" and stored under their response keys.
        final Map entitesMap = (Map) resp.get("entites");
        if (entitesMap != null && entitesMap.size() > 0) {
            metadataChanged = true;
            // A non-empty section replaces the old one wholly, dropping entries the response no
            // longer lists; only entity and enum sections set metadataChanged.
            metadata.entities.clear();

            final Set<Map.Entry> entitySet = entitesMap.entrySet();
            for (Map.Entry pair : entitySet) {
                EntityMetadata entityMetadata = parseEntity((Map) pair.getValue());
                ((Map) metadata.entities).put(pair.getKey(), entityMetadata);
            }
        }

        final Map enumsMap = (Map) resp.get("enums");
        if (enumsMap != null && enumsMap.size() > 0) {
            metadataChanged = true;
            metadata.enums.clear();

            final Set<Map.Entry> enumSet = enumsMap.entrySet();
            for (Map.Entry pair : enumSet) {
                EnumMetadata enumMetadata = parseEnum((Map) pair.getValue());
                // Keyed by the parsed enumName rather than the response key; two entries with the
                // same enumName keep the later one.
                metadata.enums.put(enumMetadata.name, enumMetadata);
            }
        }

        final Map layoutMap = (Map) resp.get("layout");
        if (layoutMap != null && layoutMap.size() > 0) {
            // Layouts are replaced the same way, each keyed and named by its response key.
            metadata.layouts.clear();
            final Set<Map.Entry> layoutSet = layoutMap.entrySet();
            for (Map.Entry pair : layoutSet) {
                LayoutMetadata layoutMetadata = parseLayout((List<Object>) pair.getValue());
                layoutMetadata.name = (String) pair.getKey();
                metadata.layouts.put(layoutMetadata.name, layoutMetadata);
            }
        }

        // The response's map object itself becomes disableFields, after the previous map is
        // emptied.
        Map disableFieldsMap = (Map) resp.get("disableFields");
        if (disableFieldsMap != null && disableFieldsMap.size() > 0) {
            //清除上次的字段
            metadata.disableFields.clear();
            //赋值等于当前最新的字段
            metadata.disableFields = disableFieldsMap;
        }
        return metadata;
    }

    private EnumMetadata parseEnum(Map map) {
        EnumMetadata enumMetadata = new EnumMetadata();
        enumMetadata.values = new ArrayList<EnumValue>();
        enumMetadata.name = (String) map.get("enumName");
        enumMetadata.label = (String) map.get("label");

        // A missing enumValues list yields an enum with no values.
        List<Map> values = (List<Map>) map.get("enumValues");
        if (values != null) {
            for (Map vmap : values) {
                EnumValue value = new EnumValue();
                // A value whose isActive is missing or not boolean throws while unboxing; since
                // the add comes last, that value is skipped and the rest still load.
                try {
                    value.name = (String) vmap.get("enumValue");
                    value.label = (String) vmap.get("enumLabel");
                    value.isActive = (boolean) vmap.get("isActive");
                    enumMetadata.values.add(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return enumMetadata;
    }

    private EntityMetadata parseEntity(Map<String, Object> map) {
        EntityMetadata md = new EntityMetadata();
        md.fields = new HashMap<String, FieldMetadata>();

        // Field names listed in customFields are flagged isUserDefined; an absent list means none
        // are.
        List<String> customFields = (List<String>) map.get("customFields");
        if (customFields == null)
            customFields = new ArrayList<String>();

        // The fields map is required: a missing one fails on entrySet.
        Map<String, Map> fields = (Map<String, Map>) map.get("fields");
        Set<Map.Entry<String, Map>> set = fields.entrySet();
        for (Map.Entry<String, Map> entry : set) {
            Map<String, Object> fMap = entry.getValue();
            FieldMetadata fmd = new FieldMetadata();
            fmd.name = (String) fMap.get("name");
            fmd.label = (String) fMap.get("label");
            fmd.remark = (String) fMap.get("remark");
            // An unknown or missing type string sets type to null, replacing the Text default.
            fmd.type = FieldTypeMap.get(fMap.get("type"));
            fmd.defaultValue = (String) fMap.get("defaultValue");
            // editable, length and precision must be present as Boolean and Integer; a missing one
            // throws on unboxing and aborts the whole parse.
            fmd.editable = (boolean) fMap.get("editable");
            fmd.length = (int) fMap.get("length");
            fmd.precision = (int) fMap.get("precision");
            fmd.enumName = (String) fMap.get("enumName");
            fmd.picker = (String) fMap.get("picker");
            fmd.isUserDefined = customFields.contains(fmd.name);
            // Keyed by the field's name attribute, not the outer map key.
            md.fields.put(fmd.name, fmd);
        }
        return md;
    }

    private LayoutMetadata parseLayout(List<Object> list) {
        LayoutMetadata layoutMetadata = new LayoutMetadata();
        layoutMetadata.layouts = new ArrayList<LayoutField>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Map map = (Map) list.get(i);
                LayoutField layoutField = new LayoutField();
                // self and canEdit arrive as strings: "true" in any case gives true, anything else
                // or absent gives false. Example: "TRUE" is true, "yes" is false.
                layoutField.self = Boolean.valueOf((String) map.get("self"));
                layoutField.name = (String) map.get("name");
                layoutField.canEdit = Boolean.valueOf((String) map.get("canEdit"));
                layoutField.fieldType = (String) map.get("fieldType");
                //获取字段范式
                if (map.containsKey("extend")) {
                    Object extend = map.get("extend");
                    // Only string values are kept, so isNoBlank can parse them later; any other
                    // shape leaves extend null.
                    if (extend != null && extend instanceof String) {
                        layoutField.extend = (String) map.get("extend");

                    }
                }
                layoutMetadata.layouts.add(layoutField);
            }
        }
        return layoutMetadata;
    }

    /**
     * The request carries only the version; the response stays an untyped map that parseMetadata
     * walks by key.
     */
    public static class MetaQuery extends JSONRoutine<MetaQuery.Request, Map> implements RequiredAuthorization {
        @Override
        protected Class<Request> getRequestClassType() {
            return Request.class;
        }

        @Override
        protected Class<Map> getResponseClassType() {
            return Map.class;
        }

        public MetaQuery() {
            setTimeout(10);
            setRequestMethod(0);
            // Resolved when the query is built; each pull builds a new query, so it uses the
            // mapping current at that time.
            setUrlPattern(Application.getService(URLMapper.class).resolve(METADATA_URL));
        }

        public static class Request {
            public String version;
        }
    }

    /**
     * onSuccess gets the metadata and whether an entity or enum section was just replaced;
     * failures and cancellations both arrive at onFailed.
     */
    public interface Listener {
        public void onSuccess(AppMetadata metadata, boolean isMetaChanged);

        public void onFailed(int errorCode, String errorDesc);
    }

}
