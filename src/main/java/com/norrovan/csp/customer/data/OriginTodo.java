/*
 * Persistent to-do item in the OriginTodo table, linked to a customer and a work record by id.
 * fromServerResult fills it from a server map, backfilling localId and clearing sync errors, and
 * getMapSendServer builds the outgoing map with some keys renamed. The syncState and error columns
 * mark local changes still to be sent.
 */
package com.norrovan.csp.customer.data;

import com.norrovan.csp.customer.utils.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import static com.norrovan.core.utils.JSONExtension.optInt;
import static com.norrovan.core.utils.JSONExtension.optLong;
import static com.norrovan.core.utils.JSONExtension.optString;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "OriginTodo")
public class OriginTodo extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final String TODO = "TODO";
	public static final String DONE = "DONE";
	@DatabaseField(id = true)
	public long id;
	@DatabaseField
	public long localId;
    /**
     * -1 is the column default and, like 0, is read by getCustomerEntity as having no customer.
     */
    @DatabaseField(defaultValue = "-1", index = true)
    public long customer;
	@DatabaseField
	public int version;
	@DatabaseField
	public long owner;
	@DatabaseField
	public long createdBy;
	@DatabaseField
	public String workContent;
	@DatabaseField(defaultValue = "-1")
	public long remindTime;
	@DatabaseField
	public long workRecord;
	@DatabaseField
	public long lastModifiedDate;
	@DatabaseField
	public long createdDate;
	@DatabaseField
	public long lastModifiedBy;
	@DatabaseField(defaultValue = "0")
	public long planTime;
	@DatabaseField
	public String status;
    @DatabaseField(defaultValue = "-1")
    public long remindType=-1;
	@DatabaseField
	public boolean isDeleted = false;
    @DatabaseField
    public long finishTime;
	@DatabaseField
	public int privilege;
	@DatabaseField(defaultValue="0", index=true)
	public int syncState;// 0:在线数据；/1:待修改或新建；
	@DatabaseField(defaultValue = "0")
	public int syncErrorCode;
	@DatabaseField
	public String syncErrorMsg;
	@DatabaseField
	public int syncCount;// 同步失败重试的次数
	public CustomerV3 customerV3;

    public OriginTodo()
    {
    }

    public void fromServerResult(Map<String, Object> map)
    {
        if(map==null || map.size()==0)
            return;

        // The id arrives as a string, and Long.parseLong throws NumberFormatException if it is not
        // a decimal number; a missing localId is read as "0".
        this.id = Long.parseLong(Utils.getString(map, "id"));
        this.localId = Long.parseLong(Utils.getString(map,"localId","0"));
        // Example: id 57 with no localId gives localId -57.
        if (localId == 0)
            localId = -id;

        this.customer = getIDFromMap(map.get("customer"));
        this.version = optInt(map,"version");
        this.owner = getIDFromMap(map.get("owner"));
        this.createdBy = getIDFromMap(map.get("createdBy"));
        this.workContent = optString(map,"workContent");
        this.remindTime = optLong(map,"remindTime");
        this.workRecord = getIDFromMap(map.get("workRecord"));
        this.lastModifiedDate = optLong(map,"lastModifiedDate");
        this.createdDate = optLong(map,"createdDate");
        this.lastModifiedBy = optLong(map,"lastModifiedBy");
        this.planTime = optLong(map, "planTime");
        this.status = optString((Map<String,Object>)map.get("status"),"value");
        this.remindType = optLong(map,"remindType");
        this.finishTime= optLong(map,"finishTime");

        // The sync state defaults to 0 and the error fields are reset, so data fresh from the
        // server carries no earlier failure.
        syncState = optInt(map,"syncState",0);
        syncErrorCode = 0;
        syncErrorMsg = "";
        syncCount = 0;
    }

	/**
	 * Looks up the customer through the data manager only when customer is neither 0 nor -1;
	 * otherwise returns null.
	 */
	public CustomerV3 getCustomerEntity()
	{
		if (customer != 0 && customer != -1)
			return Utils.getDataManager().getCustomer(customer);
		else
			return null;
	}

	public boolean isOffline()
	{
		return syncState != 0;
	}

	public boolean isSyncError()
	{
		return syncErrorCode != 0;
	}

    @Override
    public Map<String, Object> getMapSendServer()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        // Only positive customer ids are sent, under the key "customerId" rather than "customer".
        if(customer>0)
            map.put("customerId",customer);

        map.put("workContent", workContent);

        // Sets the field itself, not just the map entry, so after a send an id of 57 leaves
        // localId at -57 on this object.
        if (localId == 0)
        {
            localId = -id;
        }

        map.put("localId", localId);
        map.put("lastModifiedDate",lastModifiedDate);//上次更新日期
        map.put("planTime",planTime);
        map.put("remindType",remindType);
        map.put("version",version);//版本号，用于客户v3同步

        // The work record goes out as "workrecordId", while fromServerResult reads it from
        // "workRecord".
        map.put("workrecordId",workRecord);
        map.put("lastModifiedBy",lastModifiedBy);
        map.put("owner",owner);
        map.put("createdBy",createdBy);
        map.put("createdDate", createdDate);
        map.put("status", status);
        map.put("finishTime", finishTime);
        return map;
    }

    @Override
    public String getEntityType()
    {
        return "TodoWork";
    }
}
