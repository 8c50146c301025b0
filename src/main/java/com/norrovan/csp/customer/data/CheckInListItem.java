/*
 * Flat view of a check-in for list display. It has a helper that maps tag constants to display
 * labels and parses its attachment JSON on demand.
 */
package com.norrovan.csp.customer.data;

import com.norrovan.core.utils.JSONExtension;

import java.util.ArrayList;
import java.util.List;

public class CheckInListItem {

    public long id;
    public long owner;
    public long customerId;
    public String customerName;
    public int status;
    public long checkinTime;
    public String checkinTag;
    public long createdDate;
    public String remark;

    public long localId;

    public String coordinateNote;

    public String attachmentData;

    public String syncErrorMsg;

    /**
     * Case-insensitive match against the four CheckIn tag constants; null or any other value gives
     * the empty string.
     */
    public static String getTagLabel(String tag) {
        if (CheckIn.TAG_ONDUTY.equalsIgnoreCase(tag)) {
            return "上班打卡";
        } else if (CheckIn.TAG_VISIT.equalsIgnoreCase(tag)) {
            return "拜访客户";
        } else if (CheckIn.TAG_EGRESS.equalsIgnoreCase(tag)) {
            return "外出办公";
        } else if (CheckIn.TAG_OFFDUTY.equalsIgnoreCase(tag)) {
            return "下班打卡";
        }
        return "";
    }


    /**
     * Reparses attachmentData into a new list on every call; a null string gives an empty list.
     */
    public ArrayList<AttachmentV3> loadAttachments() {
        this.attachments = new ArrayList<AttachmentV3>();
        if (attachmentData != null) {
            List<AttachmentV3> _attas = JSONExtension.parseArray(this.attachmentData, AttachmentV3.class);

            if (_attas != null) {
                this.attachments.addAll(_attas);
            }
        }

        return this.attachments;
    }

    private ArrayList<AttachmentV3> attachments;

    /**
     * Returns null until loadAttachments has run.
     */
    public ArrayList<AttachmentV3> getAttachments() {
        return attachments;
    }
}
