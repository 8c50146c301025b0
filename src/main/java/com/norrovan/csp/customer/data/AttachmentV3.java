/*
 * File attachment record that ORMLite stores and that is read from JSON, ignoring unknown
 * properties. createNewAttachment gives each new local attachment a time-based id from a counter
 * shared by all instances, marks it local and sets its category. uploadStatus tracks upload
 * progress, starting at NONE.
 */
package com.norrovan.csp.customer.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttachmentV3 implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public String fileName;
    @DatabaseField
    public boolean isImg;
    @DatabaseField
    public String fileType;
    @DatabaseField
    public String imgSize;

    @DatabaseField
    public long size;


    @DatabaseField
    public String extend;

    @DatabaseField
    public long lastModifiedDate;
    @DatabaseField
    public String grealUri;
    @DatabaseField
    public String thumbUri;

    @DatabaseField
    public String fileDir;
    @DatabaseField
    public String category;

    @DatabaseField
    public long relateToID;
    @DatabaseField
    public String relateToType;

    @DatabaseField
    public boolean is_local;
    @DatabaseField
    public String localPath;
    @DatabaseField
    public UploadStatus uploadStatus = UploadStatus.NONE;

    /**
     * Not persisted; createNewAttachment sets it equal to id.
     */
    public long localId;

    /**
     * Shared across all instances; holds the last id handed out.
     */
    private static final AtomicLong LAST_ID = new AtomicLong();

    private static long nextId() {
        long now = System.currentTimeMillis();
        while (true) {
            long last = LAST_ID.get();
            // Example: last 1000 and now 1000 gives 1001, while now 1005 gives 1005.
            long next = Math.max(now, last + 1);
            // If another thread changed the counter first, the loop rereads it, so concurrent
            // callers never receive the same id.
            if (LAST_ID.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    /**
     * The id is based on the current time in milliseconds, moved forward when needed so that
     * attachments made in the same millisecond still get distinct ids.
     */
    public static AttachmentV3 createNewAttachment(String category) {
        AttachmentV3 attachment = new AttachmentV3();
        attachment.id = nextId();
        attachment.localId = attachment.id;
        attachment.is_local = true;
        attachment.category = category;
        return attachment;
    }

    public enum UploadStatus {
        NONE, UPLOADING, UPLOAD_DONE, UPLOAD_ERROR
    }
}
