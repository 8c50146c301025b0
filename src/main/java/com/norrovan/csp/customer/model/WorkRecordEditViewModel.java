package com.norrovan.csp.customer.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.EntityMetadata;
import com.norrovan.app.services.metadata.FieldMetadata;
import com.norrovan.app.services.metadata.LayoutField;
import com.norrovan.app.services.metadata.LayoutMetadata;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentExtend;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.utils.CompressPicture;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.ui.other.SelectCustomerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WorkRecordEditViewModel {
    private WorkRecordV3 workRecord;
    /**
     * True only after loadWorkRecord finds a record for a non-zero id. It makes save update rather
     * than create, blocks status copying in refreshStatus and keeps createdDate unchanged in
     * applyContent.
     */
    private boolean existing;
    private ArrayList<AttachmentV3> attachments;
    private Context context;
    private RecordSaveViewModel saveViewModel;
    private long customerId;
    private String content;
    //新增工作记录，是否已经部署好
    private boolean statusDep = false;
    //状态是否必填
    private boolean isStatusNoBlank = true;
    /**
     * These five flags start false, and loadMetadata only ever sets them true, for fields named in
     * the cached disable list for "WorkRecord".
     */
    private boolean isWorkRecordTypeDisabled;
    private boolean isVisitEndDisabled;
    private boolean isDealPriceDisabled;
    private boolean isOfferPriceDisabled;
    private boolean isReceivePriceDisabled;
    private String workRecordTypeLabel;
    private CustomerV3 customer;
    private Todo todo;
    private Todo originalTodo;

    private DataChange listener;

    public WorkRecordEditViewModel(Context context) {
        this.context = context;
        attachments = new ArrayList<AttachmentV3>();
        saveViewModel = new RecordSaveViewModel(context);
        saveViewModel.addObserver(context);
        loadMetadata();
    }

    public boolean isStatusDep() {
        return statusDep;
    }

    public WorkRecordV3 getWorkRecord() {
        return workRecord;
    }

    public String getWorkRecordTypeLabel() {
        // Falls back to a fixed label when the metadata had no "workRecordType" field or its label
        // was empty.
        return TextUtils.isEmpty(workRecordTypeLabel) ? "工作类型" : workRecordTypeLabel;
    }

    public boolean isReceivePriceDisabled() {
        return isReceivePriceDisabled;
    }

    public boolean isVisitEndDisabled() {
        return isVisitEndDisabled;
    }

    public boolean isWorkRecordTypeDisabled() {
        return isWorkRecordTypeDisabled;
    }

    public boolean isDealPriceDisabled() {
        return isDealPriceDisabled;
    }

    public boolean isOfferPriceDisabled() {
        return isOfferPriceDisabled;
    }

    public void setWorkRecord(WorkRecordV3 workRecord) {
        this.workRecord = workRecord;
    }

    public void setListener(DataChange listener) {
        this.listener = listener;
    }


    public CustomerV3 getCustomer() {
        return customer;
    }

    public Todo getTodo() {
        return todo;
    }

    public void setTodo(Todo todo) {
        this.todo = todo;
        if (listener != null) {
            listener.onTodoChange(todo);
        }
    }

    public boolean isExisting() {
        return existing;
    }

    public List<AttachmentV3> getAttachments() {
        return attachments;
    }

    public void initFromBundle(Bundle data) throws Exception {
        if (data == null) {
            workRecord = WorkRecordV3.createNewWorkRecord();
        } else {
            loadWorkRecord(data.getLong("WorkRecordId"));
            long customerId = data.getLong("customer");
            loadTodo(data);
            if (customerId != 0) {
                selectCustomer(customerId);
            } else {
                selectCustomer(this.customerId);
            }

        }

    }

    private void loadWorkRecord(long id) throws Exception {
        // Zero means a new record. A non-zero id that cannot be found throws, and initFromBundle
        // passes the exception on to its caller.
        if (id != 0) {
            workRecord = Utils.getDataManager().getWorkRecordById(id);
            if (workRecord == null) {
                throw new Exception(context.getString(R.string.record_not_exist));
            }
            existing = true;
            customerId = workRecord.customer;
            content = workRecord.content;
        } else {
            workRecord = WorkRecordV3.createNewWorkRecord();
        }
    }

    public String getContent() {
        return content;
    }

    private void loadCustomer(long customerId) throws Exception {
        // Id 0 leaves the current customer as it is instead of clearing it. An unknown id throws.
        if (customerId != 0) {
            customer = Utils.getDataManager().getCustomerById(customerId);
            if (customer == null) {
                throw new Exception(context.getString(R.string.customer_not_exist));
            }
        }
    }

    private void loadTodo(Bundle data) throws Exception {
        String strFrom = data.getString("from");
        if (strFrom != null && strFrom.equals("todo")) {
            Todo todo = (Todo) data.getSerializable("todo");
            if (todo != null) {
                customer = todo.customerV3;
                String workContent = todo.workContent;
                long planTime = todo.planTime;
                // Both branches quote the text and append a comma, and a positive planTime adds a
                // month-day prefix first. Example: workContent "call" with a planTime on 5 March
                // gives content "\"3月5日 call\",".
                if (planTime > 0) {
                    SimpleDateFormat format = new SimpleDateFormat("M月d日", Locale.getDefault());
                    workContent = format.format(new Date(planTime)) + " " + workContent;
                    content = "\"" + workContent + "\",";
                } else {
                    content = "\"" + workContent + "\",";
                }
                if (customer != null) {
                    customerId = customer.id;
                }
            }
        } else {
            originalTodo = Utils.getDataManager().getTodoByWorkRecord(workRecord.id, workRecord.localId, null);
        }
        this.todo = originalTodo;
        if (this.todo != null && listener != null) {
            listener.onTodoChange(this.todo);
        }
    }

    public void selectCustomer(long customer) {

        try {
            // -9999 marks a cleared customer selection
            if (customer != SelectCustomerActivity.NO_ID) {
                loadCustomer(customer);
            } else {
                this.customer = null;
            }
        } catch (Exception e) {
            // A failed lookup is only printed. The previous customer stays and the rest of the
            // method still runs.
            e.printStackTrace();
        }
        // The record's customer id follows the selection and is 0 when there is none. The
        // customerId field is left unchanged.
        if (this.customer != null) {
            this.workRecord.customer = this.customer.id;
        } else {
            this.workRecord.customer = 0;
        }
        if (listener != null) {
            listener.onCustomerChange(this.customer);
        }
        refreshStatus();
    }

    private void refreshStatus() {
        // Only new records take a status. The customer's own status comes first. If the customer's
        // lastRecord is a saved id and that record exists, its status replaces it. Example:
        // customer status "A" and last-record status "B" give "B".
        if (customer != null && !TextUtils.isEmpty(customer.status) && !existing) {
            this.workRecord.status = customer.status;
        }
        if (this.customer != null && !BaseSaveModel.isNewId(this.customer.lastRecord) && !existing) {
            WorkRecordV3 lastWR = Utils.getDataManager().getWorkRecordById(this.customer.lastRecord);
            if (lastWR != null) {
                workRecord.status = lastWR.status;
            }
        }
        // statusDep only ever becomes true, here, once the status is non-empty and not "NULL" in
        // any case. Clearing the customer does not reset it.
        if (!TextUtils.isEmpty(workRecord.status) && !"NULL".equalsIgnoreCase(workRecord.status)) {
            statusDep = true;
        }
        if (listener != null) {
            listener.onStatusChange(workRecord.status);
        }
    }


    

    /**
     * 删除音频附件
     */
    public void removeAudioAttachments() {
        if (this.getAttachments() != null) {
            // Walks from the end so that removing an entry does not shift the indexes still to be
            // visited.
            for (int i = this.getAttachments().size() - 1; i >= 0; i--) {
                AttachmentV3 attachment = this.getAttachments().get(i);
                if (attachment != null && "audio".equals(attachment.category)) {
                    this.getAttachments().remove(i);
                }
            }
        }

    }

    /**
     * 统计图片的数量
     */
    public int countImageAttachments() {
        int icount = 0;
        if (this.getAttachments().size() != 0) {
            for (int n = 0; n <= this.getAttachments().size() - 1; n++) {
                // Matches "image" ignoring case, while getImageAttachments matches it exactly.
                if ("image".equalsIgnoreCase(this.getAttachments().get(n).category)) {
                    icount++;
                }
            }
        }
        return icount;
    }

    private void removeAttachment(AttachmentV3 attachment) {
        // Matches by id and removes only the first match. An attachment not in the list is
        // ignored.
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).id == attachment.id) {
                attachments.remove(i);
                return;
            }
        }
    }

    public void removeAttachments(ArrayList<AttachmentV3> checkedAttachments) {
        if (checkedAttachments != null) {
            for (AttachmentV3 attachment : checkedAttachments) {
                removeAttachment(attachment);
            }
        }
        // The listener is notified even when the list is null or nothing matched.
        if (listener != null) {
            listener.onPictureChange();
        }
    }

    /**
     * 增加音频附件
     *
     * @param audioFileName 音频文件路径
     * @param recordLength  播放时长
     */
    public void addAudioAttachment(String audioFileName, long recordLength) {
        AttachmentV3 attachment = AttachmentV3.createNewAttachment("audio");
        attachment.relateToType = DataHelper.recordTypeName;
        attachment.relateToID = workRecord.id;
        attachment.localPath = audioFileName;//文件路径
        attachment.fileName = Utils.getFileName(audioFileName);//文件名
        AttachmentExtend extend = new AttachmentExtend();
        extend.playtime = recordLength;//播放时间
        String extendData = Utils.toJson(extend);
        attachment.extend = extendData;
        // All audio-category entries are removed before the new one is added. Unlike
        // addImageAttachment, no listener call is made.
        removeAudioAttachments();
        this.getAttachments().add(attachment);
    }

    /**
     * 获取音频附件
     */
    public AttachmentV3 getAudioAttachment() {
        // Returns the first audio entry in list order, or null when there is none.
        int size = this.getAttachments().size();
        AttachmentV3 audioAttachment = null;
        for (int i = 0; i < size; i++) {
            audioAttachment = this.getAttachments().get(i);
            if (audioAttachment != null && "audio".equals(audioAttachment.category)) {
                return audioAttachment;
            }
        }
        return null;
    }

    public void clearTodo() {
        todo = null;
    }

    public void addImageAttachment(String fileName) {
        //压缩文件
        CompressPicture.compressAndRotate(context, fileName);
        AttachmentV3 attachment = AttachmentV3.createNewAttachment("image");
        attachment.localPath = fileName;
        attachment.relateToType = DataHelper.recordTypeName;
        attachment.relateToID = workRecord.id;
        getAttachments().add(attachment);
        if (listener != null) {
            listener.onPictureChange();
        }
    }

    public void save(String content) {
        applyContent(content);
        if (isExisting()) {
            saveTodo();
            // Passes the customerId field, while createRecord gets -1.
            saveViewModel.updateRecord(workRecord, customerId);
        } else {
            saveTodo();
            saveViewModel.createRecord(workRecord, -1);
        }
    }

    private void saveTodo() {
        if (todo != null) {
            todo.workRecord = workRecord.id;
        }
        TodoSaveViewModel saveViewModel = new TodoSaveViewModel(context);
        saveViewModel.resolveTodoConflict(originalTodo, todo);
    }

    public void applyContent(String content) {
        workRecord.content = content;
        // The record's attachments are replaced by the current list on each call, so removals
        // carry over.
        workRecord.clearAttachments();
        workRecord.addAttachment(getAttachments());
        // Each call on a new record resets createdDate to the current time.
        if (!isExisting()) {
            workRecord.createdDate = System.currentTimeMillis();
        }
    }

    /**
     * 获取图片的附件
     */
    public ArrayList<AttachmentV3> getImageAttachments() {
        ArrayList<AttachmentV3> attachments = new ArrayList<AttachmentV3>();
        if (getAttachments() != null && getAttachments().size() != 0) {
            for (AttachmentV3 attachment : getAttachments()) {
                if ("image".equals(attachment.category)) {
                    attachments.add(attachment);
                }
            }
        }
        return attachments;
    }

    /**
     * 状态是否必填
     */
    public boolean isStatusNoBlank() {
        // Holds the inverse of the customerView layout's isNoBlank for "status". It stays true
        // when the layout or the service is missing.
        return isStatusNoBlank;
    }

    /**
     * Same flag as isStatusNoBlank: false means the layout makes the status required.
     */
    public boolean isStatusRequired() {
        return isStatusNoBlank;
    }

    public boolean isStatusSet() {
        String status = workRecord == null ? null : workRecord.status;
        // Treats the text "null", in any case, like an empty status.
        return !TextUtils.isEmpty(status) && !"null".equalsIgnoreCase(status);
    }

    /**
     * 加载所有需要的部署
     */
    public void loadMetadata() {
        MetaDataService metadataService = Application.getService(MetaDataService.class);
        // Without the service, every flag keeps its default and the label stays null.
        if (metadataService != null) {
            List<String> disable = metadataService.getCachedDisableFields("WorkRecord");
            if (disable != null) {
                for (String field : disable) {
                    if (field.equalsIgnoreCase("workRecordType")) {
                        isWorkRecordTypeDisabled = true;
                    }
                    if (field.equalsIgnoreCase("visitEnd")) {
                        isVisitEndDisabled = true;
                    }
                    if (field.equalsIgnoreCase("dealPrice")) {
                        isDealPriceDisabled = true;
                    }
                    if (field.equalsIgnoreCase("offerPrice")) {
                        isOfferPriceDisabled = true;
                    }
                    if (field.equalsIgnoreCase("receivePrice")) {
                        isReceivePriceDisabled = true;
                    }
                }
            }
            EntityMetadata workRecordMetadata = metadataService.getCachedMetaData("WorkRecord");
            if (workRecordMetadata != null) {
                FieldMetadata workRecordField = workRecordMetadata.fields.get("workRecordType");
                if (workRecordField != null) {
                    workRecordTypeLabel = workRecordField.label;
                }

            }

            LayoutMetadata customerViewLayoutMetadata = metadataService.getCachedLayoutMetaData
                    ("customerView");
            if (customerViewLayoutMetadata != null && customerViewLayoutMetadata.layouts != null) {

                for (LayoutField layoutField : customerViewLayoutMetadata.layouts) {
                    if (layoutField.name.equalsIgnoreCase("status")) {
                        isStatusNoBlank = !layoutField.isNoBlank();
                        // The return only ends the loop, because this is the last step. Calling
                        // loadMetadata again never resets flags that are already set.
                        return;
                    }
                }
            }
        }
    }

    public interface DataChange {
        void onCustomerChange(CustomerV3 customer);

        void onStatusChange(String status);

        void onPictureChange();

        void onTodoChange(Todo todo);
    }
}
