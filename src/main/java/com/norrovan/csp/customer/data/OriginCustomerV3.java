/*
 * Customer record kept in the OriginCustomer table through ORMLite and mapped by Jackson, which
 * skips unknown JSON properties. Server data comes in through fromServerResult, which decodes enum
 * and id sub-objects and clears the sync error fields. copyFromClientMap instead copies a flat
 * client map field by field. The syncState, syncErrorCode and retry columns hold the offline-sync
 * state that isOffline and isSyncError test. hasPhoneNumber checks the customer's own phone first
 * and only then counts this customer's ContactV3 rows through the contact DAO.
 */
package com.norrovan.csp.customer.data;

import android.text.TextUtils;

import com.norrovan.csp.customer.utils.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;

import static com.norrovan.core.utils.JSONExtension.optDouble;
import static com.norrovan.core.utils.JSONExtension.optInt;
import static com.norrovan.core.utils.JSONExtension.optLong;
import static com.norrovan.core.utils.JSONExtension.optString;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "OriginCustomer")
public class OriginCustomerV3 extends UserDefinedEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public long localId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String fullSpell;
    @DatabaseField
    public String simpleSpell;
    @DatabaseField(defaultValue = "null")
    public String type;
    @DatabaseField(defaultValue = "null")
    public String derive;
    @DatabaseField(defaultValue = "null")
    public String area;
    @DatabaseField(defaultValue = "null")
    public String level;
    @DatabaseField(defaultValue = "null")
    public String status = "null";
    @DatabaseField(defaultValue = "null")
    public String industry;
    @DatabaseField
    public String fax;
    @DatabaseField
    public String url;
    @DatabaseField
    public String phone;
    @DatabaseField(defaultValue="0")
    public double longitude;
    @DatabaseField(defaultValue="0")
    public double latitude;
    @DatabaseField
    public String geoHash;
    @DatabaseField
    public String coordinateNote;
    @DatabaseField
    public String remark;
    @DatabaseField
    public String address;
    @DatabaseField
    public int privilege;
    @DatabaseField(index = true)
    public long owner;
    @DatabaseField
    public long lastRecord;
    @DatabaseField
    public String grantids;  // 用来标识客户共享的问题
    @DatabaseField
    public long createdDate;
    @DatabaseField
    public long modifiedTime;
    @DatabaseField
    public long lastModifiedDate;
    @DatabaseField
    public long lastModifiedBy;
    @DatabaseField
    public long createdBy;
    @DatabaseField
    public int version;// 用来标识版本号，用于客户v3的同步功能

    @DatabaseField(defaultValue = "0", index = true)
    public int syncState;// 0:在线数据；/1:待新建；/2:待保存；
    @DatabaseField(defaultValue = "0")
    public int syncErrorCode;
    @DatabaseField
    public String syncErrorMsg;
    @DatabaseField(defaultValue="0")
    public int syncSaveRetryCount;// 同步失败重试的次数

    //仅仅判断同步中或同步失败的时候使用
    public boolean isOffline()
    {
        return syncState != 0;
    }

    /**
     * Any nonzero code counts as an error; fromServerResult sets it back to 0.
     */
    public boolean isSyncError()
    {
        return syncErrorCode != 0;
    }

    @Override
    protected long getId()
    {
        return id;
    }

    @Override
    public String getEntityType()
    {
        return "Customer";
    }

    /**
     * Fills the entity from a server map and returns at once, changing nothing, when the map is
     * null or empty.
     */
    public void fromServerResult(Map<String, Object> map)
    {
        if(map==null || map.size()==0)
            return;

        id = optLong(map,"id");
        localId = optLong(map,"localId");
        // A record with no client-side id gets the negated server id, so id 42 with localId 0
        // becomes localId -42.
        if (localId == 0)
            localId = -id;

        name = optString(map,"name");
        address = optString(map,"address");
        phone = optString(map,"phone");
        fax = optString(map,"fax");
        url = optString(map,"url");
        // Enum-typed fields go through getEnumValue rather than optString, unlike the plain text
        // fields above.
        derive = getEnumValue(map,"derive");
        type = getEnumValue(map,"type");
        level = getEnumValue(map,"level");
        area = getEnumValue(map,"area");
        industry = getEnumValue(map,"industry");;

        status = getEnumValue(map,"status");;
        // Owner, lastRecord, lastModifiedBy and createdBy are read through getIDFromMap, which is
        // given the raw map value and not a plain number.
        owner = getIDFromMap(map.get("owner"));

        // Unlike the reads above, these pass the field's current value as an extra argument to the
        // opt helper.
        remark =  optString(map,"remark",remark);
        fullSpell =optString(map,"fullSpell",fullSpell);
        simpleSpell = optString(map,"simpleSpell",simpleSpell);

        createdDate = optLong(map,"createdDate", createdDate);
        modifiedTime = optLong(map,"modifiedTime",modifiedTime);
        privilege = optInt(map,"privilege",privilege);
        lastModifiedDate = optLong(map,"lastModifiedDate",lastModifiedDate);
        version = optInt(map,"version", version);
        lastRecord = getIDFromMap(map.get("lastRecord"));
        lastModifiedBy = getIDFromMap(map.get("lastModifiedBy"));
        createdBy = getIDFromMap(map.get("createdBy"));

        coordinateNote = optString(map,"coordinateNote");

        // Coordinates come nested under "coordinate"; when that map is absent, longitude and
        // latitude keep their earlier values.
        Map<String, Object> coordinate = Utils.getMap(map, "coordinate");
        if(coordinate!=null)
        {
            longitude = optDouble(coordinate,"longitude");
            latitude = optDouble(coordinate,"latitude");
        }

        // User-defined fields are filled by the UserDefinedEntity base class from the same map.
        setUserDefineFieldValueFromServer(map);

        // syncState defaults to 0 (online) when the map lacks it, and the error code, message and
        // retry count are reset, so a refreshed record keeps no earlier sync failure.
        syncState = optInt(map,"syncState",0);
        syncErrorCode = 0;
        syncErrorMsg = "";
        syncSaveRetryCount = 0;
    }

    /**
     * Copies a flat client map with plain reads. Enums and ids are taken as given, localId gets no
     * negated-id fallback, and the sync columns stay unchanged.
     */
    public void copyFromClientMap(Map<String, Object> map)
    {
        if (map == null || map.size() == 0)
            return;

        this.id = optLong(map,"id");
        this.localId = optLong(map,"localId");
        this.status  = optString(map,"status");
        this.name    = optString(map,"name");
        this.address = optString(map,"address");
        this.phone   = optString(map,"phone");
        this.fax     = optString(map,"fax");
        this.url     = optString(map,"url");
        this.derive  = optString(map,"derive");
        this.type = optString(map,"type");
        this.level = optString(map,"level");
        this.area  = optString(map,"area");
        this.industry = optString(map,"industry");
        this.owner =  optLong(map,"owner");
        this.remark = optString(map,"remark");
        this.fullSpell = optString(map,"fullSpell");
        this.simpleSpell = optString(map,"simpleSpell");
        this.createdDate = optLong(map,"createdDate");
        this.modifiedTime = optLong(map,"modifiedTime");
        this.lastModifiedDate = optLong(map,"lastModifiedDate");
        this.version = optInt(map,"version");
        // Client maps carry longitude and latitude at the top level, not nested under "coordinate"
        // as in server maps.
        this.longitude = optDouble(map,"longitude");
        this.latitude = optDouble(map,"latitude");
        this.lastRecord = optLong(map,"lastRecord");
        this.lastModifiedBy = optLong(map,"lastModifiedBy");
        this.createdBy = optLong(map,"createdBy");

        copyUserDefineFieldValue(map);
    }

    /*
     * 用来检测客户的电话号码是否为空，如果 有详细的联系人，有一个联系人有电话号码就认为有电话号码，否则没有
     */
    public boolean hasPhoneNumber()
    {
        // A non-empty phone field answers true with no query; otherwise a raw count over the
        // contact table decides.
        boolean hasPhoneNumber = true;
        if(!TextUtils.isEmpty(phone))
        {
            return true;
        }
        else
        {
            StringBuilder customSb = new StringBuilder();
            customSb.append("select count(*) from ");
            customSb.append(DatabaseTableConfig.extractTableName(ContactV3.class));
            // The id is appended as a number, so the query matches ContactV3 rows whose customer
            // column equals this customer's id and that have a non-empty phone or mobile.
            customSb.append(" where customer").append(" = ").append(id);
            customSb.append(" and ((phone is not null and phone != '')");
            customSb.append(" or (mobile is not null and mobile != ''))");
			try {
				long count = Utils.getDataManager().getContactDao().queryRawValue(customSb.toString());
	            return count>0;
			} catch (SQLException e) {
				e.printStackTrace();
				hasPhoneNumber = false;
			}
        }
        return hasPhoneNumber;
    }

}
