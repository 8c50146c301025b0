/*
 * Base for database upgrade steps: each subclass gets the open SQLiteDatabase in its constructor
 * and applies its schema changes in upgrade(), and may call clearMetaCache so that metadata is
 * reloaded afterwards.
 */
package com.norrovan.csp.customer.logical;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norrovan.app.Application;
import com.norrovan.app.services.metadata.MetaDataService;

public abstract class BaseUpgrade {

    protected SQLiteDatabase database;

    public BaseUpgrade(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * @annotation 每个升级脚本的具体实现
     */
    public abstract void upgrade() throws SQLException;

    /**
     * @annotation 清除元数据缓存并重置元数据版本
     */
    protected void clearMetaCache() {

        // The service lookup may return null, so the in-memory cache is emptied only when the
        // service exists, while the stored meta_version is overwritten either way.
        MetaDataService metaDataService = Application.getService(MetaDataService.class);
        if (metaDataService != null) {
            metaDataService.emptyCache();
        }

        Application.getAccountPreferences().saveString(
                "meta_version", "", true);
    }

}
