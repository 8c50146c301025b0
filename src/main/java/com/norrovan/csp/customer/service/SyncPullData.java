/*
 * Pulls the server's changed data as CSV text and writes it into the local SQLite tables in one
 * transaction, or loads demo data the same way from a JSON object holding CSV strings. pullData
 * first pulls metadata, then sends the CSV request; handleCsvResponse moves a successful response
 * to Utils.executor, where saveCsvData parses each table into row lists headed by a column row and
 * passes them through collectDeletions, the per-table save methods, the optional hierarchy update
 * and a final block of SQL deletes. The fields for pending deletions, grouped attachments and
 * reminders are rebuilt at the start of each save and read by its later steps, so those steps
 * depend on the order saveCsvData calls them in. A static flag lets one sync run at a time;
 * finishSync clears it and tells the listener on the main thread.
 */
package com.norrovan.csp.customer.service;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.services.LoginService;
import com.norrovan.app.services.metadata.AppMetadata;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.utils.JSONExtension;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.AppMigration;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.OriginContactV3;
import com.norrovan.csp.customer.data.OriginCustomerV3;
import com.norrovan.csp.customer.data.OriginWorkRecordV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.data.UserDefinedFieldMapping;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.SyncDemoDataRequest;
import com.norrovan.csp.customer.request.SyncPullCSVRequest;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.utils.geohash.GeoHash;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;

import de.greenrobot.event.EventBus;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.sfm.csv.CsvParser;
import org.sfm.utils.ListHandler;

/**
 * 同步Csv包含全部的表
 */
public class SyncPullData {

    /**
     * Callback for the end of a sync. notifyListener posts it to the main looper, so
     * implementations run on the UI thread whichever thread the sync ended on.
     */
    public interface SyncPullDataListener {

        /**
         * Called after success, failure and cancellation alike and carries no result;
         * getErrorMessage and getSyncedTypes hold the outcome.
         */
        public void onSyncFinished();
    }

    /**
     * May be null, in which case notifyListener posts nothing.
     */
    private SyncPullDataListener listener;

    /**
     * One shared instance, posted on the default EventBus only after saveCsvData has committed and
     * stored the new sync version; the demo path never posts it.
     */
    private static final SyncPullDataSuccedEvent syncSucceedEvent = new SyncPullDataSuccedEvent();
    /**
     * Marker type with no fields; subscribers learn only that a CSV sync succeeded.
     */
    public static class SyncPullDataSuccedEvent {

    }

    /**
     * Static, so it is shared by every instance: while one pull or demo load runs, pullData
     * returns at once and pullDemoData only notifies. finishSync is the only place in this class
     * that sets it back to false.
     */
    private static AtomicBoolean syncing = new AtomicBoolean(false);
    private Context context;
    private LoginService loginService;
    /**
     * Reset to an empty string at the start of each pullData; set to the localized no-network text
     * on request failures, or to an exception's message, which can be null, when saving fails.
     */
    private String errorMessage;

    /**
     * Writable database taken from the helper by saveCsvData or saveDemoData; every save and
     * delete helper below uses it, so none of them can run before one of those two has set it.
     */
    private SQLiteDatabase database;
    /**
     * Attachments keyed first by relateToType and then by relateToID. saveAttachments fills it and
     * the work record, comment and checkin saves read it to build their attachmentData JSON.
     */
    private Map<String, Map<String, List<AttachmentV3>>> attachmentsByType;
    private ArrayList<LocalNotifycationItem> notifyItems;
    /**
     * Customer ids the server marked deleted; only the keys are read. saveCustomers removes any id
     * that the same response sends again, so the delete block in saveCsvData skips it.
     */
    private Map<String, Long> deletedCustomerIds;
    /**
     * Ids sent as deleted work records, plus the work records found under deleted customers, which
     * saveCsvData adds before running the work record deletes.
     */
    private ArrayList<String> workRecordIdsToDelete;
    private ArrayList<String> contactIdsToDelete;
    private ArrayList<String> todoIdsToDelete;
    private ArrayList<String> checkinIdsToDelete;
    /**
     * Ids from the noDeleteIds column of customer deletion rows. When saveCsvData collects the
     * work records of deleted customers, records with these ids are left out.
     */
    private ArrayList<String> noDeleteCustomerIds;

    /**
     * Numbers for the kinds of data the last sync touched, added wherever rows are written or
     * deleted: for example 3 in saveCustomers and in the customer delete block, and 6 in
     * saveUsers.
     */
    private Set<Integer> syncedTypes;

    private final int batchSize = 10;

    /**
     * LoginService is looked up once here; syncedTypes starts empty and the same set is reused for
     * every later pull.
     */
    public SyncPullData(Context context) {
        this.loginService = Application.getService(LoginService.class);
        this.syncedTypes = new HashSet<>();
        this.context = context;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Returns the live field rather than a copy, so a caller that keeps it sees pullData clear and
     * refill it on the next pull.
     */
    public Set<Integer> getSyncedTypes() {
        return this.syncedTypes;
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setListener(SyncPullDataListener listener) {
        this.listener = listener;
    }

    /**
     * 数据同步：新版csv接口
     */
    public void pullData() {
        // Returns silently while a sync is running, without calling the listener, unlike
        // pullDemoData, which notifies in the same case.
        if (syncing.get()) {
            return;
        }
        // Cleared before the checks so the error message and synced types a caller reads
        // afterwards belong to this pull alone.
        this.errorMessage = "";
        this.syncedTypes.clear();
        // Without network or a logged-in user the pull fails at once, but finishSync still runs so
        // the listener hears about it.
        if (!Utils.isNetworkAvailable(context) || !this.loginService.isLoggedIn()) {
            this.errorMessage = context.getResources().getString(R.string.no_net_error);
            finishSync();
            return;
        }
        // Set only after both checks pass, so the early failure above goes through finishSync
        // without ever raising the flag.
        syncing.set(true);
        final long startTime = System.currentTimeMillis();
        MetaDataService service = Application.getService(MetaDataService.class);
        if (service != null) {
            // The CSV request is built and sent only from onSuccess, after
            // AppMigration.syncUserDefinedMappings; when the metadata pull fails no data request
            // is made at all.
            service.pullMetaData(new MetaDataService.Listener() {
                @Override
                public void onSuccess(AppMetadata appMetadata, boolean isRefreshMetaData) {
                    AppMigration.syncUserDefinedMappings();

                    final long requestTime = System.currentTimeMillis();
                    Log.e("SyncPullData", "*************** 获取元数据耗时（优化后）:" + (requestTime - startTime) + "ms");

                    // The stored hierarchy goes out with the request; a null list becomes an empty
                    // one so the request field is never null.
                    List<UserLevel> listUserLevels = Utils.getDatabaseHelper().listUserLevels();
                    if (listUserLevels == null) {
                        listUserLevels = new ArrayList<>();
                    }
                    String requestUrl = Application.getAccountPreferences().getServerUrl()
                            + "/norrovan/customer/business/v2/rest/sync/loadcsv";
                    final SyncPullCSVRequest request = new SyncPullCSVRequest(requestUrl);
                    // The stored sync version goes out with the request; saveCsvData replaces it
                    // with the response's version only after a committed save.
                    request.getReq().syncVersion = Application.getAccountPreferences().getSyncVersion();
                    request.getReq().hierarchyUsers = listUserLevels;
                    request.setTimeout(180);

                    // The update callback hands the finished request to handleCsvResponse, which
                    // chooses between saving, failure and cancellation.
                    request.setWhenUpdate(new MessageListener() {
                        @Override
                        public void process(final Message msg) {
                            Log.e("SyncPullData", "*************** 同步数据接口耗时:"
                                    + (System.currentTimeMillis() - requestTime) + "ms");
                            handleCsvResponse((SyncPullCSVRequest) msg);
                        }
                    });
                    request.send();
                }

                @Override
                public void onFailed(int errorCode, String str) {
                    // A metadata failure is reported through NetError like a request failure and
                    // ends the sync with the no-network message.
                    NetError.report("" + errorCode);
                    Log.d("SyncPullData", "获取元数据失败");
                    errorMessage = context.getResources().getString(R.string.no_net_error);
                    finishSync();
                }
            });
        }
    }

    /**
     * The listener is posted to the main looper because saves finish on Utils.executor; without
     * the post onSyncFinished would run on a background thread.
     */
    private void notifyListener() {
        if (this.listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSyncFinished();
                }
            });
        }
    }

    /**
     * 获取体验案例
     */
    public void pullDemoData() {
        // While a sync runs, the listener is still called right away, and the shared flag stays
        // set for the running sync.
        if (syncing.get()) {
            notifyListener();
            return;
        }
        // Without network or login this returns with no listener call and no error message, so a
        // caller waiting for onSyncFinished gets nothing.
        if (!Utils.isNetworkAvailable(context) || !this.loginService.isLoggedIn()) {
            return;
        }
        syncing.set(true);
        String requestUrl = AppURLMapper.getIBaseUrl() + "/mobile/getDemoData";
        final SyncDemoDataRequest request = new SyncDemoDataRequest(requestUrl);
        request.setTimeout(3);
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(final Message msg) {
            }
        });

        // Handles the demo result: success moves saving to the executor, while failure and
        // cancellation only log and end the sync.
        request.setWhenUpdate(new MessageListener() {
            @Override
            public void process(final Message msg) {
                if (msg.isSucceed()) {
                    // Saving runs on Utils.executor, the same as the CSV path, so the database
                    // work stays off the callback thread.
                    Utils.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            saveDemoData(request);
                        }
                    });
                } else if (msg.isFailed()) {
                    Log.d("SyncPullData", "get demo data failed:" + msg.getErrorCode());
                    finishSync();
                } else if (msg.isCancelled()) {
                    Log.d("SyncPullData", "get demo data canced:" + msg.getErrorCode());
                    finishSync();
                }
            }
        });
        request.send();
    }

    /**
     * The flag is cleared before the post, so by the time onSyncFinished runs on the main thread a
     * new pullData or pullDemoData call is accepted.
     */
    private void finishSync() {
        syncing.set(false);
        notifyListener();
    }

    /**
     * 同步数据响应处理
     */
    private void handleCsvResponse(final SyncPullCSVRequest request) {
        // A successful response is saved on Utils.executor; saveCsvData ends in finishSync both on
        // success and in its catch block.
        if (request.isSucceed()) {
            Utils.executor.execute(new Runnable() {
                @Override
                public void run() {
                    saveCsvData(request);
                }
            });
        } else if (request.isFailed()) {
            Log.d("SyncPullData", "同步数据失败" + request.getErrorCode());
            this.errorMessage = context.getResources().getString(R.string.no_net_error);
            NetError.report("" + request.getErrorCode());
            finishSync();
        } else if (request.isCancelled()) {
            finishSync();
        }
    }

    /**
     * A missing CSV field becomes an empty reader, which parses to an empty list and makes the
     * matching save method return at once.
     */
    private StringReader toReader(String value) {
        return new StringReader(value == null ? "" : value);
    }

    /**
     * Parses all nine CSV fields, then writes them in one transaction in a fixed order: deletion
     * rows are collected, attachments are grouped ahead of the records that embed them, each table
     * is saved, the hierarchy is applied if it changed, and the collected deletes run last. Only
     * after the transaction are reminders scheduled, the sync version stored and the success event
     * posted; any exception reaches the outer catch, which ends the sync with the exception's
     * message instead.
     */
    private void saveCsvData(SyncPullCSVRequest request) {
        try {
            long time = System.currentTimeMillis();
            // Each list holds the header row first and data rows after it; every save method finds
            // its column positions in that header row.
            List<String[]> userRows = CsvParser.reader(toReader(request.getResp().User)).read(new ListHandler<String[]>()).getList();
            List<String[]> customerRows = CsvParser.reader(toReader(request.getResp().Customer)).read(new ListHandler<String[]>()).getList();
            List<String[]> contactRows = CsvParser.reader(toReader(request.getResp().Contact)).read(new ListHandler<String[]>()).getList();
            List<String[]> workRecordRows = CsvParser.reader(toReader(request.getResp().WorkRecord)).read(new ListHandler<String[]>()).getList();
            List<String[]> attachmentRows = CsvParser.reader(toReader(request.getResp().Attachment)).read(new ListHandler<String[]>()).getList();
            List<String[]> commentRows = CsvParser.reader(toReader(request.getResp().Comment)).read(new ListHandler<String[]>()).getList();
            List<String[]> todoRows = CsvParser.reader(toReader(request.getResp().TodoWork)).read(new ListHandler<String[]>()).getList();
            List<String[]> checkinRows = CsvParser.reader(toReader(request.getResp().Checkin)).read(new ListHandler<String[]>()).getList();
            List<String[]> deletedEntityRows = CsvParser.reader(toReader(request.getResp().deleteEntity)).read(new ListHandler<String[]>()).getList();
            // Any non-empty user CSV parses to at least its header row, so the cache is cleared
            // whenever the response carries user text.
            if (userRows.size() > 0) {
                UserCache.clear();
            }
            // The deletion fields are new for each save, so ids from an earlier sync cannot reach
            // this one's delete statements.
            this.deletedCustomerIds = new HashMap<>();
            this.contactIdsToDelete = new ArrayList<>(100);
            this.workRecordIdsToDelete = new ArrayList<>(100);
            this.todoIdsToDelete = new ArrayList<>();
            this.checkinIdsToDelete = new ArrayList<>();
            this.noDeleteCustomerIds = new ArrayList<>();

            long currTime = System.currentTimeMillis();
            Log.e("SyncPullData", "*************** 解析数据接口耗时（优化后）:" + (currTime - time) + "ms");
            database = Utils.getDatabaseHelper().getWritableDatabase();
            if (database.isOpen()) {
                // All writes from here to setTransactionSuccessful commit or roll back together.
                // An exception rolls the transaction back and is passed to the outer catch, so no
                // new syncVersion is stored and no success is reported.
                database.beginTransaction();
                try {
                    // Created inside the transaction as empty containers that saveAttachments and
                    // saveTodos fill during this save.
                    this.attachmentsByType = new HashMap<>();
                    this.notifyItems = new ArrayList<>();

                    // Must run before saveCustomers, which removes any customer present in this
                    // response from deletedCustomerIds; a customer that is both deleted and resent
                    // is then kept.
                    collectDeletions(deletedEntityRows);

                    // Runs before the work record, comment and checkin saves, which look up their
                    // attachments in attachmentsByType while writing rows.
                    saveAttachments(attachmentRows);
                    saveUsers(userRows, false);
                    saveCustomers(customerRows);
                    saveContacts(contactRows);
                    saveWorkRecords(workRecordRows);
                    saveComments(commentRows);
                    saveTodos(todoRows);
                    saveCheckins(checkinRows);

                    // A hierarchy change marks every kind of data that visibility can affect and
                    // then lets saveUserLevels rewrite levels, privileges and user visibility; it
                    // runs after saveUsers, so the user status values it reads are already
                    // updated.
                    if (request.getResp().hierarchyChange) {
                        this.syncedTypes.add(3);
                        this.syncedTypes.add(5);
                        this.syncedTypes.add(4);
                        this.syncedTypes.add(8);
                        this.syncedTypes.add(7);
                        saveUserLevels(request.getResp().hierarchyUsers);
                    }

                    String customerTable = DatabaseTableConfig.extractTableName(CustomerV3.class);
                    String originCustomerTable = DatabaseTableConfig.extractTableName(OriginCustomerV3.class);
                    String contactTable = DatabaseTableConfig.extractTableName(ContactV3.class);
                    String originContactTable = DatabaseTableConfig.extractTableName(OriginContactV3.class);
                    String workRecordTable = DatabaseTableConfig.extractTableName(WorkRecordV3.class);
                    String commentTable = DatabaseTableConfig.extractTableName(Comment.class);
                    String todoTable = DatabaseTableConfig.extractTableName(Todo.class);
                    String checkinTable = DatabaseTableConfig.extractTableName(CheckIn.class);

                    // Customer deletes come before the other delete blocks because they append the
                    // ids of those customers' work records to workRecordIdsToDelete, which a later
                    // block consumes.
                    if (this.deletedCustomerIds.size() > 0) {
                        this.syncedTypes.add(3);
                        // joinQuoted wraps and escapes every id, so for keys 11 and 12 the IN list
                        // reads '11','12'.
                        String customerIdsStr = joinQuoted(this.deletedCustomerIds.keySet());
                        // Customers and their contacts are removed from both the current and the
                        // origin tables.
                        database.execSQL(String.format("DELETE FROM %s WHERE id IN (%s)", customerTable, customerIdsStr));
                        database.execSQL(String.format("DELETE FROM %s WHERE id IN (%s)", originCustomerTable, customerIdsStr));
                        database.execSQL(String.format("DELETE FROM %s WHERE [customer] IN (%s) ", contactTable, customerIdsStr));
                        database.execSQL(String.format("DELETE FROM %s WHERE [customer] IN (%s) ", originContactTable, customerIdsStr));
                        database.execSQL(String.format("UPDATE %s set customer='-1' WHERE [customer] IN (%s) ", todoTable, customerIdsStr));

                        String ids = joinQuoted(this.noDeleteCustomerIds);
                        Cursor cursor = null;
                        try {
                            cursor = database.rawQuery(String.format(
                                    "SELECT id From %s WHERE [customer] IN (%s) and id not in (%s)", workRecordTable,
                                    customerIdsStr, ids), null);
                            while (cursor.moveToNext()) {
                                this.workRecordIdsToDelete.add(cursor.getString(0));
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // Contacts are removed by id from both the current and the origin contact
                    // table.
                    if (this.contactIdsToDelete.size() > 0) {
                        this.syncedTypes.add(5);
                        String contactIdStr = joinQuoted(this.contactIdsToDelete);
                        database.execSQL(String.format("DELETE FROM %s WHERE id IN (%s) ", contactTable, contactIdStr));
                        database.execSQL(String.format("DELETE FROM %s WHERE id IN (%s) ", originContactTable, contactIdStr));
                    }
                    if (this.workRecordIdsToDelete.size() > 0) {
                        this.syncedTypes.add(4);
                        this.syncedTypes.add(7);
                        String workRecordIds = joinQuoted(this.workRecordIdsToDelete);
                        database.execSQL(String.format("UPDATE %s set workRecord='-1' WHERE workRecord IN (%s) ", todoTable, workRecordIds));
                        database.execSQL(String.format("DELETE FROM %s WHERE relateToType='WorkRecord' AND relateToID IN (%s)", commentTable, workRecordIds));
                        database.execSQL(String.format("DELETE FROM %s WHERE id IN (%s)", workRecordTable, workRecordIds));
                    }
                    if (this.todoIdsToDelete.size() > 0) {
                        this.syncedTypes.add(7);
                        String todoIds = joinQuoted(this.todoIdsToDelete);
                        database.execSQL(String.format("DELETE FROM %s WHERE id IN (%s) ", todoTable, todoIds));
                    }
                    if(this.checkinIdsToDelete.size() > 0) {
                        this.syncedTypes.add(8);
                        String checkinIds = joinQuoted(this.checkinIdsToDelete);
                        database.execSQL(String.format("DELETE FROM %s WHERE id IN (%s) ", checkinTable, checkinIds));
                    }
                    // Reached only when no step threw; endTransaction then commits everything
                    // written since beginTransaction.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    database.endTransaction();
                }
            }

            for (LocalNotifycationItem notify : this.notifyItems) {
                DataHelper.cancelAlarm(notify.todoId);
                DataHelper.scheduleTodoReminder(notify.todoId, notify.remindTime, notify.content);
            }
            // The sync version advances only when no exception escaped to the outer catch.
            Application.getAccountPreferences().setSyncVersion(request.getResp().syncVersion);
            EventBus.getDefault().post(syncSucceedEvent);
            finishSync();
            long finishTime = System.currentTimeMillis();
            Log.e("SyncPullData", "*************** 保存数据耗时（优化后）:" + (finishTime - currTime) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
            finishSync();
        }
    }

    private void saveDemoData(SyncDemoDataRequest request) {
        try {
            JSONObject jsonObject = new JSONObject(request.getResp().data);
            String userDataStr = null;
            String customerDataStr = null;
            String contactDataStr = null;
            String workRecordDataStr = null;
            String attachmentDataStr = null;
            String commentDataStr = null;
            String todoDataStr = null;

            @SuppressWarnings("unchecked")
            Iterator<String> it = jsonObject.keys();
            // Unknown keys are ignored; a key that never appears leaves its string null, which
            // toReader turns into an empty list.
            while (it.hasNext()) {
                String key = (String) it.next();
                switch (key) {
                    case "User":
                        userDataStr = jsonObject.getString("User");
                        break;
                    case "Customer":
                        customerDataStr = jsonObject.getString("Customer");
                        break;
                    case "Contact":
                        contactDataStr = jsonObject.getString("Contact");
                        break;
                    case "WorkRecord":
                        workRecordDataStr = jsonObject.getString("WorkRecord");
                        break;
                    case "Attachment":
                        attachmentDataStr = jsonObject.getString("Attachment");
                        break;
                    case "Comment":
                        commentDataStr = jsonObject.getString("Comment");
                        break;
                    case "TodoWork":
                        todoDataStr = jsonObject.getString("TodoWork");
                        break;
                    default:
                        break;
                }
            }
            List<String[]> userRows = CsvParser.reader(toReader(userDataStr)).read(new ListHandler<String[]>()).getList();
            List<String[]> customerRows = CsvParser.reader(toReader(customerDataStr)).read(new ListHandler<String[]>()).getList();
            List<String[]> contactRows = CsvParser.reader(toReader(contactDataStr)).read(new ListHandler<String[]>()).getList();
            List<String[]> workRecordRows = CsvParser.reader(toReader(workRecordDataStr)).read(new ListHandler<String[]>()).getList();
            List<String[]> attachmentRows = CsvParser.reader(toReader(attachmentDataStr)).read(new ListHandler<String[]>()).getList();
            List<String[]> commentRows = CsvParser.reader(toReader(commentDataStr)).read(new ListHandler<String[]>()).getList();
            List<String[]> todoRows = CsvParser.reader(toReader(todoDataStr)).read(new ListHandler<String[]>()).getList();
            if (userRows.size() > 0) {
                UserCache.clear();
            }
            // Only deletedCustomerIds is reset, because saveCustomers removes ids from it; the
            // other deletion fields are not used on this path.
            this.deletedCustomerIds = new HashMap();
            this.database = Utils.getDatabaseHelper().getWritableDatabase();
            if (this.database.isOpen()) {
                this.database.beginTransaction();
                try {
                    this.attachmentsByType = new HashMap();
                    this.notifyItems = new ArrayList();
                    saveAttachments(attachmentRows);
                    // true makes saveUsers insert new users with visible set to 1.
                    saveUsers(userRows, true);
                    saveCustomers(customerRows);
                    saveContacts(contactRows);
                    saveWorkRecords(workRecordRows);
                    saveComments(commentRows);
                    saveTodos(todoRows);
                    this.database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.database.endTransaction();
                }
            }
            Iterator<LocalNotifycationItem> notifyIterator = this.notifyItems.iterator();
            while (notifyIterator.hasNext()) {
                LocalNotifycationItem notify = notifyIterator.next();
                DataHelper.cancelAlarm(notify.todoId);
                DataHelper.scheduleTodoReminder(notify.todoId, notify.remindTime, notify.content);
            }
            finishSync();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SyncPullData", "sync demo data error:" + e.getMessage());
            this.errorMessage = e.getMessage();
            finishSync();
        }
    }

    /**
     * Reads the deleteEntity CSV, whose header names entityId, entityType and noDeleteIds, and
     * sorts the ids by type into the deletion fields; types match without regard to case and
     * unknown types are skipped. Nothing is deleted here: saveCsvData runs the delete statements
     * after all saves.
     */
    private void collectDeletions(List<String[]> items) {
        if (items.size() == 0) {
            return;
        }
        String[] header = items.get(0);
        int indexEntityId = findColumnIndex(header, "entityId");
        int indexEntityType = findColumnIndex(header, "entityType");
        int indexNoDeleteIds = findColumnIndex(header, "noDeleteIds");
        // Index 0 is the header row, so data rows start at 1.
        for (int i = 1; i < items.size(); i++) {
            String[] line = (String[]) items.get(i);
            String entityType = line[indexEntityType];
            String entityId = line[indexEntityId];
            String noDeleteIds = line[indexNoDeleteIds];
            if (entityType.equalsIgnoreCase("Customer")) {
                // Stored as a map key, so a customer listed twice is deleted once; the Long value
                // is never read.
                this.deletedCustomerIds.put(entityId, Long.valueOf(0));
                if(!TextUtils.isEmpty(noDeleteIds)) {
                    // Utils.parseList turns the noDeleteIds text into a list of strings; a null
                    // result adds nothing.
                    List<String> deleteCIds = Utils.parseList(noDeleteIds, String.class);
                    if(deleteCIds != null) {
                        this.noDeleteCustomerIds.addAll(deleteCIds);
                    }
                }
            } else if (entityType.equalsIgnoreCase("Contact")) {
                this.contactIdsToDelete.add(entityId);
            } else if (entityType.equalsIgnoreCase("WorkRecord")) {
                this.workRecordIdsToDelete.add(entityId);
            } else if(entityType.equalsIgnoreCase("TodoWork")) {
                this.todoIdsToDelete.add(entityId);
            } else if(entityType.equalsIgnoreCase("Checkin")) {
                this.checkinIdsToDelete.add(entityId);
            }
        }
    }

    /**
     * Rewrites the privilege column of customers, contacts and work records, in both current and
     * origin tables, for data tied to the given users. idList is grantIds plus the current user;
     * sql7 selects customers owned by userIds and sql6 selects customers owned outside idList but
     * granted to someone in it. Rows under sql7 customers whose owner is outside idList get
     * privilege 1, and rows that also fall under sql6 get 4, which wins because its statement runs
     * later.
     */
    private void updateCustomerPrivilege(List<String> userIds, ArrayList<Long> grantIds) throws SQLException {
        String customerTable = DatabaseTableConfig.extractTableName(CustomerV3.class);
        String originCustomerTable = DatabaseTableConfig.extractTableName(OriginCustomerV3.class);
        String contactTable = DatabaseTableConfig.extractTableName(ContactV3.class);
        String originContactTable = DatabaseTableConfig.extractTableName(OriginContactV3.class);
        String workRecordTable = DatabaseTableConfig.extractTableName(WorkRecordV3.class);
        String originWorkRecordTable = DatabaseTableConfig.extractTableName(OriginWorkRecordV3.class);
        // An empty user list changes nothing and also never builds an empty IN list.
        if (userIds.size() > 0) {
            String currUserIdStr = Application.getAccountPreferences().getUserId();
            List<Long> idList = new ArrayList<>();
            idList.addAll(grantIds);
            idList.add(Long.valueOf(Utils.parseLong(currUserIdStr)));
            // np limits the privilege-1 updates to rows whose owner is outside idList, so the
            // current user's and grantees' own rows keep their value.
            String np = String.format(" and owner not in(%s)",joinValues(idList,","));
            String idsStr = joinValues(userIds, ",");
            StringBuilder builder = new StringBuilder();
            // Pattern example: grantIds '12,345' is padded to ' 12,345 '; id 345 matches through
            // ',345 ', while id 34 does not, since a digit 3 precedes it there. The first term has
            // no OR, later terms are joined with OR.
            for (Long id : idList) {
                if(builder.length() == 0) {
                    // Matches the id in grantIds only as a whole number, not as part of a
                    // longer id.
                    builder.append("(' ' || grantIds || ' ') GLOB '*[^0-9]").append(id).append("[^0-9]*' ");
                } else {
                    builder.append(" OR (' ' || grantIds || ' ') GLOB '*[^0-9]").append(id).append("[^0-9]*' ");
                }
            }
            // sql6 and sql7 are subquery texts, never run on their own; they are embedded in the
            // statements below.
            String sql6 = String.format("SELECT id FROM %s WHERE owner NOT IN (%s) AND (%s)", customerTable, joinValues(idList, ","), builder.toString());
            String sql7 = String.format("SELECT id FROM %s WHERE owner IN (%s)", customerTable, idsStr);
            // Contacts are matched through their customer column against the customers selected by
            // sql7.
            String sql8 = String.format("UPDATE %s SET privilege=%s WHERE [customer] IN (%s)" + np, contactTable, Integer.valueOf(1), sql7);
            this.database.execSQL(sql8);
            // Contacts of sql7 customers that are also in sql6 get 4; this runs after sql8, so it
            // replaces the 1 for those rows.
            String sql9 = String.format("UPDATE %s SET privilege=%s WHERE [customer] IN (%s) and customer IN (%s)",
                    contactTable, Integer.valueOf(4), sql7, sql6);
            this.database.execSQL(sql9);

            String sql81 = String.format("UPDATE %s SET privilege=%s WHERE  [customer] IN (%s)" + np, originContactTable, Integer.valueOf(1), sql7);
            this.database.execSQL(sql81);
            String sql91 = String.format("UPDATE %s SET privilege=%s WHERE [customer] IN (%s) and customer IN (%s)",
                    originContactTable, Integer.valueOf(4), sql7, sql6);
            this.database.execSQL(sql91);

            // Work records under sql7 customers whose owner is outside idList get 1 in both work
            // record tables.
            String sql10 = String.format("UPDATE %s SET privilege=%s WHERE customer IN(%s)" + np, workRecordTable, Integer.valueOf(1), sql7, idsStr);
            this.database.execSQL(sql10);
            String sql101 = String.format("UPDATE %s SET privilege=%s WHERE customer IN(%s)" + np, originWorkRecordTable, Integer.valueOf(1), sql7, idsStr);
            this.database.execSQL(sql101);

            // Customers are updated last: those owned by userIds get 1, then those in sql6 get 4,
            // which overrides the 1 where both apply.
            String sql11 = String.format("UPDATE %s SET privilege=%s WHERE owner IN (%s) ", customerTable,
                    Integer.valueOf(1), idsStr);
            this.database.execSQL(sql11);
            String sql12 = String.format("UPDATE %s SET privilege=%s WHERE id IN (%s)", customerTable, Integer.valueOf(4),
                    sql6);
            this.database.execSQL(sql12);

            String sql121 = String.format("UPDATE %s SET privilege=%s WHERE owner IN (%s)", originCustomerTable,
                    Integer.valueOf(1), idsStr);
            this.database.execSQL(sql121);
            String sql122 = String.format("UPDATE %s SET privilege=%s WHERE id IN (%s)", originCustomerTable, Integer.valueOf(4),
                    sql6);
            this.database.execSQL(sql122);
        }
    }

    /**
     * Removes customers the current user can no longer reach, together with their contacts,
     * comments and work records, and removes checkins owned by the given users. idList is grantIds
     * plus the current user; sql1 selects customers owned outside idList but granted to someone in
     * it, and sql2 selects customers owned outside idList and not in sql1, which are the ones
     * removed.
     */
    private void deleteCustomerRelated(List<String> userIds, ArrayList<Long> grantIds) throws SQLException {
        String userTable = DatabaseTableConfig.extractTableName(User.class);
        String userLevelTable = DatabaseTableConfig.extractTableName(UserLevel.class);
        String customerTable = DatabaseTableConfig.extractTableName(CustomerV3.class);
        String originCustomerTable = DatabaseTableConfig.extractTableName(OriginCustomerV3.class);
        String contactTable = DatabaseTableConfig.extractTableName(ContactV3.class);
        String originContactTable = DatabaseTableConfig.extractTableName(OriginContactV3.class);
        String workRecordTable = DatabaseTableConfig.extractTableName(WorkRecordV3.class);
        String originWorkRecordTable = DatabaseTableConfig.extractTableName(OriginWorkRecordV3.class);
        String commentTable = DatabaseTableConfig.extractTableName(Comment.class);
        String checkInTable = DatabaseTableConfig.extractTableName(CheckIn.class);
        String currUserIdStr = Application.getAccountPreferences().getUserId();

        // Does nothing for an empty user list, even when customers would match sql2.
        if (userIds.size() > 0) {
            List<Long> idList = new ArrayList<>();
            idList.addAll(grantIds);
            idList.add(Long.valueOf(Utils.parseLong(currUserIdStr)));
            StringBuilder builder = new StringBuilder();
            // Builds the same grantIds GLOB test as updateCustomerPrivilege, one term per id in
            // idList.
            for (Long id : idList) {
                if(builder.length() == 0) {
                    builder.append("(' ' || grantIds || ' ') GLOB '*[^0-9]").append(id).append("[^0-9]*' ");
                } else {
                    builder.append(" OR (' ' || grantIds || ' ') GLOB '*[^0-9]").append(id).append("[^0-9]*' ");
                }
            }
            String sql1 = String.format("SELECT id FROM %s WHERE owner NOT IN (%s) AND (%s)", customerTable, joinValues(idList, ","), builder.toString());
            String sql2 = String.format("SELECT id FROM %s WHERE owner NOT IN (%s) AND id NOT IN (%s)", customerTable, joinValues(idList, ","), sql1);
            String sql3 = joinValues(idList, ",");
            String idsStr = joinValues(userIds, ",");
            // sql4 matches rows whose customer is set and positive but no longer present in the
            // customer table, so children of customers removed earlier are caught too.
            String sql4 = String.format("(([customer] !='' AND [customer] > 0) AND [customer] NOT IN (SELECT id from %s))", customerTable);

            String sql5 = String.format("DELETE FROM %s WHERE ([customer] IN (%s) OR %s)", contactTable, sql2, sql4);
            this.database.execSQL(sql5);
            String sql51 = String.format("DELETE FROM %s WHERE ([customer] IN (%s) OR %s)", originContactTable, sql2, sql4);
            this.database.execSQL(sql51);

            // Comments are deleted first because their subquery selects the work record rows that
            // the following statements remove.
            String sql6 = String.format("DELETE FROM %s WHERE relateToType='WorkRecord' AND relateToID IN( SELECT id FROM %s WHERE ([customer] IN (%s) OR %s))", commentTable, workRecordTable, sql2, sql4);
            this.database.execSQL(sql6);
            // Every work record delete below keeps rows owned by the current user, whatever their
            // customer.
            String notLikeWhere = String.format("(owner<>%s)",currUserIdStr);
            // A work record is removed when its customer is in sql2, when it has no customer and
            // an owner outside idList, or when its customer no longer exists.
            String sql7 = String.format("DELETE FROM %s WHERE ((customer IN(%s) OR (owner not IN(%s) AND (customer='' OR customer=0 OR customer IS NULL) ) OR %s)) and %s", workRecordTable, sql2, sql3, sql4, notLikeWhere);
            this.database.execSQL(sql7);
            String sql71 = String.format("DELETE FROM %s WHERE ((customer IN(%s) OR (owner not IN(%s) AND (customer='' OR customer=0 OR customer IS NULL) ) OR %s)) and %s", originWorkRecordTable, sql2, sql3, sql4, notLikeWhere);
            this.database.execSQL(sql71);

            // Checkins are removed by owner alone, for the given userIds, not by customer.
            String sql8 = String.format("DELETE FROM %s WHERE (owner IN(%s))", checkInTable, idsStr);
            this.database.execSQL(sql8);
            // Customers go last, after every statement that selects them through sql2.
            String sql9 = String.format("DELETE FROM %s WHERE id IN(%s)", customerTable, sql2);
            this.database.execSQL(sql9);
            String sql19 = String.format("DELETE FROM %s WHERE id IN(%s)", originCustomerTable, sql2);
            this.database.execSQL(sql19);
        }
    }

    /**
     * Applies a new user hierarchy: derives the current user's permission from levels, downgrades
     * or removes data of users who fell out of reach, replaces the stored UserLevel rows and
     * recomputes every user's visible flag. The old rows must be read before the DELETE further
     * down, since wasAdmin and the old list of reachable users both come from them.
     */
    private void saveUserLevels(List<UserLevel> levels) throws SQLException {
        // 0: all users visible, 1: self and subordinates visible, otherwise only self
        int permission = 2;
        boolean isAdmin = false;
        long currId = Utils.parseLong(Application.getAccountPreferences().getUserId());
        // Only the current user's entry decides permission; with no such entry it stays 2 and only
        // the user stays visible.
        for (UserLevel level : levels) {
            if (level.userId != currId) {
                continue;
            }
            int userLevel = level.userLevel;
            if (userLevel == 1) {
                permission = 0;
                isAdmin = true;
            } else if (userLevel == 2) {
                permission = 1;
            }
            break;
        }
        // level stored before this sync
        UserLevel storedLevel = Utils.getDatabaseHelper().getUserLevelDao().queryForId(currId);
        // Read through the DAO before the table is rewritten; a missing row counts as not having
        // been admin.
        boolean wasAdmin = storedLevel != null && storedLevel.userLevel == 1;

        String userTable = DatabaseTableConfig.extractTableName(User.class);
        String userLevelTable = DatabaseTableConfig.extractTableName(UserLevel.class);
        String customerTable = DatabaseTableConfig.extractTableName(CustomerV3.class);
        String originCustomerTable = DatabaseTableConfig.extractTableName(OriginCustomerV3.class);
        String contactTable = DatabaseTableConfig.extractTableName(ContactV3.class);
        String originContactTable = DatabaseTableConfig.extractTableName(OriginContactV3.class);
        String workRecordTable = DatabaseTableConfig.extractTableName(WorkRecordV3.class);
        String originWorkRecordTable = DatabaseTableConfig.extractTableName(OriginWorkRecordV3.class);
        String commentTable = DatabaseTableConfig.extractTableName(Comment.class);

        List<String> disabledUserss = new ArrayList();
        // The cleanup of privileges and data runs only when the new level is not admin.
        if (!isAdmin) {
            Cursor cursor = null;
            try {
                // Users with status 0, which saveUsers stores for any status other than 'enable',
                // start the list of users whose data is cut back.
                cursor = this.database.rawQuery(String.format("select userId from %s where status=%d", userTable, Integer.valueOf(0)), null);
                while (cursor.moveToNext()) {
                    disabledUserss.add(cursor.getString(0));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            ArrayList<Long> levUsers = new ArrayList<>();
            ArrayList<Long> disabledAdminUsers = new ArrayList<>();
            Cursor cursor1 = null;
            try {
                // A user who was admin may have seen everyone, so every stored user except the
                // current one is a candidate; otherwise only the stored direct subordinates are.
                if (wasAdmin) {
                    cursor1 = this.database.rawQuery(String.format("SELECT userId FROM %s WHERE userId<>%d", userLevelTable, Long.valueOf(currId)), null);
                } else {
                    cursor1 = this.database.rawQuery(String.format("SELECT userId FROM %s WHERE parentId=%d", userLevelTable, Long.valueOf(currId)), null);
                }
                while (cursor1.moveToNext()) {
                    levUsers.add(Long.valueOf(cursor1.getLong(0)));
                }
            } finally {
                if (cursor1 != null) {
                    cursor1.close();
                }
            }

            // disabledAdminUsers ends up holding the users whose parentId in the new levels is the
            // current user.
            for (UserLevel levle : levels) {
                if (levle.parentId == currId) {
                    disabledAdminUsers.add(Long.valueOf(levle.userId));
                }
            }
            // Example: stored subordinates 5 and 6, while the new levels put only 5 under the
            // current user, so '6' is added to disabledUserss.
            for (long id : levUsers) {
                if (!disabledAdminUsers.contains(id)) {
                    disabledUserss.add(String.valueOf(id));
                }
            }
            // Both calls get the new direct subordinates as grantIds, to which they add the
            // current user.
            updateCustomerPrivilege(disabledUserss,disabledAdminUsers);
            deleteCustomerRelated(disabledUserss,disabledAdminUsers);
        }

        // The table is cleared and refilled, so users dropped from the hierarchy leave no rows;
        // createOrUpdate updates rather than fails on a repeated userId.
        String sql = String.format("DELETE FROM %s", userLevelTable);
        this.database.execSQL(sql);
        Dao<UserLevel, Long> dao = Utils.getDatabaseHelper().getUserLevelDao();
        for (UserLevel userLevel : levels) {
            dao.createOrUpdate(userLevel);
        }

        // Every user with a positive id is hidden first, then the switch makes the allowed ones
        // visible again.
        String sql3 = String.format("UPDATE %s SET visible=0 WHERE userId>0", userTable);
        this.database.execSQL(sql3);

        switch (permission) {
            case 0:
                String sql2 = String.format("UPDATE %s SET visible=1 WHERE userId>0", userTable);
                this.database.execSQL(sql2);
                break;
            case 1:
                // A placeholder '0' keeps the NOT IN list from being empty.
                if (disabledUserss.size() == 0) {
                    disabledUserss.add("0");
                }
                String sql5 = String
                        .format("UPDATE %s SET visible=1 WHERE userId=? OR (userId IN (SELECT userId FROM %s WHERE parentId=?) AND userId NOT IN(%s))",
                                userTable, userLevelTable, joinValues(disabledUserss, ","));
                // The current user and the direct subordinates in the new levels become visible,
                // except those in disabledUserss.
                this.database.execSQL(sql5, new Long[]{Long.valueOf(currId), Long.valueOf(currId)});
                break;
            default:
                String sql4 = String.format("UPDATE %s SET visible=1 WHERE userId=?", userTable);
                this.database.execSQL(sql4, new Long[]{Long.valueOf(currId)});
                break;
        }
    }

    /**
     * Case-insensitive search of the header row; for example 'id' is found at 0 in ['ID', 'name'].
     * It returns -1 when the column is absent, and indexing a row with -1 throws, which in
     * saveCsvData rolls back the whole save, so every column a save method reads must appear in
     * the header.
     */
    private int findColumnIndex(String[] header, String name) {
        for (int i = 0; i < header.length; i++) {
            if (name.equalsIgnoreCase(header[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies into a growable list so user-defined column names can be appended after the fixed
     * ones.
     */
    private ArrayList<String> toList(String[] array) {
        ArrayList<String> returnValue = new ArrayList();
        Collections.addAll(returnValue, array);
        return returnValue;
    }

    /**
     * Joins values as they are, with no quoting, so it suits numbers and column names. The
     * separator starts once the builder is non-empty: ['a', 'b', 'c'] gives a,b,c, but an empty
     * first value puts no separator before the second.
     */
    private String joinValues(Collection<?> objs, String separator) {
        StringBuilder builder = new StringBuilder();
        boolean sep = false;
        for (Object obj : objs) {
            if (!(sep||builder.length() <= 0)) {
                sep = true;
            }

            if (sep) {
                builder.append(separator);
            }
            builder.append(obj);
        }
        return builder.toString();
    }

    /**
     * Each value goes through DatabaseUtils.sqlEscapeString, which wraps it in single quotes and
     * doubles inner quotes: 7 and a'b give '7','a''b'. An empty collection gives an empty string.
     */
    private String joinQuoted(Collection<?> values) {
        StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
        }
        return builder.toString();
    }

    /**
     * Writes nothing to a table: it builds AttachmentV3 objects and files them under
     * attachmentsByType by relateToType and relateToID, for the later saves to serialize into
     * their attachmentData column.
     */
    private void saveAttachments(List<String[]> items) throws SQLException {
        if (items.size() == 0) {
            return;
        }
        String[] header = items.get(0);
        int indexCategory = findColumnIndex(header, "category");
        int indexCreatedBy = findColumnIndex(header, "createdBy");
        int indexCreatedDate = findColumnIndex(header, "createdDate");
        int indexExtend = findColumnIndex(header, "extend");
        int indexFileDir = findColumnIndex(header, "fileDir");
        int indexFileName = findColumnIndex(header, "fileName");
        int indexFileType = findColumnIndex(header, "fileType");
        int indexId = findColumnIndex(header, "id");
        int indexImgSize = findColumnIndex(header, "imgSize");
        int indexIsImg = findColumnIndex(header, "isImg");
        int indexLastModifiedBy = findColumnIndex(header, "lastModifiedBy");
        int indexLastModifiedDate = findColumnIndex(header, "lastModifiedDate");
        int indexOwner = findColumnIndex(header, "owner");
        int indexOwnerDepartment = findColumnIndex(header, "ownerDepartment");
        int indexRealUri = findColumnIndex(header, "realUri");
        int indexRelateToID = findColumnIndex(header, "relateToID");
        int indexRelateToType = findColumnIndex(header, "relateToType");
        int indexSize = findColumnIndex(header, "size");
        int indexThumbUri = findColumnIndex(header, "thumbUri");
        int indexVersion = findColumnIndex(header, "version");

        // The list is walked from its end toward index 0, so inside one group the attachments end
        // up in reverse CSV order.
        for (int i = items.size() - 1; i >= 0; i--) {
            // An attachment marks 4, the same number the work record and comment saves add.
            this.syncedTypes.add(4);
            String[] line = (String[]) items.get(i);
            String relateType = line[indexRelateToType];
            String relateId = line[indexRelateToID];

            // Both map levels are created on first use, so the first attachment for a type or
            // record creates its entry here.
            Map<String, List<AttachmentV3>> attachmentsMap = (Map) this.attachmentsByType.get(relateType);
            if (attachmentsMap == null) {
                attachmentsMap = new HashMap();
                this.attachmentsByType.put(relateType, attachmentsMap);
            }

            AttachmentV3 a = new AttachmentV3();
            a.id = Utils.parseLong(line[indexId]);
            a.fileName = line[indexFileName];
            a.fileDir = line[indexFileDir];
            a.size = Utils.parseLong(line[indexSize]);
            a.imgSize = line[indexImgSize];
            a.fileType = line[indexFileType];
            a.category = line[indexCategory];
            a.relateToID = Utils.parseLong(relateId);
            a.relateToType = relateType;
            a.lastModifiedDate = Utils.parseLong(line[indexLastModifiedDate]);
            a.extend = line[indexExtend];

            List<AttachmentV3> attachments = (List) attachmentsMap.get(relateId);
            if (attachments == null) {
                attachments = new ArrayList();
                attachmentsMap.put(relateId, attachments);
            }
            attachments.add(a);
        }
    }

    /**
     * Upserts user rows: a COUNT on userId chooses between UPDATE and INSERT. In demo mode the
     * INSERT also sets visible to 1; the UPDATE never touches visible, so existing users keep
     * theirs.
     */
    private void saveUsers(List<String[]> items, boolean isDemo) throws SQLException {
        if (items.size() == 0) {
            return;
        }
        String[] header = items.get(0);
        int indexUserId = findColumnIndex(header, "userId");
        int indexName = findColumnIndex(header, "name");
        int indexStatus = findColumnIndex(header, "status");
        int indexHeadPicture = findColumnIndex(header, "headPicture");
        int indexEmail = findColumnIndex(header, "email");
        int indexMobile = findColumnIndex(header, "mobile");
        int indexFullSpell = findColumnIndex(header, "fullSpell");
        int indexShortSpell = findColumnIndex(header, "shortSpell");

        String replaceStatement = "INSERT INTO UserTable (userId, headPicture, name, email, mobile, fullSpell, shortSpell, status) VALUES (?,?,?,?,?,?,?,?);";
        if (isDemo) {
            replaceStatement = "INSERT INTO UserTable (userId, headPicture, name, email, mobile, fullSpell, shortSpell, status, visible) VALUES (?,?,?,?,?,?,?,?,?);";
        }
        // The three statements are compiled once before the loop and rebound for each row.
        SQLiteStatement compiledCountStatement = this.database.compileStatement("SELECT COUNT(userId) FROM UserTable WHERE userId=?");
        SQLiteStatement compiledUpdateStatement = this.database
                .compileStatement("UPDATE UserTable SET headPicture=?,name=?,email=?,mobile=?,fullSpell=?,shortSpell=?,status=? WHERE userId=?");
        SQLiteStatement compiledReplaceStatement = this.database.compileStatement(replaceStatement);

        for (int i = 1; i < items.size(); i++) {
            this.syncedTypes.add(6);
            String[] line = (String[]) items.get(i);
            long userId = Utils.parseLong(line[indexUserId]);
            String headPicture = line[indexHeadPicture];
            String name = line[indexName];
            String email = line[indexEmail];
            String mobile = line[indexMobile];
            String fullSpell = line[indexFullSpell];
            String shortSpell = line[indexShortSpell];

            // An empty name is stored as a fixed anonymous label.
            if (TextUtils.isEmpty(name)) {
                name = "匿名";
            }

            // Only the exact text 'enable' gives status 1; any other value, empty included, gives
            // 0.
            int status = line[indexStatus].equals("enable") ? 1 : 0;

            compiledCountStatement.bindLong(1, userId);
            // A positive count means the user already exists, so the row is updated in place; the
            // binding positions follow the SET list and end with the userId of the WHERE clause.
            if (compiledCountStatement.simpleQueryForLong() > 0) {
                compiledUpdateStatement.bindString(1, headPicture);
                compiledUpdateStatement.bindString(2, name);
                compiledUpdateStatement.bindString(3, email);
                compiledUpdateStatement.bindString(4, mobile);
                compiledUpdateStatement.bindString(5, fullSpell);
                compiledUpdateStatement.bindString(6, shortSpell);
                compiledUpdateStatement.bindLong(7, status);
                compiledUpdateStatement.bindLong(8, userId);
                compiledUpdateStatement.executeUpdateDelete();
            } else {
                compiledReplaceStatement.bindLong(1, userId);
                compiledReplaceStatement.bindString(2, headPicture);
                compiledReplaceStatement.bindString(3, name);
                compiledReplaceStatement.bindString(4, email);
                compiledReplaceStatement.bindString(5, mobile);
                compiledReplaceStatement.bindString(6, fullSpell);
                compiledReplaceStatement.bindString(7, shortSpell);
                compiledReplaceStatement.bindLong(8, status);
                if (isDemo) {
                    compiledReplaceStatement.bindLong(9, 1);
                }
                compiledReplaceStatement.executeInsert();
            }
        }
    }

    /**
     * Writes customers with REPLACE INTO while keeping local changes: a row whose stored syncState
     * is not 0 is skipped, while new ids and rows with syncState 0 are replaced. The columns are
     * the fixed list plus user-defined columns from the 'Customer' mappings, and values are added
     * in exactly that order because binding is by position.
     */
    private void saveCustomers(List<String[]> items) throws SQLException {
        if (items.size() == 0) {
            return;
        }

        String[] header = items.get(0);
        int indexId = findColumnIndex(header, "id");
        int indexLocalId = findColumnIndex(header, "localId");
        int indexAddress = findColumnIndex(header, "address");
        int indexArea = findColumnIndex(header, "area");
        int indexCoordinateLatitude = findColumnIndex(header, "coordinate.latitude");
        int indexCoordinateLongitude = findColumnIndex(header, "coordinate.longitude");
        int indexCreatedBy = findColumnIndex(header, "createdBy");
        int indexCreatedDate = findColumnIndex(header, "createdDate");
        int indexDerive = findColumnIndex(header, "derive");
        int indexFax = findColumnIndex(header, "fax");
        int indexFullSpell = findColumnIndex(header, "fullSpell");
        int indexIndustry = findColumnIndex(header, "industry");
        int indexLastModifiedBy = findColumnIndex(header, "lastModifiedBy");
        int indexLastModifiedDate = findColumnIndex(header, "lastModifiedDate");
        int indexLastRecord = findColumnIndex(header, "lastRecord");
        int indexLastRecordTime = findColumnIndex(header, "lastRecordTime");
        int indexLevel = findColumnIndex(header, "level");
        int indexModifiedTime = findColumnIndex(header, "modifiedTime");
        int indexName = findColumnIndex(header, "name");
        int indexOwner = findColumnIndex(header, "owner");
        int indexOwnerDepartment = findColumnIndex(header, "ownerDepartment");
        int indexPhone = findColumnIndex(header, "phone");
        int indexRemark = findColumnIndex(header, "remark");
        int indexSimpleSpell = findColumnIndex(header, "simpleSpell");
        int indexStatus = findColumnIndex(header, "status");
        int indexType = findColumnIndex(header, "type");
        int indexUrl = findColumnIndex(header, "url");
        int indexVersion = findColumnIndex(header, "version");
        int indexGrantIds = findColumnIndex(header, "grantids");
        int indexPrivilege = findColumnIndex(header, "privilege");

        // Maps each mapped column name to its CSV position, looked up by the mapping's fieldName;
        // an absent field maps to -1 and gets a null value below.
        Map<String, Integer> UDFMap = new HashMap();
        List<String> customerUDFNameList = new ArrayList();

        List<UserDefinedFieldMapping> mappingList = UserDefinedFieldMapping.getMappingByType("Customer");
        for (UserDefinedFieldMapping udfm : mappingList) {
            customerUDFNameList.add(udfm.columnName);
            UDFMap.put(udfm.columnName, findColumnIndex(header, udfm.fieldName));
        }

        String customerTable = DatabaseTableConfig.extractTableName(CustomerV3.class);

        ArrayList<String> idList = toList(new String[]{"id", "localId", "name", "address", "phone",
                "fax", "url", "derive", "type", "level", "area", "industry", "status", "owner", "remark", "simpleSpell", "modifiedTime",
                "lastModifiedDate", "version", "longitude", "latitude", "lastRecord", "createdBy",
                "createdDate", "lastModifiedBy",  "grantids", "privilege", "fullSpell", "geoHash"});

        idList.addAll(customerUDFNameList);
        // All stored syncState values are loaded once, so each row needs a map lookup instead of a
        // query.
        Map<String, Integer> customerSyncStateMap = new HashMap();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select id, syncState from " + customerTable, null);
            while (cursor.moveToNext()) {
                int intValue = cursor.getInt(1);
                customerSyncStateMap.put(cursor.getString(0), intValue);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Compiled once; the loop rebinds every placeholder for each customer it writes.
        String insertCustomersSql = buildReplaceSql(customerTable, idList);
        SQLiteStatement replaceCustomerCompiledSQL = this.database.compileStatement(insertCustomersSql);
        for (int i = 1; i < items.size(); i++) {
            this.syncedTypes.add(3);
            String[] line = (String[]) items.get(i);
            String customerId = line[indexId];
            Integer syncState = (Integer) customerSyncStateMap.get(customerId);
            // Removed from the pending deletes before the syncState check, so a customer resent in
            // this response is not deleted even when its local row is skipped.
            this.deletedCustomerIds.remove(customerId);
            // A syncState other than 0 leaves the local row as it is.
            if (syncState != null && syncState.intValue() != 0) {
            } else {
                ArrayList<String> customerToInsert = new ArrayList<>();
                customerToInsert.add(customerId);
                // An empty or '0' localId becomes '-' plus the id; id 42 gives -42.
                customerToInsert.add(toPlaceholderIfEmpty(line[indexLocalId], customerId));
                customerToInsert.add(line[indexName]);
                customerToInsert.add(line[indexAddress]);
                customerToInsert.add(line[indexPhone]);
                customerToInsert.add(line[indexFax]);
                customerToInsert.add(line[indexUrl]);
                customerToInsert.add(line[indexDerive]);
                customerToInsert.add(line[indexType]);
                customerToInsert.add(line[indexLevel]);
                customerToInsert.add(line[indexArea]);
                customerToInsert.add(line[indexIndustry]);
                customerToInsert.add(line[indexStatus]);
                customerToInsert.add(line[indexOwner]);
                customerToInsert.add(line[indexRemark]);
                customerToInsert.add(line[indexSimpleSpell]);
                customerToInsert.add(line[indexModifiedTime]);
                customerToInsert.add(line[indexLastModifiedDate]);
                customerToInsert.add(line[indexVersion]);
                customerToInsert.add(line[indexCoordinateLongitude]);
                customerToInsert.add(line[indexCoordinateLatitude]);
                customerToInsert.add(line[indexLastRecord]);
                customerToInsert.add(line[indexCreatedBy]);
                customerToInsert.add(line[indexCreatedDate]);
                customerToInsert.add(line[indexLastModifiedBy]);
                customerToInsert.add(line[indexGrantIds]);
                customerToInsert.add(line[indexPrivilege]);
                customerToInsert.add(line[indexFullSpell]);
                // The geohash has 8 characters and stays empty when either coordinate parses to
                // exactly 0, so a point on the equator or the prime meridian also gets no hash.
                double longitude = Utils.parseDouble(line[indexCoordinateLongitude]);
                double latitude = Utils.parseDouble(line[indexCoordinateLatitude]);
                String geoHash = "";
                if (!(latitude == 0.0d || longitude == 0.0d)) {
                    geoHash = GeoHash.geoHashStringWithCharacterPrecision(latitude, longitude, 8);
                }
                customerToInsert.add(geoHash);
                for (String UDF : customerUDFNameList) {
                    Integer index = (Integer) UDFMap.get(UDF);
                    if (index == null || index.intValue() == -1) {
                        customerToInsert.add(null);
                    } else {
                        customerToInsert.add(line[index.intValue()]);
                    }
                }
                // Binding is by position, so a new column must go into idList and into this list
                // at the same index.
                replaceCustomerCompiledSQL.bindAllArgsAsStrings((String[]) customerToInsert.toArray(new String[customerToInsert.size()]));
                replaceCustomerCompiledSQL.execute();
            }
        }
    }

    /**
     * Builds a REPLACE INTO statement with one placeholder per column; table T with id and name
     * gives REPLACE INTO T (id,name) VALUES (?,?). REPLACE deletes a row with a conflicting key
     * before inserting, so columns missing from the list are not kept from the old row. An empty
     * table name or column list gives an empty string.
     */
    private String buildReplaceSql(String tableName, ArrayList<String> columnNames) {
        if (TextUtils.isEmpty(tableName) || columnNames == null || columnNames.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("REPLACE INTO ").append(tableName).append(" (").append(joinValues(columnNames, ","))
                .append(") VALUES (");
        for (int index = 0; index < columnNames.size(); index++) {
            if (index > 0) {
                builder.append(",");
            }
            builder.append("?");
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Same pattern as saveCustomers, for contacts: the syncState rule, fixed columns plus
     * 'Contact' user-defined columns, values added in column order. It neither touches
     * deletedCustomerIds nor computes a geohash.
     */
    private void saveContacts(List<String[]> items) throws SQLException {
        if (items.size() == 0) {
            return;
        }

        String[] header = items.get(0);
        int indexId = findColumnIndex(header, "id");
        int indexLocalId = findColumnIndex(header, "localId");
        int indexAddress = findColumnIndex(header, "address");
        int indexAppellation = findColumnIndex(header, "appellation");
        int indexBirthday = findColumnIndex(header, "birthday");
        int indexCreatedBy = findColumnIndex(header, "createdBy");
        int indexCreatedDate = findColumnIndex(header, "createdDate");
        int indexCustomer = findColumnIndex(header, "customer");
        int indexDepartment = findColumnIndex(header, "department");
        int indexEmail = findColumnIndex(header, "email");
        int indexFax = findColumnIndex(header, "fax");
        int indexFullSpell = findColumnIndex(header, "fullSpell");
        int indexGender = findColumnIndex(header, "gender");
        int indexLastModifiedBy = findColumnIndex(header, "lastModifiedBy");
        int indexLastModifiedDate = findColumnIndex(header, "lastModifiedDate");
        int indexLastRecordTime = findColumnIndex(header, "lastRecordTime");
        int indexLogo = findColumnIndex(header, "logo");
        int indexMaritalStatus = findColumnIndex(header, "maritalStatus");
        int indexMobile = findColumnIndex(header, "mobile");
        int indexModifiedTime = findColumnIndex(header, "modifiedTime");
        int indexName = findColumnIndex(header, "name");
        int indexOwner = findColumnIndex(header, "owner");
        int indexOwnerDepartment = findColumnIndex(header, "ownerDepartment");
        int indexPhone = findColumnIndex(header, "phone");
        int indexPosition = findColumnIndex(header, "position");
        int indexQq = findColumnIndex(header, "qq");
        int indexRemark = findColumnIndex(header, "remark");
        int indexSimpleSpell = findColumnIndex(header, "simpleSpell");
        int indexVersion = findColumnIndex(header, "version");
        int indexWeibo = findColumnIndex(header, "weibo");
        int indexPrivilege = findColumnIndex(header, "privilege");

        Map<String, Integer> UDFMap = new HashMap();
        List<String> customerUDFNameList = new ArrayList();

        List<UserDefinedFieldMapping> mappingList = UserDefinedFieldMapping.getMappingByType("Contact");
        for (UserDefinedFieldMapping udfm : mappingList) {
            customerUDFNameList.add(udfm.columnName);
            UDFMap.put(udfm.columnName, findColumnIndex(header, udfm.fieldName));
        }

        String tableName = DatabaseTableConfig.extractTableName(ContactV3.class);

        ArrayList<String> idList = toList(new String[]{"id", "localId", "name", "logo", "mobile", "email", "customer", "department", "position", "appellation",
                "phone", "fax", "qq", "weibo", "address", "gender", "owner", "remark", "fullSpell", "simpleSpell", "lastModifiedBy", "createdBy", "modifiedTime", "lastModifiedDate", "createdDate", "privilege"});

        idList.addAll(customerUDFNameList);
        Map<String, Integer> syncStateMap = new HashMap();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select id, syncState from " + tableName, null);
            while (cursor.moveToNext()) {
                int intValue = cursor.getInt(1);
                syncStateMap.put(cursor.getString(0), intValue);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String insertSql = buildReplaceSql(tableName, idList);
        SQLiteStatement compiledSql = this.database.compileStatement(insertSql);

        for (int i = 1; i < items.size(); i++) {
            // Every contact row marks both 5 and 3.
            this.syncedTypes.add(5);
            this.syncedTypes.add(3);
            String[] line = (String[]) items.get(i);
            String id = line[indexId];
            Integer syncState = (Integer) syncStateMap.get(id);

            // The same rule as for customers, written the other way round: only new ids or rows
            // with syncState 0 are written.
            if (syncState == null || syncState.intValue() == 0) {
                ArrayList<String> itemToInsert = new ArrayList();
                itemToInsert.add(id);
                itemToInsert.add(toPlaceholderIfEmpty(line[indexLocalId], id));
                itemToInsert.add(line[indexName]);
                itemToInsert.add(line[indexLogo]);
                itemToInsert.add(line[indexMobile]);
                itemToInsert.add(line[indexEmail]);
                itemToInsert.add(line[indexCustomer]);
                itemToInsert.add(line[indexDepartment]);
                itemToInsert.add(line[indexPosition]);
                itemToInsert.add(line[indexAppellation]);
                itemToInsert.add(line[indexPhone]);
                itemToInsert.add(line[indexFax]);
                itemToInsert.add(line[indexQq]);
                itemToInsert.add(line[indexWeibo]);
                itemToInsert.add(line[indexAddress]);
                itemToInsert.add(line[indexGender]);
                itemToInsert.add(line[indexOwner]);
                itemToInsert.add(line[indexRemark]);
                itemToInsert.add(line[indexFullSpell]);
                itemToInsert.add(line[indexSimpleSpell]);
                itemToInsert.add(line[indexLastModifiedBy]);
                itemToInsert.add(line[indexCreatedBy]);
                itemToInsert.add(line[indexModifiedTime]);
                itemToInsert.add(line[indexLastModifiedDate]);
                itemToInsert.add(line[indexCreatedDate]);
                itemToInsert.add(line[indexPrivilege]);

                for (String UDF : customerUDFNameList) {
                    Integer index = (Integer) UDFMap.get(UDF);
                    if (index == null || index.intValue() == -1) {
                        itemToInsert.add(null);
                    } else {
                        itemToInsert.add(line[index.intValue()]);
                    }
                }
                compiledSql.bindAllArgsAsStrings((String[]) itemToInsert.toArray(new String[itemToInsert.size()]));
                compiledSql.execute();
            }
        }
    }

    /**
     * Saves work records under the syncState rule, storing their attachments from the 'WorkRecord'
     * group as a JSON string in attachmentData. A record without attachments gets an empty string,
     * which replaces any earlier value because the whole row is rewritten.
     */
    private void saveWorkRecords(List<String[]> items) throws SQLException {
        if (items.size() == 0) {
            return;
        }

        String[] header = items.get(0);
        int indexId = findColumnIndex(header, "id");
        int indexLocalId = findColumnIndex(header, "localId");
        int indexAddress = findColumnIndex(header, "address");
        int indexCommentCount = findColumnIndex(header, "commentCount");
        int indexContact = findColumnIndex(header, "contact");
        int indexContactTime = findColumnIndex(header, "contactTime");
        int indexContent = findColumnIndex(header, "content");
        int indexCoordinateLatitude = findColumnIndex(header, "coordinate.latitude");
        int indexCoordinateLongitude = findColumnIndex(header, "coordinate.longitude");
        int indexCreatedBy = findColumnIndex(header, "createdBy");
        int indexCreatedDate = findColumnIndex(header, "createdDate");
        int indexCustomer = findColumnIndex(header, "customer");
        int indexFollowType = findColumnIndex(header, "followType");
        int indexLastModifiedBy = findColumnIndex(header, "lastModifiedBy");
        int indexLastModifiedDate = findColumnIndex(header, "lastModifiedDate");
        int indexOwner = findColumnIndex(header, "owner");
        int indexOwnerDepartment = findColumnIndex(header, "ownerDepartment");
        int indexRecordType = findColumnIndex(header, "recordType");
        int indexRemindTime = findColumnIndex(header, "remindTime");
        int indexStatus = findColumnIndex(header, "status");
        int indexVersion = findColumnIndex(header, "version");
        int indexCustomerName = findColumnIndex(header, "customerName");
        int indexPrivilege = findColumnIndex(header, "privilege");
        int indexWorkRecordType = findColumnIndex(header, "workRecordType");
        int indexDealPrice = findColumnIndex(header, "dealPrice");
        int indexOfferPrice = findColumnIndex(header, "offerPrice");
        int indexReceivePrice = findColumnIndex(header, "receivePrice");
        int indexVisitEnd = findColumnIndex(header, "visitEnd");

        String tableName = DatabaseTableConfig.extractTableName(WorkRecordV3.class);
        ArrayList<String> itemsToUpdate = toList(new String[]{"id", "localId", "attachmentData", "customer", "version",
                "lastModifiedDate", "owner", "createdBy", "content", "createdDate", "contactTime", "remindTime", "longitude", "latitude", "address",
                "status", "customerName", "privilege", "workRecordType", "dealPrice", "offerPrice",
                "receivePrice", "visitEnd"});

        Map<String, Integer> syncStateMap = new HashMap();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select id, syncState from " + tableName, null);
            while (cursor.moveToNext()) {
                int syncState = cursor.getInt(1);
                syncStateMap.put(cursor.getString(0), syncState);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String sql = buildReplaceSql(tableName, itemsToUpdate);
        SQLiteStatement compiledSql = this.database.compileStatement(sql);

        // Null when no attachment in this response relates to a work record.
        Map<String, List<AttachmentV3>> workRecordAttachments = (Map) this.attachmentsByType.get("WorkRecord");

        for (int i = 1; i < items.size(); i++) {
            this.syncedTypes.add(4);
            this.syncedTypes.add(3);
            String[] line = (String[]) items.get(i);
            String id = line[indexId];
            Integer syncState = (Integer) syncStateMap.get(id);

            if (syncState == null || syncState.intValue() == 0) {
                ArrayList<String> itemToInsert = new ArrayList();
                itemToInsert.add(id);

                String localId = toPlaceholderIfEmpty(line[indexLocalId], id);

                List<AttachmentV3> attachments;
                String attachmentJson = "";
                // Serialized with JSONExtension only when the list exists and is not empty.
                if (!(workRecordAttachments == null
                        || (attachments = (List) workRecordAttachments.get(id)) == null || attachments.size() <= 0)) {
                    attachmentJson = JSONExtension.toJSONString(attachments);
                }

                itemToInsert.add(localId);
                itemToInsert.add(attachmentJson);
                itemToInsert.add(line[indexCustomer]);
                itemToInsert.add(line[indexVersion]);
                itemToInsert.add(line[indexLastModifiedDate]);
                itemToInsert.add(line[indexOwner]);
                itemToInsert.add(line[indexCreatedBy]);
                itemToInsert.add(line[indexContent]);
                itemToInsert.add(line[indexCreatedDate]);
                itemToInsert.add(line[indexContactTime]);
                itemToInsert.add(line[indexRemindTime]);
                itemToInsert.add(line[indexCoordinateLongitude]);
                itemToInsert.add(line[indexCoordinateLatitude]);
                itemToInsert.add(line[indexAddress]);
                itemToInsert.add(line[indexStatus]);
                itemToInsert.add(line[indexCustomerName]);
                itemToInsert.add(line[indexPrivilege]);
                itemToInsert.add(line[indexWorkRecordType]);
                itemToInsert.add(line[indexDealPrice]);
                itemToInsert.add(line[indexOfferPrice]);
                itemToInsert.add(line[indexReceivePrice]);
                itemToInsert.add(line[indexVisitEnd]);

                compiledSql.bindAllArgsAsStrings((String[]) itemToInsert.toArray(new String[itemToInsert.size()]));
                compiledSql.execute();
            }
        }
    }

    /**
     * Comments have no syncState check: every comment row is written with REPLACE, with
     * attachments from the 'Comment' group stored as JSON.
     */
    private void saveComments(List<String[]> items) throws SQLException {
        if (items.size() == 0) {
            return;
        }

        String[] header = items.get(0);
        int indexId = findColumnIndex(header, "id");
        int indexLocalId = findColumnIndex(header, "localId");
        int indexCommentTime = findColumnIndex(header, "commentTime");
        int indexCommenter = findColumnIndex(header, "commenter");
        int indexContent = findColumnIndex(header, "content");
        int indexCreatedBy = findColumnIndex(header, "createdBy");
        int indexCreatedDate = findColumnIndex(header, "createdDate");
        int indexLastModifiedBy = findColumnIndex(header, "lastModifiedBy");
        int indexLastModifiedDate = findColumnIndex(header, "lastModifiedDate");
        int indexOwner = findColumnIndex(header, "owner");
        int indexOwnerDepartment = findColumnIndex(header, "ownerDepartment");
        int indexRelateToID = findColumnIndex(header, "relateToID");
        int indexRelateToType = findColumnIndex(header, "relateToType");
        int indexVersion = findColumnIndex(header, "version");
        int indexReplyId = findColumnIndex(header, "replyId");

        String tableName = DatabaseTableConfig.extractTableName(Comment.class);
        ArrayList<String> itemsToUpdate = toList(new String[]{"id", "localId", "attachmentData", "owner",
                "commentTime", "content", "relateToID", "relateToType", "replyId"});

        // Null when no attachment in this response relates to a comment.
        Map<String, List<AttachmentV3>> commentAttachments = (Map) this.attachmentsByType.get("Comment");
        String sql = buildReplaceSql(tableName, itemsToUpdate);
        SQLiteStatement compiledSql = this.database.compileStatement(sql);

        for (int i = 1; i < items.size(); i++) {
            this.syncedTypes.add(4);
            String[] line = (String[]) items.get(i);
            String id = line[indexId];

            ArrayList<String> itemToInsert = new ArrayList();
            String localId = toPlaceholderIfEmpty(line[indexLocalId], id);

            List<AttachmentV3> attachments;
            String attachmentJson = "";
            if (!(commentAttachments == null
                    || (attachments = (List) commentAttachments.get(id)) == null || attachments.size() <= 0)) {
                attachmentJson = JSONExtension.toJSONString(attachments);
            }

            itemToInsert.add(id);
            itemToInsert.add(localId);
            itemToInsert.add(attachmentJson);
            itemToInsert.add(line[indexOwner]);
            itemToInsert.add(line[indexCommentTime]);
            itemToInsert.add(line[indexContent]);
            itemToInsert.add(line[indexRelateToID]);
            itemToInsert.add(line[indexRelateToType]);
            itemToInsert.add(line[indexReplyId]);

            compiledSql.bindAllArgsAsStrings((String[]) itemToInsert.toArray(new String[itemToInsert.size()]));
            compiledSql.execute();
        }
    }

    private void saveTodos(List<String[]> items) throws SQLException {
        if (items.size() == 0) {
            return;
        }
        String[] header = items.get(0);
        int indexId = findColumnIndex(header, "id");
        int indexLocalId = findColumnIndex(header, "localId");
        int indexCreatedBy = findColumnIndex(header, "createdBy");
        int indexCustomer = findColumnIndex(header, "customer");
        int indexLastModifiedBy = findColumnIndex(header, "lastModifiedBy");
        int indexPlanTime = findColumnIndex(header, "planTime");
        int indexRemindTime = findColumnIndex(header, "remindTime");
        int indexRemindType = findColumnIndex(header, "remindType");
        int indexLastModifiedDate = findColumnIndex(header, "lastModifiedDate");
        int indexOwner = findColumnIndex(header, "owner");
        int indexStatus = findColumnIndex(header, "status");
        int indexWorkContent = findColumnIndex(header, "workContent");
        int indexWorkRecord = findColumnIndex(header, "workRecord");
        int indexVersion = findColumnIndex(header, "version");
        int indexCreatedDate = findColumnIndex(header, "createdDate");
        int indexPrivilege = findColumnIndex(header, "privilege");
        int indexFinishTime = findColumnIndex(header, "finishTime");

        String tableName = DatabaseTableConfig.extractTableName(Todo.class);
        ArrayList<String> itemsToUpdate = toList(new String[]{"id", "localId", "createdBy", "customer",
                "lastModifiedBy", "planTime", "remindTime", "remindType", "lastModifiedDate", "owner", "status", "workContent",
                "workRecord", "version", "createdDate", "privilege", "finishTime"});

        Map<String, Integer> syncStateMap = new HashMap();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select id, syncState from " + tableName, null);
            while (cursor.moveToNext()) {
                int syncState = cursor.getInt(1);
                syncStateMap.put(cursor.getString(0), Integer.valueOf(syncState));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String sql = buildReplaceSql(tableName, itemsToUpdate);
        SQLiteStatement compiledSql = this.database.compileStatement(sql);
        long now = new Date().getTime();

        for (int i = 1; i < items.size(); i++) {
            this.syncedTypes.add(7);
            this.syncedTypes.add(4);
            String[] line = (String[]) items.get(i);
            String id = line[indexId];
            Integer syncState = (Integer) syncStateMap.get(id);
            boolean isExisting = syncStateMap.containsKey(id);

            if (syncState == null || syncState.intValue() == 0) {
                ArrayList<String> itemToInsert = new ArrayList();
                String localId = toPlaceholderIfEmpty(line[indexLocalId], id);

                itemToInsert.add(id);
                itemToInsert.add(localId);
                itemToInsert.add(line[indexCreatedBy]);
                itemToInsert.add(line[indexCustomer]);
                itemToInsert.add(line[indexLastModifiedBy]);
                // A blank planTime is stored as '0'.
                itemToInsert.add(Utils.isBlank(line[indexPlanTime]) ? "0" : line[indexPlanTime]);
                itemToInsert.add(line[indexRemindTime]);
                itemToInsert.add(line[indexRemindType]);
                itemToInsert.add(line[indexLastModifiedDate]);
                itemToInsert.add(line[indexOwner]);
                itemToInsert.add(line[indexStatus]);
                itemToInsert.add(line[indexWorkContent]);
                itemToInsert.add(line[indexWorkRecord]);
                itemToInsert.add(line[indexVersion]);
                itemToInsert.add(line[indexCreatedDate]);
                itemToInsert.add(line[indexPrivilege]);
                itemToInsert.add(line[indexFinishTime]);

                compiledSql.bindAllArgsAsStrings((String[]) itemToInsert.toArray(new String[itemToInsert.size()]));
                compiledSql.execute();

                long currentUserId = Utils.parseLong(Application.getAccountPreferences().getUserId());
                long todoOwner = 0;
                // An empty owner counts as 0, which matches only if the current user's id also
                // parses to 0.
                if (!line[indexOwner].equals("")) {
                    todoOwner = Utils.parseLong(line[indexOwner]);
                }
                if (todoOwner == currentUserId) {
                    // The alarm time comes from DataHelper.computeRemindTime, given the remind
                    // type and the plan time.
                    long boomTime = DataHelper.computeRemindTime(Utils.parseLong(line[indexRemindType]),
                            Utils.parseLong(line[indexPlanTime]));

                    LocalNotifycationItem item = null;
                    if (syncState == null && boomTime > now) {
                        item = new LocalNotifycationItem();
                        item.isNew = true;
                    } else if (syncState != null && syncState.intValue() == 0) {
                        item = new LocalNotifycationItem();
                    }

                    if (item != null) {
                        item.todoId = Utils.parseLong(id);
                        item.remindTime = boomTime;
                        item.content = line[indexWorkContent];
                        this.notifyItems.add(item);
                    }
                }
            }
        }
    }

    /**
     * Saves checkins under the syncState rule, storing their 'Checkin' attachments as JSON in
     * attachmentData.
     */
    private void saveCheckins(List<String[]> items) throws SQLException {
        if (items.size() == 0) {
            return;
        }
        String[] header = items.get(0);
        int indexId = findColumnIndex(header, "id");
        int indexLocalId = findColumnIndex(header, "localId");
        int indexCheckinTime = findColumnIndex(header, "checkinTime");
        int indexCustomerId = findColumnIndex(header, "customerId");
        int indexCustomerName = findColumnIndex(header, "customerName");
        int indexOwner = findColumnIndex(header, "owner");
        int indexStatus = findColumnIndex(header, "status");
        int indexAbnormalTime = findColumnIndex(header, "abnormalTime");
        int indexCreatedDate = findColumnIndex(header, "createdDate");
        int indexCreatedBy = findColumnIndex(header, "createdBy");
        int indexRemark = findColumnIndex(header, "remark");
        int indexCoordinateNote = findColumnIndex(header, "coordinateNote");
        int indexPrivilege = findColumnIndex(header, "privilege");
        int indexCoordinateLatitude = findColumnIndex(header, "coordinate.latitude");
        int indexCoordinateLongitude = findColumnIndex(header, "coordinate.longitude");
        int indexCheckinTag = findColumnIndex(header, "checkinTag");

        String tableName = DatabaseTableConfig.extractTableName(CheckIn.class);
        ArrayList<String> itemsToUpdate = toList(new String[]{"id", "localId", "checkinTime", "customerId",
                "owner", "status", "createdDate", "createdBy", "remark", "coordinateNote", "privilege", "customerName", "longitude",
                "latitude", "abnormalTime", "attachmentData", "checkinTag"});

        Map<String, Integer> syncStateMap = new HashMap();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select id, syncState from " + tableName, null);
            while (cursor.moveToNext()) {
                int syncState = cursor.getInt(1);
                syncStateMap.put(cursor.getString(0), Integer.valueOf(syncState));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String sql = buildReplaceSql(tableName, itemsToUpdate);
        SQLiteStatement compiledSql = this.database.compileStatement(sql);
        // Null when no attachment in this response relates to a checkin.
        Map<String, List<AttachmentV3>> checkinAttachments = this.attachmentsByType.get("Checkin");

        for (int i = 1; i < items.size(); i++) {
            this.syncedTypes.add(8);
            String[] line = items.get(i);
            String id = line[indexId];
            Integer syncState = syncStateMap.get(id);
            this.deletedCustomerIds.remove(id);
            if (syncState == null || syncState.intValue() == 0) {
                ArrayList<String> itemToInsert = new ArrayList();

                itemToInsert.add(id);
                String localId = toPlaceholderIfEmpty(line[indexLocalId], id);

                String attachmentJson = "";
                List<AttachmentV3> attachments;
                if(checkinAttachments != null && (attachments = checkinAttachments.get(id)) != null && attachments.size() > 0) {
                    attachmentJson = JSONExtension.toJSONString(attachments);
                }

                itemToInsert.add(localId);
                itemToInsert.add(line[indexCheckinTime]);
                itemToInsert.add(line[indexCustomerId]);
                itemToInsert.add(line[indexOwner]);
                itemToInsert.add(line[indexStatus]);
                itemToInsert.add(line[indexCreatedDate]);
                itemToInsert.add(line[indexCreatedBy]);
                itemToInsert.add(line[indexRemark]);
                itemToInsert.add(line[indexCoordinateNote]);
                itemToInsert.add(line[indexPrivilege]);
                itemToInsert.add(line[indexCustomerName]);
                itemToInsert.add(line[indexCoordinateLongitude]);
                itemToInsert.add(line[indexCoordinateLatitude]);
                itemToInsert.add(line[indexAbnormalTime]);
                itemToInsert.add(attachmentJson);
                itemToInsert.add(line[indexCheckinTag]);

                compiledSql.bindAllArgsAsStrings((String[]) itemToInsert.toArray(new String[itemToInsert.size()]));
                compiledSql.execute();
            }
        }
    }

    /**
     * Returns localId unless it is empty or '0', in which case it returns '-' followed by the
     * server id: ('', '57') and ('0', '57') both give -57, while ('9', '57') gives 9.
     */
    private String toPlaceholderIfEmpty(String localId, String id) {
        if (TextUtils.isEmpty(localId)) {
            return String.format("-%s", new Object[]{id});
        } else if ("0".equalsIgnoreCase(localId)) {
            return String.format("-%s", new Object[]{id});
        }
        return localId;
    }

    /**
     * Todo reminder to be scheduled after the sync.
     */
    public static class LocalNotifycationItem {

        public long todoId;
        public String content;
        public long remindTime;
        public boolean isNew;
        public long notifyTime;

    }
}
