/*
 * Contact record stored by ORMLite in the OriginContact table, read from JSON, and carrying
 * user-defined fields through UserDefinedEntity. Two loaders fill it. fromServerResult reads
 * server responses, where references and enums arrive as nested objects, and copyFromClientMap
 * reads flat maps built on the client. getOwnerUser and getCustomerEntity resolve the owner and
 * customer ids through the data manager, and getId supplies the id to the parent class.
 */
package com.norrovan.csp.customer.data;

import com.norrovan.core.utils.JSONExtension;
import com.norrovan.csp.customer.utils.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "OriginContact")
public class OriginContactV3 extends UserDefinedEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public long id;
    @DatabaseField(index = true)
    public long owner;
    @DatabaseField(index = true)
    public long customer;
    @DatabaseField
    public String name;
    @DatabaseField
    public String logo;
    @DatabaseField
    public String mobile;
    @DatabaseField
    public String email;
    @DatabaseField
    public String department;
    @DatabaseField
    public String position;
    @DatabaseField
    public String appellation;
    @DatabaseField
    public String phone;
    @DatabaseField
    public String fax;
    @DatabaseField
    public String qq;
    @DatabaseField
    public String weibo;
    @DatabaseField
    public String address;
    @DatabaseField
    public String gender;
    @DatabaseField
    public String remark;
    @DatabaseField
    public String fullSpell;
    @DatabaseField
    public String simpleSpell;

    @DatabaseField
    public int privilege;

    @DatabaseField
    public long lastModifiedBy;

    @DatabaseField
    public long lastModifiedDate;

    @DatabaseField
    public long createdBy;

    @DatabaseField
    public long modifiedTime;

    @DatabaseField
    public long createdDate;

    /**
     * Display value only; not stored in the table.
     */
    public String customerName;

    @DatabaseField
    public int version;

    @DatabaseField
    public boolean isDeleted = false;

    /**
     * Nonzero marks a record the server has not confirmed; fromServerResult sets it from the
     * response, defaulting to 0.
     */
    @DatabaseField(defaultValue = "0", index = true)
    public int syncState;

    @DatabaseField(defaultValue = "0")
    public int syncErrorCode;

    @DatabaseField
    public String syncErrorMsg;

    @DatabaseField
    public long localId;

    @DatabaseField
    public int syncSaveRetryCount;

    public boolean isOffline() {
        return syncState != 0;
    }

    public boolean isSyncError() {
        return syncErrorCode != 0;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Type name reported for contacts; ContactV3 inherits it.
     */
    @Override
    public String getEntityType() {
        return "Contact";
    }

    /**
     * An owner id of 0 or below gives null without a lookup.
     */
    public User getOwnerUser() {
        return this.owner <= 0 ? null : Utils.getDataManager().getUser(this.owner);
    }

    public void fromServerResult(Map<String, Object> map) {
        // A null or empty map leaves every field unchanged.
        if (null == map || map.size() == 0)
            return;

        // Long.parseLong throws NumberFormatException unless the id entry yields a numeric string.
        this.id = Long.parseLong(Utils.getString(map, "id"));
        // localId falls back to "0" through getStringOrDefault, and a 0 is then replaced by the
        // negated server id, e.g. id 57 gives -57.
        this.localId = Long.parseLong(Utils.getStringOrDefault(map, "localId", "0"));
        if (this.localId == 0) {
            this.localId = -this.id;
        }
        this.name = Utils.getString(map, "name");
        this.logo = Utils.getString(map, "logo");

        this.mobile = Utils.getString(map, "mobile");
        this.email = Utils.getString(map, "email");
        this.department = Utils.getString(map, "department");
        this.position = Utils.getString(map, "position");
        this.appellation = Utils.getString(map, "appellation");
        this.phone = Utils.getString(map, "phone");
        this.fax = Utils.getString(map, "fax");
        this.qq = Utils.getString(map, "qq");
        this.weibo = Utils.getString(map, "weibo");
        this.address = Utils.getString(map, "address");

        // Gender arrives as an object and only its "value" entry is kept, unlike
        // copyFromClientMap, which reads it as a flat string.
        this.gender = getEnumValue(map, "gender");

        this.remark = Utils.getString(map, "remark");

        this.fullSpell = Utils.getString(map, "fullSpell");
        this.simpleSpell = Utils.getString(map, "simpleSpell");

        // Keeps the current privilege when the response has none.
        this.privilege = JSONExtension.optInt(map, "privilege", this.privilege);
        // References may arrive as nested objects, strings or numbers; getIDFromMap reduces each
        // to a long id, with null giving 0.
        this.customer = this.getIDFromMap(map.get("customer"));
        this.owner = this.getIDFromMap(map.get("owner"));
        this.lastModifiedBy = this.getIDFromMap(map.get("lastModifiedBy"));
        this.createdBy = this.getIDFromMap(map.get("createdBy"));

        this.createdDate = JSONExtension.optLong(map, "createdDate");
        this.modifiedTime = JSONExtension.optLong(map, "modifiedTime");
        this.lastModifiedDate = JSONExtension.optLong(map, "lastModifiedDate");
        this.version = JSONExtension.optInt(map, "version");

        // User-defined field values are copied from the same response by the parent class.
        setUserDefineFieldValueFromServer(map);
        // A server record is treated as synced unless the response says otherwise.
        this.syncState = JSONExtension.optInt(map, "syncState", 0);
    }

    /**
     * Unlike fromServerResult, this reads every value flat and takes gender as a plain string. It
     * leaves localId as given even when 0, and touches neither privilege nor any sync field.
     */
    public void copyFromClientMap(Map<String, Object> map) {
        if (null == map || map.size() == 0)
            return;

        this.id = JSONExtension.optLong(map, "id");

        this.localId = JSONExtension.optLong(map, "localId");

        this.name = JSONExtension.optString(map, "name");
        this.logo = JSONExtension.optString(map, "logo");

        this.mobile = JSONExtension.optString(map, "mobile");
        this.email = JSONExtension.optString(map, "email");
        this.department = JSONExtension.optString(map, "department");
        this.position = JSONExtension.optString(map, "position");
        this.appellation = JSONExtension.optString(map, "appellation");
        this.phone = JSONExtension.optString(map, "phone");
        this.fax = JSONExtension.optString(map, "fax");
        this.qq = JSONExtension.optString(map, "qq");
        this.weibo = JSONExtension.optString(map, "weibo");
        this.address = JSONExtension.optString(map, "address");

        this.gender = JSONExtension.optString(map, "gender");

        this.remark = JSONExtension.optString(map, "remark");

        this.fullSpell = JSONExtension.optString(map, "fullSpell");
        this.simpleSpell = JSONExtension.optString(map, "simpleSpell");

        // Here references are expected as plain numbers rather than nested objects.
        this.customer = JSONExtension.optLong(map, "customer");
        this.owner = JSONExtension.optLong(map, "owner");
        this.lastModifiedBy = JSONExtension.optLong(map, "lastModifiedBy");
        this.createdBy = JSONExtension.optLong(map, "createdBy");
        this.modifiedTime = JSONExtension.optLong(map, "modifiedTime");
        this.lastModifiedDate = JSONExtension.optLong(map, "lastModifiedDate");
        this.createdDate = JSONExtension.optLong(map, "createdDate");
        this.version = JSONExtension.optInt(map, "version");
        copyUserDefineFieldValue(map);
    }

    /**
     * 0 and -1 both mean no customer and give null without a lookup.
     */
    public CustomerV3 getCustomerEntity() {
        if (this.customer == 0 || this.customer == -1) {
            return null;
        }
        return Utils.getDataManager().getCustomer(this.customer);
    }

    /**
     * Overrides the parent's getId so the parent class can read this entity's id.
     */
    @Override
    protected long getId() {
        return id;
    }

}
