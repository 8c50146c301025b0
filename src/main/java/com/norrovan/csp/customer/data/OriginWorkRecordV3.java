/*
 * Persistent work record in the OriginWorkRecord table, with an attachment list stored in the
 * attachmentData column as JSON. Attachments are parsed lazily into a private list the first time
 * it is needed, and every change writes the list back to JSON so the two stay in step.
 * fromServerResult fills the record from a server map, rebuilds the attachments and clears sync
 * errors. getMapSendServer builds the upload map, leaving out unset customer, status and
 * coordinates. getStatusLabel turns the stored status name into a display label through the
 * metadata service.
 */
package com.norrovan.csp.customer.data;

import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EnumValue;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.core.utils.JSONExtension;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.utils.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.norrovan.core.utils.JSONExtension.optDouble;
import static com.norrovan.core.utils.JSONExtension.optInt;
import static com.norrovan.core.utils.JSONExtension.optLong;
import static com.norrovan.core.utils.JSONExtension.optString;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "OriginWorkRecord")
public class OriginWorkRecordV3 extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	@DatabaseField(id = true)
	public long id;
	@DatabaseField
	public long localId;
    @DatabaseField
    public String address;
    @DatabaseField
    public String status;
	/**
	 * -1 means no customer, both as the Java default and as the column default; getCustomerEntity
	 * also treats 0 that way.
	 */
	@DatabaseField(defaultValue = "-1", index = true)
	public long customer = -1;
	@DatabaseField
	public String content;
	@DatabaseField(defaultValue = "0")
	public int commentCount;//评论数量
	@DatabaseField(defaultValue = "-1")
	public long createdDate = -1;
	@DatabaseField(defaultValue = "-1")
	public long contactTime = -1;
    @DatabaseField(defaultValue = "-1")
    public long remindTime = -1;
    @DatabaseField
	public boolean isDeleted = false;
	@DatabaseField
	public long lastModifiedDate;
	@DatabaseField
	public long createdBy;
	@DatabaseField
	public int version;//用来标识版本号，用于客户v3的同步功能
	@DatabaseField(index=true)
	public long owner;

	@DatabaseField
	public String customerName;
	@DatabaseField
	public String workRecordType;
	@DatabaseField
	public double dealPrice;
	@DatabaseField
	public double offerPrice;
	@DatabaseField
	public double receivePrice;
	@DatabaseField
	public long visitEnd;
	@DatabaseField(defaultValue="0")
	public double longitude;
    @DatabaseField(defaultValue="0")
    public double latitude;
	
	@DatabaseField
	public int privilege;
	
	@DatabaseField(defaultValue="0", index=true)
	public int syncState;// 0:在线数据；/1:待修改或新建；
	@DatabaseField(defaultValue = "0")
	public int syncErrorCode;
	@DatabaseField
	public String syncErrorMsg;
	@DatabaseField
	public int syncSaveRetryCount;// 同步失败重试的次数
	

	/**
	 * JSON form of the attachments; this column, not attachmentList, is what gets stored.
	 */
	@DatabaseField
	public String attachmentData;
	
	/**
	 * Cache parsed from attachmentData; it stays null until getAttachmentList first runs, and
	 * clearAttachments leaves it null if it was never built.
	 */
	private ArrayList<AttachmentV3> attachmentList;

	/**
	 * Builds the cache once: it starts empty and adds whatever parseArray returns for a non-null
	 * attachmentData. Later calls return the same list even if attachmentData has changed since.
	 */
	private ArrayList<AttachmentV3> getAttachmentList()
	{
		if (attachmentList == null)
		{
			attachmentList = new ArrayList<AttachmentV3>();
			if (attachmentData != null)
			{
				List<AttachmentV3> list = JSONExtension.parseArray(attachmentData,
						AttachmentV3.class);
				if (list != null)
					attachmentList.addAll(list);
			}
		}
		return attachmentList;
	}
	
	/**
	 * Returns a fresh array, so changes to it do not reach the stored list.
	 */
	public AttachmentV3[] getAttachmentArray()
	{
		ArrayList<AttachmentV3> list = getAttachmentList();
		AttachmentV3[] array = new AttachmentV3[list.size()];
		list.toArray(array);
		return array;
	}
	
	public void addAttachment(AttachmentV3 attachment)
	{
		ArrayList<AttachmentV3> list = getAttachmentList();
		list.add(attachment);
		// Serializes the cached list, which getAttachmentList has just ensured is built.
		attachmentData = JSONExtension.toJSONString(attachmentList);
	}
	
	/**
	 * Removes only the first attachment whose id matches and rewrites the JSON even when nothing
	 * matched.
	 */
	public void removeAttachment(AttachmentV3 attachment)
	{
		ArrayList<AttachmentV3> list = getAttachmentList();
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).id == attachment.id)
			{
				list.remove(i);
				break;
			}
		}
		attachmentData = JSONExtension.toJSONString(list);
	}

    /**
     * Replaces the first attachment with the same id in place, keeping its position; with no match
     * the list is unchanged and rewritten as is.
     */
    public void replaceAttachment(AttachmentV3 attachment)
    {
        ArrayList<AttachmentV3> list = getAttachmentList();
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).id == attachment.id)
            {
                list.set(i, attachment);
                break;
            }
        }
        attachmentData = JSONExtension.toJSONString(list);
    }
	public boolean isOffline()
	{
		return syncState != 0;
	}

	public boolean isSyncError()
	{
		return syncErrorCode != 0;
	}
	
	public boolean isDeleted()
	{
		return isDeleted;
	}

	public CustomerV3 getCustomerEntity()
	{
		if (customer != 0 && customer != -1)
			return Utils.getDataManager().getCustomer(customer);
		else
			return null;
	}
	
	/**
	 * Returns an empty string when the status is empty, the metadata service is missing or
	 * "statusEnum" has no value by that name; otherwise it returns that value's label.
	 */
	public String getStatusLabel()
	{
		if (status == null || status.length() == 0)
			return "";
		
		MetaDataService metaDataService = Application.getService(MetaDataService.class);
		if(metaDataService == null)
			return "";
		
		EnumValue enumValue = metaDataService.getCachedEnumMetaData("statusEnum").getEnumValueByName(this.status);
		if(enumValue == null)
			return "";
		return enumValue.label;
	}

	public void fromServerResult(Map<String, Object> map)
	{
		if(map==null || map.size()==0)
			return;
		
		id = Long.parseLong(Utils.getString(map, "id"));
		localId = Long.parseLong(Utils.getString(map, "localId", "0"));
		if (localId == 0)
			localId = -id;
		
		// Clears the old attachments first, so a server map without "attachments" leaves the
		// record with none.
		clearAttachments();
		if (map.containsKey("attachments"))
		{
			attachmentData = JSONExtension.toJSONString(Utils.getList(map, "attachments"));
     		if(!TextUtils.isEmpty(attachmentData)){
				List<AttachmentV3> itemServer=JSONExtension.parseArray(attachmentData, AttachmentV3.class);
				// Clears the JSON just written, so addAttachment starts from the cleared state
				// rather than loading those same attachments into the lazy list and then adding
				// them again.
				clearAttachments();
				addAttachment(itemServer);
			}
		}
		
		customer = optLong(map,"customer");
        address = optString(map,"address");

		// The final customer value is the one from getIDFromMap.
		customer = getIDFromMap(map.get("customer"));
		version = optInt(map,"version");
		lastModifiedDate = optLong(map,"lastModifiedDate");
		owner = getIDFromMap(map.get("owner"));
		createdBy = getIDFromMap(map.get("createdBy"));
		content= optString(map,"content");
		createdDate = optLong(map,"createdDate");
		contactTime = optLong(map,"contactTime");
		status = getEnumValue(map,"status");
		address = optString(map,"address");
		remindTime = optLong(map,"remindTime");
		privilege = optInt(map,"privilege",privilege);
		customerName = optString(map,"customerName");
		workRecordType = getEnumValue(map,"workRecordType");
		dealPrice = optDouble(map,"dealPrice");
		offerPrice = optDouble(map,"offerPrice");
		receivePrice = optDouble(map,"receivePrice");
		visitEnd = optLong(map,"visitEnd");

        // Coordinates are nested under "coordinate"; if it is missing, the earlier longitude and
        // latitude stay.
        Map<String, Object> coordinate = Utils.getMap(map, "coordinate");
        if(coordinate!=null)
        {
            longitude = optDouble(coordinate,"longitude");
            latitude = optDouble(coordinate,"latitude");
        }

        // The sync state defaults to 0 and the error fields are reset for data that came from the
        // server.
        syncState = optInt(map,"syncState",0);
        syncErrorCode = 0;
        syncErrorMsg = "";
        syncSaveRetryCount = 0;
    }

	/**
	 * Empties the cache if it exists and blanks the stored JSON.
	 */
	public void clearAttachments()
	{
		if (attachmentList != null)
			attachmentList.clear();
		attachmentData = "";
	}

	/**
	 * Appends a batch and rewrites the JSON once; a null list changes nothing.
	 */
	public void addAttachment(List<AttachmentV3> attachmentsFromServer)
	{
		if (attachmentsFromServer != null)
		{
			ArrayList<AttachmentV3> list = getAttachmentList();
			list.addAll(attachmentsFromServer);
			attachmentData = JSONExtension.toJSONString(list);
		}
	}

	@Override
	public HashMap<String, Object> getMapSendServer()
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("localId", localId);

		// The live cached list object is put in the map, not a copy.
		map.put("attachments", getAttachmentList());

		// Customer ids that BaseSaveModel.isNewId reports as new are left out of the map.
		if (!BaseSaveModel.isNewId(customer))
		{
			map.put("customer", customer);
		}


		map.put("content", content);
		map.put("address", address);
		map.put("remindTime", remindTime);
		map.put("createdDate", createdDate);
        map.put("contactTime", contactTime);
		
		// An empty status, or one holding the literal text "null" in any case, is left out.
		if(!TextUtils.isEmpty(status) && !status.equalsIgnoreCase("null"))
			map.put("status", status);

        // Coordinates are sent nested, like the server format, and only when at least one is
        // nonzero, so (0, 0) is never sent.
        if (longitude != 0 || latitude != 0)
        {
            HashMap<String, Object> coordinate = new HashMap<String, Object>();
            coordinate.put("longitude", longitude);
            coordinate.put("latitude", latitude);
            map.put("coordinate", coordinate);
        }

		map.put("workRecordType", workRecordType);
		map.put("dealPrice", dealPrice);
		map.put("offerPrice", offerPrice);
		map.put("receivePrice", receivePrice);
		map.put("visitEnd", visitEnd);
		
		
		return map;
	}

    @Override
    public String getEntityType()
    {
        return "WorkRecord";//v3
    }
}
