/*
 * Work-record row of the WorkRecord table with a factory for new, not yet synced records and a
 * test on the id range.
 */
package com.norrovan.csp.customer.data;

import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.utils.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@JsonIgnoreProperties( ignoreUnknown = true )
@DatabaseTable( tableName = "WorkRecord" )
public class WorkRecordV3 extends OriginWorkRecordV3 implements Serializable{
	private static final long serialVersionUID = 1L;

    /**
     * 创建一个新的新建工作记录对象
     * 
     */
    public static WorkRecordV3 createNewWorkRecord() {
        long userId = 0;
        // The account id is stored as text: empty gives 0, and non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        String uid = Application.getAccountPreferences().getUserId();
        if (!TextUtils.isEmpty(uid)) {
            userId = Long.parseLong(uid);
        }
        final WorkRecordV3 workRecord = new WorkRecordV3();

        // A fresh local id serves as both id and localId, with syncState 1.
        workRecord.id = Utils.getDbHelper().nextLocalId();
        workRecord.localId = workRecord.id;
        workRecord.syncState = 1;

        workRecord.createdBy = userId;
        workRecord.owner = userId;
        workRecord.lastModifiedDate = System.currentTimeMillis();
        workRecord.status = "";
        return workRecord;
    }
    
    
    public boolean isSimpleRecord(){
        // True only for ids from -1000 to -2 inclusive, so -5 is one, while -1 and -1001 are not.
        return (id <= -2 && id >= -1000)?(true):(false);
    }
}
