/*
 * Attendance or visit check-in record, stored by ORMLite in CheckInTable and exchanged with the
 * server as JSON maps. createNewCheckIn builds a local record marked unsynced. fromServerResult
 * overwrites a record from a server response and clears its sync errors, and getMapSendServer
 * builds the upload payload. Attachments are held both as a JSON string in attachmentData, which
 * is the stored form, and as a lazily parsed list. addAttachment and clearAttachments update both,
 * so the two stay matched.
 */
package com.norrovan.csp.customer.data;

import com.norrovan.app.Application;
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

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "CheckInTable")
public class CheckIn implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String TAG_EGRESS = "EGRESS";
    public static final String TAG_OFFDUTY = "OFFDUTY";
    public static final String TAG_ONDUTY = "ONDUTY";
    public static final String TAG_VISIT = "VISIT";

    @DatabaseField(id = true)
    public long id;
    @DatabaseField(index = true)
    public long owner;
    @DatabaseField
    public long customerId;
    @DatabaseField
    public String customerName;
    @DatabaseField
    public int status;
    @DatabaseField
    public long checkinTime;
    @DatabaseField
    public String checkinTag;
    @DatabaseField
    public int abnormalTime;
    @DatabaseField
    public long createdDate;
    @DatabaseField
    public String remark;

    @DatabaseField(defaultValue = "0")
    public double longitude = 0;
    @DatabaseField(defaultValue = "0")
    public double latitude = 0;

    @DatabaseField
    public long createdBy;
    @DatabaseField
    public long localId;

    @DatabaseField
    public int privilege;

    @DatabaseField
    public String coordinateNote;

    /**
     * Nonzero marks a record the server has not confirmed; see isOffline. createNewCheckIn sets 1,
     * and fromServerResult sets the server's value or 0.
     */
    @DatabaseField(defaultValue = "0", index = true)
    public int syncState;

    /**
     * Nonzero marks a failed sync; fromServerResult resets it together with syncErrorMsg and
     * syncSaveRetryCount.
     */
    @DatabaseField(defaultValue = "0")
    public int syncErrorCode;

    @DatabaseField
    public String syncErrorMsg;

    @DatabaseField
    public String attachmentData;

    @DatabaseField(defaultValue = "0")
    public int syncSaveRetryCount;



    /**
     * Parsed cache of attachmentData, not stored in the database; null until getAttachments first
     * runs.
     */
    private ArrayList<AttachmentV3> attachments;

    public boolean isOffline() {
        return syncState != 0;
    }

    public boolean isSyncError() {
        return syncErrorCode != 0;
    }


    public static CheckIn createNewCheckIn() {
        CheckIn checkIn = new CheckIn();
        // id and localId start equal; fromServerResult later replaces id with the server's value.
        checkIn.id = Utils.getDataManager().nextLocalId();
        checkIn.localId = checkIn.id;
        checkIn.syncState = 1;
        checkIn.createdBy = Long.parseLong(Application.getAccountPreferences().getUserId());
        checkIn.owner = Long.parseLong(Application.getAccountPreferences().getUserId());
        checkIn.createdDate = System.currentTimeMillis();
        return checkIn;
    }


    public void fromServerResult(Map<String, Object> map) {
        // A null or empty map leaves every field unchanged.
        if (null == map || map.size() == 0)
            return;

        this.id = JSONExtension.optLong(map, "id");
        this.localId = JSONExtension.optLong(map, "localId");
        // When localId is absent or 0, the negated server id is used instead, e.g. id 57 gives
        // -57.
        if (this.localId == 0) {
            this.localId = -this.id;
        }

        this.checkinTime = Utils.toLong(JSONExtension.optString(map, "checkinTime"));
        this.checkinTag = JSONExtension.optString(map, "checkinTag");
        this.customerId = Utils.toLong(JSONExtension.optString(map, "customerId"));


        // Attachments are touched only when the key is present, so a response without it keeps the
        // current list.
        if (map.containsKey("attachments")) {
            List<Map<String, Object>> attachmentsMap = Utils.getList(map, "attachments");
            // The server list is rendered to JSON and parsed back to get typed AttachmentV3
            // objects.
            this.attachmentData = JSONExtension.toJSONString(attachmentsMap);
            List<AttachmentV3> attachments = JSONExtension.parseArray(this.attachmentData, AttachmentV3.class);
            // Clearing first makes the server list replace the held attachments instead of being
            // appended to them.
            clearAttachments();
            this.addAttachment(attachments);
        }

        this.owner = Utils.getIdFromObject(map.get("owner"));

        this.status = JSONExtension.optInt(map, "status");
        this.abnormalTime = JSONExtension.optInt(map, "abnormalTime");
        this.createdDate = Utils.toLong(JSONExtension.optString(map, "createdDate"));
        this.createdBy = Utils.getIdFromObject(map.get("createdBy"));
        this.remark = JSONExtension.optString(map, "remark");
        Map<String, Object> coord = Utils.getMap(map, "coordinate");
        if (coord != null) {
            this.longitude = JSONExtension.optDouble(coord, "longitude");
            this.latitude = JSONExtension.optDouble(coord, "latitude");
        }
        // When checkinTag arrives as an object, its "value" entry overrides the plain read above.
        Map<String, Object> checkInTagObject = Utils.getMap(map, "checkinTag");
        if (null != checkInTagObject) {
            this.checkinTag = JSONExtension.optString(checkInTagObject, "value");
        }
        this.coordinateNote = JSONExtension.optString(map, "coordinateNote");

        this.privilege = JSONExtension.optInt(map, "privilege", 7);

        this.syncState = JSONExtension.optInt(map, "syncState", 0);
        // A server result counts as a clean copy, so earlier sync errors and retry counts are
        // dropped.
        this.syncErrorCode = 0;
        this.syncErrorMsg = "";
        this.syncSaveRetryCount = 0;
    }

    /**
     * Null is ignored; otherwise the new items are appended to the cached list and the whole list
     * is reserialized into attachmentData.
     */
    public void addAttachment(List<AttachmentV3> attachments) {
        if (attachments != null) {
            ArrayList<AttachmentV3> _atts = getAttachments();
            _atts.addAll(attachments);
            this.attachmentData = JSONExtension.toJSONString(_atts);
        }
    }

    public ArrayList<AttachmentV3> getAttachments() {
        // Parses attachmentData only on the first call; afterwards the same list is returned and
        // attachmentData is not read again.
        if (attachments == null) {
            attachments = new ArrayList<AttachmentV3>();
            if (attachmentData != null) {
                List<AttachmentV3> _attas = JSONExtension.parseArray(this.attachmentData, AttachmentV3.class);

                if (_attas != null) {
                    attachments.addAll(_attas);
                }
            }
        }
        return attachments;
    }

    public AttachmentV3[] getAttachmentArray() {
        AttachmentV3[] array = new AttachmentV3[getAttachments().size()];
        return this.getAttachments().toArray(array);
    }

    /**
     * Empties the cached list and sets attachmentData to the empty string rather than null.
     */
    public void clearAttachments() {
        if (attachments != null)
            attachments.clear();
        attachmentData = "";
    }


    public HashMap<String, Object> getMapSendServer() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", this.id);
        map.put("localId", this.localId);
        map.put("checkinTime", this.checkinTime);
        // customerId is sent only when BaseSaveModel.isNewId does not flag it as new.
        if (!BaseSaveModel.isNewId(customerId)) {
            map.put("customerId", this.customerId);
        }
        map.put("coordinateNote", this.coordinateNote);
        map.put("checkinTag", this.checkinTag);
        map.put("attachments", getAttachments());
        map.put("remark", this.remark);
        // A position of exactly 0,0 is treated as no location, and the coordinate entry is left
        // out.
        if (this.longitude != 0 || this.latitude != 0) {
            HashMap<String, Object> coord = new HashMap<String, Object>();
            coord.put("longitude", this.longitude);
            coord.put("latitude", this.latitude);
            map.put("coordinate", coord);
        }
        return map;
    }
}
