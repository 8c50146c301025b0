/*
 * Flat, unpersisted list-row model that gathers a work record's content, prices, location and
 * attachments with to-do text, sync state and access flags. Screens fill it and read it directly.
 * attachments and attachmentData both exist, so whoever builds a row picks which one to fill.
 * isSelected tracks selection in the list.
 */
package com.norrovan.csp.customer.data;

import java.util.List;

public class RecordListItem
{
	public long id;
	public String content;
    public String address;
    public String status;
	public long remindTime;
	public long createdDate;
	public long lastModifiedDate;
	public String customerName;
    public List<AttachmentV3> attachments;
    public String attachmentData;
    public List<Comment> comments;
    public int commentCount;
    public long owner;
    public int privilege;

    public String workRecordType;
	public double dealPrice;
	public double offerPrice;
	public double receivePrice;
	public long visitEnd;
    public double longitude;
    public double latitude;

	public long localId;
	public long customerId;
	public long contactTime;
	public long recordTime;
	public long ownerId;
	public int syncErrorCode;
	public int syncStatus;
	public String todoWorkContent;
	public String todoTitle;
	public long planTime;
	public long todoTime;
	public boolean canAccess;
	public boolean canModify;
	public boolean editable;
	public boolean deletable;
	public boolean customerExists;
	public boolean hasCustomerPrivilege;

	public boolean isOfflineItem;
	public boolean isDeletedItem;
	//是否被选中
	public boolean isSelected;
}
