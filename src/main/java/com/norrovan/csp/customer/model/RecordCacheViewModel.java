/*
 * Stores and updates work records in the local database through the shared DataHelper. Callers use
 * it to save, delete, rewrite the attachment JSON column or update a cached record.
 * saveOrDeleteRecord first looks up the cached row by localId. If the row exists, it saves over
 * it, or deletes it and refreshes the owning customer's last status. If no row exists, it hands
 * the record and the delete flag to saveWorkRecordQuick.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

public class RecordCacheViewModel {
	
	private Context context;
	private String recordTypeName = BaseSaveModel.OperationType.RECORD.getTypeName();
	
	public RecordCacheViewModel(Context context){
		this.context = context;
	}
	
	public void saveRecord(WorkRecordV3 record, long customerID, boolean isLocal, boolean isNeedSync){
		Utils.getDataHelper().saveWorkRecord(record, customerID, false, isLocal, isNeedSync);
	}
	
	public void saveOrDeleteRecord(WorkRecordV3 record, boolean isForDeleteFlag){
		DataHelper helper = Utils.getDataHelper();
		long id = record.localId;
		WorkRecordV3 cacheRec = helper.findWorkRecordById(id);
		if(cacheRec != null){
			if(isForDeleteFlag == false){
				saveRecord(record, record.customer, false, false);
			}else{
				deleteRecord(id);
				// The customer id comes from the cached copy, which was read before the delete,
				// and a value of 0 skips the status refresh.
				if(cacheRec.customer != 0){
					DataHelper.refreshCustomerLastStatus(cacheRec.customer);
				}	
			}
		}else{
			helper.saveWorkRecordQuick(record, isForDeleteFlag);
		}
	}
	
	public void deleteRecord(long id){
		Utils.getDataHelper().deleteWorkRecordById(id);
	}
	
	public void updateAttachmentData(long id, ArrayList<AttachmentV3> list){
		DataHelper helper = Utils.getDataHelper();
		// Overwrites only the attachmentData column of the row whose id matches, storing the list
		// as JSON; an SQLException is printed and swallowed, and the row is left as it was.
		try {
			UpdateBuilder<WorkRecordV3, Long> updateBuilder = helper
					.getWorkRecordDao().updateBuilder();
			updateBuilder.where().eq(
					"id",id);
			updateBuilder.updateColumnValue(
					"attachmentData", Utils.toJson(list));
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void cacheRecord(WorkRecordV3 record){
		Utils.getDataHelper().updateWorkRecord(record);
	}
}
