/*
 * Shared base for save view models. It defines the change and operation codes, their string
 * lookups, and the event classes that carry sync and data-change notices. It also provides id
 * helpers that sort a numeric id into unset, temporary or server-assigned.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.core.OnceViewModel;

import java.util.Map;
import java.util.Set;

public class BaseSaveModel  extends OnceViewModel {

	/**
	 * One-letter codes for add, modify and delete; fromValue searches linearly and throws
	 * IllegalArgumentException for any other input, including null or a lowercase "a".
	 */
	public enum DataChangedType {
		ADD("A"),
		MODIFY("M"),
		DELETE("D");
		private final String TypeName;
		DataChangedType(String type){
			this.TypeName=type;
		}
		public String getTypeName(){
			return TypeName;
		}
		public static DataChangedType fromValue(String value){
			for(DataChangedType op : DataChangedType.values()){
				if(op.getTypeName().equals(value)){
					return op;
				}
			}
			throw new IllegalArgumentException(value);
		}
	};
	
	/**
	 * Maps entity and relation names to constants; fromValue matches case-sensitively, so
	 * "customerRecord" finds CUSTOMER_RECORD but "CustomerRecord" throws.
	 */
	public enum OperationType {
		CUSTOMER("Customer"),
		CONTACT("Contact"),
		RECORD("WorkRecord"),
		ATTACHMENT("Attachment"),
		COMMENT("Comment"),
		TODO("Todo"),
		CHECKIN("Checkin"),
		CUSTOMER_RECORD("customerRecord"),
		CUSTOMER_TODO("customerTodo"),
		RECORD_COMMENT("recordComment"),
		CUSTOMER_CONTACT("customerContact"),
		CUSTOMER_RELOAD("customerReLoad"),
		RECORD_RELOAD("recordReload");
		private final String TypeName;
		OperationType(String type){
			this.TypeName=type;
		}
		public String getTypeName(){
			return TypeName;
		}
		public static OperationType fromValue(String value){
			for(OperationType op : OperationType.values()){
				if(op.getTypeName().equals(value)){
					return op;
				}
			}
			throw new IllegalArgumentException(value);
		}
	};
	
	/**
	 * type holds one of the int constants below; dataChange holds change constants and stays null
	 * when the one-argument constructor is used.
	 */
	public static class SyncLoadEndEvent{
		public final static int LOAD_SUCCESS = 0;
		public final static int LOAD_FAILED = 1;
		public final static int LOAD_COMPLETE = 2;
		public final static int CUSTOMER_DATA_CHANGE = 3;
		public final static int RECORD_DATA_CHANGE = 4;
		public final static int CONTACT_DATA_CHANGE = 5;
		public final static int USER_DATA_CHANGE = 6;
		public final static int TODO_DATA_CHANGE = 7;
		public final static int CHECKIN_DATA_CHANGE = 8;
		public int type;
		public Set<Integer> dataChange;
		public SyncLoadEndEvent(int type){
			this.type = type;
		}
		public SyncLoadEndEvent(int type,Set<Integer> changes){
			this.type = type;
			dataChange = changes;
		}
	}
	/**
	 * Carries a changed data map with its type name and change kind; draftId is passed through
	 * unchanged.
	 */
	public static class SyncDataEvent{
		private final Map<String, Object> data;
		private final String typeName;
		private final DataChangedType changedType;
		private final String draftId;

		public SyncDataEvent(Map<String, Object> data, String typeName, DataChangedType changedType,String draftId){
			this.data = data;
			this.draftId = draftId;
			this.typeName = typeName;
			this.changedType = changedType;
		}

		public Map<String, Object> getData(){
			return data;
		}
		public String getTypeName(){
			return this.typeName;
		}
		public DataChangedType getChangedType(){
			return this.changedType;
		}

		public String getDraftId() {
			return draftId;
		}
	}
	/**
	 * Records which row changed; parentId stays 0 unless the four-argument constructor or
	 * setParentId sets it.
	 */
	public static class DataChangedEvent{
        private long id;
		private final String typeName;
		private final DataChangedType changedType;
		private long parentId;
		public DataChangedEvent(long id, String typeName, DataChangedType changedType){
            this.id = id;
			this.typeName = typeName;
			this.changedType = changedType;
		}
		public DataChangedEvent(long id, String typeName, DataChangedType changedType,long parentId){
            this.id = id;
			this.typeName = typeName;
			this.changedType = changedType;
			this.parentId = parentId;
		}
        public long getId(){
            return this.id;
        }
		public String getTypeName(){
			return this.typeName;
		}
		public DataChangedType getChangedType(){
			return this.changedType;
		}
        public void setId(long id) {
            this.id = id;
        }


		public long getParentId() {
			return parentId;
		}

		public void setParentId(long parentId) {
			this.parentId = parentId;
		}
	}
	public static class UserLogoutEvent{}
	
	protected final Context context;
	protected Map<String, Object> data;
	protected String message;

	/**
	 * message starts empty, so getMessage never returns null before a subclass assigns it.
	 */
	public BaseSaveModel(Context context) {
		this.message = "";
		this.context = context;
	}

	public String getMessage() {
		return this.message;
	}
	/**
	 * Temporary ids are any negative value except -1: -5 gives true, while -1 and 0 give false and
	 * count as new ids instead.
	 */
	public static boolean isTempId(long id){
		if(id < 0 && id != -1){
			return true;
		}
		return false;
	}

	/** A row that has not reached the server yet carries a temporary (local) id. */
	public static boolean isLocalId(long id){
		return isTempId(id);
	}

	/** No id at all: unset (0) or the "none" marker -1. */
	public static boolean isEmptyId(long id){
		return isNewId(id);
	}

	/**
	 * 0 and -1 both mean no id yet; every positive id is neither new nor temporary.
	 */
	public static boolean isNewId(long id){
		if(id == 0 || id == -1){
			return true;
		}
		return false;
	}
}
