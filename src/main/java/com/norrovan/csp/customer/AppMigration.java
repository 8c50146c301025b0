/*
 * Migrates local data once per app version: it compares the stored migrated version with the
 * current version name and applies each schema or cache step whose threshold the old version falls
 * below. It then logs in again if needed and pulls sync data, and records the new version only
 * when that pull reports no error. start runs migrate on Utils.executor and posts the progress
 * dialog and results to the main looper, ending in MigrationListener.onMigrationDone with null on
 * success or an error message. The static syncUserDefinedMappings separately adds local mappings
 * for server-declared user-defined Customer and Contact fields that have none yet.
 */
package com.norrovan.csp.customer;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.app.net.ErrorMsg;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.LoginService;
import com.norrovan.app.services.metadata.EntityMetadata;
import com.norrovan.app.services.metadata.FieldMetadata;
import com.norrovan.app.services.metadata.MetaDataService;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.data.ContactReminder;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.OriginContactV3;
import com.norrovan.csp.customer.data.OriginCustomerV3;
import com.norrovan.csp.customer.data.OriginTodo;
import com.norrovan.csp.customer.data.PushHistory;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserDefinedFieldMapping;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.logical.DataCleanManager;
import com.norrovan.csp.customer.logical.Upgrade;
import com.norrovan.csp.customer.logical.Upgrade207;
import com.norrovan.csp.customer.service.SyncPullData;
import com.norrovan.csp.customer.synccontact.SyncABContactManager;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class AppMigration {

    /**
     * context and appVersion are filled in by start before migrate runs.
     */
    private Context context;
    private String appVersion;
    private String errorMessage;

    /**
     * Always called on the main looper; a null errorMessage means the migration succeeded.
     */
    public interface MigrationListener {
        void onMigrationDone(Context context, String errorMessage);
    }

    /**
     * 开始升级
     *
     * @param context          所在的context
     * @param migrationListener 升级结果会回调
     */
    public static void start(final Context context, final MigrationListener migrationListener) {
        final AppMigration migration = new AppMigration();
        migration.context = context;
        migration.appVersion = Utils.getVersionName(context);
        AccountPreferences preferences = Application.getAccountPreferences();
        // Records the first launch time only once; later starts keep the stored value.
        if (TextUtils.isEmpty(preferences.getValue("start_app_time"))) {
            preferences.setValue("start_app_time", System.currentTimeMillis() + "");
        }
        // migrate runs off the main thread because it does database work. Each Listener callback
        // may therefore run on a worker thread, so it posts to the main looper before touching the
        // dialog.
        Utils.executor.execute(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets the anonymous Runnables assign and share the dialog.
                // Posts to one looper run in order, so the dialog created in onStart exists before
                // onError or onComplete tries to dismiss it.
                final Dialog[] dialog = new Dialog[1];
                Utils.init(context);
                migration.migrate(new Listener() {
                    @Override
                    public void onStart() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog[0] = Utils.createProgressDialog(context, "正在为您加载数据...", false);
                                dialog[0].show();
                            }
                        });
                    }

                    @Override
                    public void onError(final String errorMessage) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed dismiss is swallowed so the caller's listener is still
                                // notified.
                                try {
                                    if (dialog[0] != null) {
                                        dialog[0].dismiss();
                                    }
                                } catch (Exception e) {
                                }
                                if (migrationListener != null) {
                                    migrationListener.onMigrationDone(context, errorMessage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (dialog[0] != null) {
                                        dialog[0].dismiss();
                                    }
                                } catch (Exception e) {
                                }
                                if (migrationListener != null) {
                                    migrationListener.onMigrationDone(context, null);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private interface Listener {
        void onStart();

        void onError(String errorMessage);

        void onComplete();
    }

    //2.0.0清空数据库
    private void clearDatabase() {
        // A last sync time of 0 makes pullIfEmpty later check whether the local tables are empty
        // and, if so, load demo data.
        Application.getAccountPreferences().setLastSyncTime(0L);
        try {
            DataCleanManager.deleteDatabase(context, Utils.getDatabaseName(context));
            Log.d("AppMigration", "clear database success !");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //2.0.6清除元数据缓存
    private void clearMetaDataCache() {
        // The service may be absent; meta_version is cleared either way.
        MetaDataService metaDataService = Application.getService(MetaDataService.class);
        if (metaDataService != null) {
            metaDataService.emptyCache();
        }
        Application.getAccountPreferences().saveValue("meta_version",
                "", true);
    }

    private void migrate(final Listener listener) {
        AccountPreferences preferences = Application.getAccountPreferences();
        // Refreshed before reading, so the migrated version comes from current storage.
        preferences.refresh();
        String lastVersion = preferences.getMigratedVersion();
        if (!TextUtils.isEmpty(lastVersion)) {
            preferences.setCustomerCacheValid(false);
            preferences.setContactCacheValid(false);
            preferences.setTodoCacheValid(false);
        }
        try {
            // When the versions match, onComplete is called without onStart, so no dialog is
            // shown.
            if (appVersion.equals(lastVersion)) {
                listener.onComplete();
                return;
            }
            listener.onStart();
            // Steps run in ascending threshold order, and the later ones need a non-empty
            // lastVersion. An empty version gets only the database clear and the PushHistory
            // table. If compareVersion ranks "2.0.3" below "2.0.6" and "2.0.7", a lastVersion of
            // "2.0.3" skips the first four steps and runs the last two.
            if (lastVersion.isEmpty() || Utils.compareVersion(lastVersion, "2.0.0") < 0) {
                clearDatabase();
            }
            if (lastVersion.isEmpty() || Utils.compareVersion(lastVersion, "2.0.1") < 0) {
                // createTableIfNotExists makes this harmless if the table is already there.
                TableUtils.createTableIfNotExists(Utils.getDatabaseHelper().getConnectionSource(),
                        PushHistory.class);
            }
            if (!TextUtils.isEmpty(lastVersion) && Utils.compareVersion(lastVersion, "2.0.2") < 0) {
                addUserDefinedColumns();
            }
            if (!TextUtils.isEmpty(lastVersion) && Utils.compareVersion(lastVersion, "2.0.3") < 0) {
                TableUtils.createTableIfNotExists(Utils.getDatabaseHelper().getConnectionSource(),
                        ContactReminder.class);
            }
            if (!TextUtils.isEmpty(lastVersion) && Utils.compareVersion(lastVersion, "2.0.6") < 0) {
                clearMetaDataCache();
                updateUserVisibility();
                // add finishTime field
                try {
                    String tableName = DatabaseTableConfig.extractTableName(Todo.class);
                    String addColumnSql = "ALTER TABLE " + tableName
                            + " ADD COLUMN finishTime BIGINT ";
                    SQLiteDatabase db = Utils.getDatabaseHelper().getWritableDatabase();
                    db.execSQL(addColumnSql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String tableName = DatabaseTableConfig.extractTableName(OriginTodo.class);
                    String addColumnSql = "ALTER TABLE " + tableName
                            + " ADD COLUMN finishTime BIGINT ";
                    SQLiteDatabase db = Utils.getDatabaseHelper().getWritableDatabase();
                    db.execSQL(addColumnSql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(lastVersion) && Utils.compareVersion(lastVersion, "2.0.7") < 0) {
                new Upgrade(new Upgrade207(Utils.getDatabaseHelper().getWritableDatabase())).run();
            }
            // pull sync data for these users
            if (!lastVersion.isEmpty()) {
                if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
                    listener.onError(context.getString(R.string.no_net_error));
                    return;
                }
                Application.getLoginService().login(new LoginService.LoginListener() {
                    @Override
                    public void onFailed(LoginService.StatusEvent e) {
                        // The numeric error code is turned into a message through ErrorMsg.
                        listener.onError(ErrorMsg.getErrorMessage(String.valueOf(e.getErrorCode())));
                    }

                    @Override
                    public void onSuccess() {
                        pullSyncData(listener, preferences);
                    }
                });
            } else {
                pullSyncData(listener, preferences);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            listener.onError(errorMessage);
        }
    }

    /**
     * Sets the visible flag on User rows according to the level stored for the tenant id. Level 0
     * shows every user with userId above 0. Level 1 shows users whose UserLevel parentId is this
     * id; for id 42 that is the rows with parentId=42. Any other level shows only the user itself.
     * No UserLevel row means nothing changes.
     */
    private void updateUserVisibility() {
        try {
            long userId = SyncABContactManager.getAppTenantId();
            UserLevel userLevel = Utils.getDatabaseHelper().getUserLevelDao().queryForId(userId);
            if (userLevel != null) {
                String userTableName = DatabaseTableConfig.extractTableName(User.class);
                String userLevelTableName = DatabaseTableConfig.extractTableName(UserLevel.class);
                // parse user permission
                String sql = "";
                switch (userLevel.userLevel) {
                    case 0: {
                        // root user
                        sql = String.format("UPDATE %s SET visible=1 WHERE userId>0",
                                userTableName);
                        break;
                    }
                    case 1: {
                        // children users
                        sql = String.format("UPDATE %s SET visible=1 WHERE userId in (select userId from %s where parentId=%s)",
                                userTableName, userLevelTableName, userId);
                        break;
                    }
                    default: {
                        // self
                        sql = String.format("UPDATE %s SET visible=1 WHERE userId=%s",
                                userTableName, userId);
                        break;
                    }
                }
                if (!TextUtils.isEmpty(sql)) {
                    Utils.getDatabaseHelper().getWritableDatabase().execSQL(sql);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //2.0.2添加自定义列
    private void addUserDefinedColumns() throws SQLException {
        // The whole loop runs in one transaction. Inside each index, an exception at any ALTER
        // skips the remaining tables for that column, and the loop continues with the next index.
        TransactionManager.callInTransaction(Utils.getDatabaseHelper().getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                //添加field41到field100自定义字段
                for (int index = 41; index <= 100; index++) {
                    String column = "field" + index;
                    try {
                        String tableName = DatabaseTableConfig.extractTableName(CustomerV3.class);
                        String addColumnSql = "ALTER TABLE " + tableName
                                + " ADD COLUMN " + column + " varchar";
                        SQLiteDatabase db = Utils.getDatabaseHelper().getWritableDatabase();
                        db.execSQL(addColumnSql);
                        tableName = DatabaseTableConfig.extractTableName(OriginCustomerV3.class);
                        addColumnSql = "ALTER TABLE " + tableName
                                + " ADD COLUMN " + column + " varchar";
                        db = Utils.getDatabaseHelper().getWritableDatabase();
                        db.execSQL(addColumnSql);
                        tableName = DatabaseTableConfig.extractTableName(ContactV3.class);
                        addColumnSql = "ALTER TABLE " + tableName
                                + " ADD COLUMN " + column + " varchar";
                        db = Utils.getDatabaseHelper().getWritableDatabase();
                        db.execSQL(addColumnSql);
                        tableName = DatabaseTableConfig.extractTableName(OriginContactV3
                                .class);
                        addColumnSql = "ALTER TABLE " + tableName
                                + " ADD COLUMN " + column + " varchar";
                        db = Utils.getDatabaseHelper().getWritableDatabase();
                        db.execSQL(addColumnSql);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
    }

    private void pullSyncData(final Listener listener, final AccountPreferences preferences) {
        final SyncPullData syncPullData = new SyncPullData(context);
        // Read before pulling, so pullIfEmpty sees the sync time from before this pull.
        final long syncTime = preferences.getLastSyncTime();
        syncPullData.setListener(new SyncPullData.SyncPullDataListener() {
            @Override
            public void onSyncFinished() {
                // An empty error message counts as success; only then is appVersion stored as
                // migrated.
                if (TextUtils.isEmpty(syncPullData.getErrorMessage())) {
                    // set migrated version
                    preferences.setMigratedVersion(appVersion);
                    pullIfEmpty(listener, syncTime);
                } else {
                    listener.onError(syncPullData.getErrorMessage());
                }
            }
        });
        syncPullData.pullData();
    }

    private void pullIfEmpty(final Listener listener, long syncTime) {
        if (syncTime == 0) {
            long contactCount = Utils.getDatabaseHelper().countContacts();
            long customerCount = Utils.getDatabaseHelper().countCustomers();
            long todoCount = Utils.getDatabaseHelper().countTodos();
            if (contactCount == 0 && customerCount == 0 && todoCount == 0) {
                // pull data as a new user
                SyncPullData syncPullData = new SyncPullData(context);
                syncPullData.setListener(new SyncPullData.SyncPullDataListener() {
                    @Override
                    public void onSyncFinished() {
                        listener.onComplete();
                    }
                });
                syncPullData.pullDemoData();
            } else {
                listener.onComplete();
            }
        } else {
            listener.onComplete();
        }
    }

    private static void removeDatabaseFile(String databasePath) throws SQLException {
    }

    /**
     * Returns null when either id is null or empty. Otherwise, with userId "7" and tenant "3", it
     * builds the app's databases directory plus "csp_customer_7_3_obj".
     */
    private static String getDatabasePath(AccountPreferences preferences) {
        String userId = preferences.getUserId();
        String tenancyId = preferences.getTenantId();
        if (userId == null || tenancyId == null || userId.length() == 0
                || tenancyId.length() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("csp_customer_").append(userId).append("_").append(tenancyId)
                .append("_").append("obj");
        String databaseName = builder.toString();
        String databasePath = "/data/data/" + Application.getContext().getPackageName() +
                "/databases" + "/" + databaseName;
        return databasePath;
    }

    /**
     * removeDatabaseFile is called only when the ids yield a path and no file exists at that path.
     */
    private static void removeStaleDatabase() {
        AccountPreferences preferences = Application.getAccountPreferences();
        String staleDatabasePath = getDatabasePath(preferences);
        if (staleDatabasePath != null) {
            String curDatabasePath = getDatabasePath(preferences);
            if (!TextUtils.isEmpty(curDatabasePath)) {
                File curDatabaseFile = new File(curDatabasePath);
                if (!curDatabaseFile.exists()) {
                    try {
                        removeDatabaseFile(staleDatabasePath);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //根据服务器返回的元数据添加定义属性到本地数据库，有就不处理
    public static void syncUserDefinedMappings() {
        // Runs before the mappings are read.
        removeStaleDatabase();
        String[] entityTypes = {"Customer", "Contact"};
        MetaDataService service = Application.getService(MetaDataService.class);
        if (service != null) {
            for (String entityType : entityTypes) {
                // A type without cached metadata is skipped.
                EntityMetadata metaData = service.getCachedMetaData(entityType);
                if (metaData != null) {
                    // Existing mappings are loaded once per type and compared without regard to
                    // case, on both field name and entity type.
                    List<UserDefinedFieldMapping> userDefinedFieldMappings =
                            UserDefinedFieldMapping.getMappingByType(entityType);
                    for (FieldMetadata fieldMetadata : metaData.fields.values()) {
                        if (fieldMetadata.isUserDefined) {
                            //检查是否在本地中已经存在这个属性
                            boolean isExist = false;
                            if (userDefinedFieldMappings != null && userDefinedFieldMappings.size() > 0) {
                                for (UserDefinedFieldMapping mapping : userDefinedFieldMappings) {
                                    if (mapping.fieldName.equalsIgnoreCase(fieldMetadata.name)
                                            && mapping.entityType.equalsIgnoreCase(entityType)) {
                                        isExist = true;
                                        break;
                                    }
                                }
                            }
                            if (!isExist) {
                                UserDefinedFieldMapping.addMapping(entityType,
                                        fieldMetadata.name);
                            }
                        }
                    }
                }
            }
        }
    }
}
