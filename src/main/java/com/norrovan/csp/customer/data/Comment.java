/*
 * Comment on another record, identified by relateToType and relateToID; ORMLite stores it in the
 * Comment table and it is read from JSON. Both factory methods go through createComment, which
 * stamps the time, sets the current user as owner, marks the comment unsynced and gives it a
 * negative id. Attachments are kept as a JSON string in attachmentData alongside a lazily parsed
 * list. Each add rewrites the string from the whole list.
 */
package com.norrovan.csp.customer.data;

import com.norrovan.app.Application;
import com.norrovan.core.utils.JSONExtension;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "Comment")
public class Comment {

    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public long localId;
    @DatabaseField
    public long relateToID;
    @DatabaseField
    public String relateToType;
    @DatabaseField
    public String content;
    @DatabaseField
    public long commentTime;
    @DatabaseField
    public long owner;

    @DatabaseField
    public String attachmentData;

    @DatabaseField(defaultValue = "0")
    public long replyId;

    @DatabaseField
    public int syncSaveRetryCount;


    @DatabaseField(defaultValue = "0")
    public int syncState;

    @DatabaseField(defaultValue = "0")
    public int syncErrorCode;

    @DatabaseField
    public String syncErrorMsg;

    /**
     * Not a database field.
     */
    public User user;

    private ArrayList<AttachmentV3> attachments;

    private static Comment createComment(String relateToType, long relateToID) {
        Comment comment = new Comment();
        comment.commentTime = System.currentTimeMillis();
        // The negated time marks the id as local, e.g. time 1700000000000 gives id -1700000000000;
        // localId keeps the same value.
        comment.id = -comment.commentTime;
        comment.localId = comment.id;
        comment.relateToID = relateToID;
        comment.relateToType = relateToType;
        // Throws NumberFormatException if the stored user id is not numeric.
        comment.owner = Long.parseLong(Application.getAccountPreferences().getUserId());
        comment.syncState = 1;
        // Starts with an empty cached list, so getAttachments will not parse attachmentData for a
        // new comment.
        comment.attachments = new ArrayList<AttachmentV3>();
        return comment;
    }

    public static Comment createTextComment(String content, String relateToType, long relateToID) {
        Comment comment = createComment(relateToType, relateToID);
        comment.content = content;
        return comment;
    }

    public static Comment createAttachmentComment(AttachmentV3 attachment, String relateToType, long relateToID) {
        Comment comment = createComment(relateToType, relateToID);
        comment.addAttachment(attachment);
        return comment;
    }

    /**
     * Parses attachmentData only when the cache is null, then keeps returning the same list.
     */
    private ArrayList<AttachmentV3> getAttachments() {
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

    public void addAttachment(AttachmentV3 attachment) {
        getAttachments().add(attachment);
        // The field is non-null here because getAttachments above has just filled it.
        this.attachmentData = JSONExtension.toJSONString(attachments);
    }

    public void addAttachments(List<AttachmentV3> attachments) {
        if (attachments != null) {
            ArrayList<AttachmentV3> _atts = getAttachments();
            _atts.addAll(attachments);
            this.attachmentData = JSONExtension.toJSONString(_atts);
        }
    }


    /**
     * Empties the cache and sets attachmentData to the empty string.
     */
    public void clearAttachments() {
        if (attachments != null) {
            attachments.clear();
        }
        attachmentData = "";
    }


    /**
     * Returns the first attachment whose category is exactly "audio", or null if there is none.
     */
    public AttachmentV3 getAudioAttachment() {
        List<AttachmentV3> atts = getAttachments();
        if (atts != null && atts.size() != 0) {
            for (AttachmentV3 att : atts) {
                if (att != null && "audio".equals(att.category)) {
                    return att;
                }
            }
        }
        return null;
    }
}
