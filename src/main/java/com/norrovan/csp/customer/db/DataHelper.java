package com.norrovan.csp.customer.db;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.Comment;
import com.norrovan.csp.customer.data.ContactReminder;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.OriginContactV3;
import com.norrovan.csp.customer.data.OriginCustomerV3;
import com.norrovan.csp.customer.data.OriginTodo;
import com.norrovan.csp.customer.data.OriginWorkRecordV3;
import com.norrovan.csp.customer.data.PushHistory;
import com.norrovan.csp.customer.data.SystemContactCacheData;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.TodoTipItem;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.data.UserDefinedFieldMapping;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.entity.RemindAttribute;
import com.norrovan.csp.customer.entity.SearchHistory;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.BaseSaveModel.DataChangedEvent;
import com.norrovan.csp.customer.model.BaseSaveModel.DataChangedType;
import com.norrovan.csp.customer.model.BaseSaveModel.OperationType;
import com.norrovan.csp.customer.model.TodoSaveViewModel;
import com.norrovan.csp.customer.service.SyncDataService;
import com.norrovan.csp.customer.utils.DateTime;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 基于ormlite的数据库帮助类
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Tag strings passed to DataChangedEvent so listeners can tell which kind of entity changed;
	 * each is read once from OperationType when the class loads.
	 */
	public static final String customerTypeName = OperationType.CUSTOMER.getTypeName();
	public static final String recordTypeName = OperationType.RECORD.getTypeName();
	public static final String todoTypeName = OperationType.TODO.getTypeName();
	public static final String contactTypeName = OperationType.CONTACT.getTypeName();
	public static final String attachmentTypeName = OperationType.ATTACHMENT.getTypeName();
	public static final String commentTypeName = OperationType.COMMENT.getTypeName();
	public static final String customerTodoTypeName = OperationType.CUSTOMER_TODO.getTypeName();
	public static final String customerRecordTypeName = OperationType.CUSTOMER_RECORD.getTypeName();
	public static final String customerContactTypeName = OperationType.CUSTOMER_CONTACT.getTypeName();
	public static final String recordCommentTypeName = OperationType.RECORD_COMMENT.getTypeName();
	public static final String customerReloadTypeName = OperationType.CUSTOMER_RELOAD.getTypeName();
	public static final String recordReloadTypeName = OperationType.RECORD_RELOAD.getTypeName();

	/* ormlite数据库dao操作对象 */
	private Dao<CustomerV3, Long> customerDao = null;
	/**
	 * Each DAO field starts null and is built by its getter on first use, then reused for later
	 * calls; some getters are synchronized and some are not.
	 */
	private Dao<OriginCustomerV3, Long> originCustomerDao = null;
	private Dao<WorkRecordV3, Long> workRecordDao = null;
	private Dao<OriginWorkRecordV3, Long> originWorkRecordDao = null;
	private Dao<ContactV3, Long> contactDao = null;
	private Dao<OriginContactV3, Long> originContactDao = null;
	private Dao<User, Long> userDao = null;
	private Dao<Comment, Long> commentDao = null;
	private Dao<UserDefinedFieldMapping, String> userDefinedFieldMappingDao = null;
	private Dao<TodoTipItem, Long> todoTipItemDao = null;
	private Dao<Todo, Long> todoDao = null;
	private Dao<OriginTodo, Long> originTodoDao = null;
	private Dao<SystemContactCacheData, Long> systemContactCacheDao = null;
	private Dao<PushHistory, Long> pushHistoryDao = null;
	private Dao<ContactReminder, Long> contactReminderDao = null;
	private Dao<CheckIn, Long> checkInDao = null;
	private Dao<UserLevel, Long> userLevelDao = null;

	/** 客户缓存 */
	public HashMap<Long, CustomerV3> customerMap = new HashMap<Long, CustomerV3>();

	/** 跟进记录缓存 */
	public HashMap<Long,WorkRecordV3> workRecordMap = new HashMap<Long,WorkRecordV3>();

	/** 联系人缓存 */
	public HashMap<Long, ContactV3> contactMap = new HashMap<Long, ContactV3>();

	/** 评论缓存 */
	public HashMap<Long, Comment> commentMap = new HashMap<Long, Comment>();

	/** 待办缓存 */
	public HashMap<Long, Todo> todoMap = new HashMap<Long, Todo>();
	
	boolean cacheEnabled =true;
	
	/**
	 * This getter and the next three let a failed getDao throw SQLException to the caller; the
	 * field is set only after the DAO is built, so a failed attempt is retried on the next call.
	 */
	public Dao<CheckIn, Long> getCheckInDao() throws SQLException {
		if (null == checkInDao) {
			checkInDao = getDao(CheckIn.class);
		}
		return checkInDao;
	}
	
	public Dao<SystemContactCacheData, Long> getSystemContactCacheDao() throws SQLException {
		if (systemContactCacheDao == null) {
			systemContactCacheDao = getDao(SystemContactCacheData.class);
		}
		return systemContactCacheDao;
	}
	
	public Dao<PushHistory, Long> getPushHistoryDao() throws SQLException{
		if (pushHistoryDao == null) {
			pushHistoryDao = getDao(PushHistory.class);
		}
		return pushHistoryDao;
		
	}
	public Dao<ContactReminder, Long> getContactReminderDao() throws SQLException {
		if(contactReminderDao == null){
			contactReminderDao = getDao(ContactReminder.class);
		}
		return contactReminderDao;
	}

	/**
	 * Every construction also initializes the shared UserCache, which findUserById reads from
	 * instead of the user table.
	 */
	public DataHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
		// 将用户缓存初始化
		UserCache.init();
	}

	/**
	 * Creates all eighteen tables inside a single transaction. TransactionManager commits only
	 * when call() returns, so if any createTable throws, the tables created before it are rolled
	 * back. The exception is printed rather than passed on.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, final ConnectionSource connectionSource) {
		try {
			TransactionManager.callInTransaction(connectionSource,
					new Callable<Object>() {
						public Void call() throws Exception {
							// called in a transaction so do multiple calls to create, etc.
							// here...
							TableUtils.createTable(connectionSource, CustomerV3.class);
							TableUtils.createTable(connectionSource, WorkRecordV3.class);
							TableUtils.createTable(connectionSource, ContactV3.class);
							TableUtils.createTable(connectionSource, User.class);
							TableUtils.createTable(connectionSource, UserLevel.class);
							TableUtils.createTable(connectionSource, Comment.class);
							TableUtils.createTable(connectionSource, Todo.class);
							TableUtils.createTable(connectionSource, CheckIn.class);

							TableUtils.createTable(connectionSource, OriginCustomerV3.class);
							TableUtils.createTable(connectionSource, OriginWorkRecordV3.class);
							TableUtils.createTable(connectionSource, OriginContactV3.class);
							TableUtils.createTable(connectionSource, OriginTodo.class);
							TableUtils.createTable(connectionSource, SearchHistory.class);
							TableUtils.createTable(connectionSource, SystemContactCacheData.class);
							TableUtils.createTable(connectionSource, UserDefinedFieldMapping.class);
							TableUtils.createTable(connectionSource, TodoTipItem.class);
							TableUtils.createTable(connectionSource, PushHistory.class);
							TableUtils.createTable(connectionSource, ContactReminder.class);

							return null;
						}
					});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, ConnectionSource arg1, int oldVersion, int newVersion) {
 
	}

	/**
	 * If getDao throws, the error is printed and null is returned; the field stays null, so the
	 * next call tries again.
	 */
	public Dao<CustomerV3, Long> getCustomerDao() {
		if (customerDao == null) {
			try {
				customerDao = getDao(CustomerV3.class);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return customerDao;
	}

	/**
	 * synchronized makes the null check and assignment one step per caller, so two threads cannot
	 * interleave inside this getter.
	 */
	public synchronized Dao<OriginCustomerV3, Long> getOriginCustomerDao() {
		if (originCustomerDao == null) {
			try {
				originCustomerDao = getDao(OriginCustomerV3.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return originCustomerDao;
	}

	public synchronized Dao<OriginTodo, Long> getOriginTodoDao() {
		if (originTodoDao == null) {
			try {
				originTodoDao = getDao(OriginTodo.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return originTodoDao;
	}

	public Dao<WorkRecordV3, Long> getWorkRecordDao() {
		if (workRecordDao == null) {
			try {
				workRecordDao = getDao(WorkRecordV3.class);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return workRecordDao;
	}

	public Dao<Todo, Long> getTodoDao() {
		if (todoDao == null) {
			try {
				todoDao = getDao(Todo.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return todoDao;
	}

	public synchronized Dao<OriginWorkRecordV3, Long> getOriginWorkRecordDao() {
		if (originWorkRecordDao == null) {
			try {
				originWorkRecordDao = getDao(OriginWorkRecordV3.class);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return originWorkRecordDao;
	}

	public Dao<ContactV3, Long> getContactDao() {
		if (contactDao == null) {
			try {
				contactDao = getDao(ContactV3.class);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return contactDao;
	}

	public synchronized Dao<OriginContactV3, Long> getOriginContactDao() {
		if (originContactDao == null) {
			try {
				originContactDao = getDao(OriginContactV3.class);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return originContactDao;
	}
	

	public synchronized Dao<User, Long> getUserDao() {
		if (userDao == null) {
			try {
				userDao = getDao(User.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return userDao;
	}
	
	public synchronized Dao<Comment, Long> getCommentDao() {
		if (commentDao == null) {
			try {
				commentDao = getDao(Comment.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return commentDao;
	}
	public synchronized Dao<UserDefinedFieldMapping, String> getUserDefinedFieldMappingDao() {
		if (userDefinedFieldMappingDao == null) {
			try {
				userDefinedFieldMappingDao = getDao(UserDefinedFieldMapping.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return userDefinedFieldMappingDao;
	}
	
	
	public synchronized Dao<TodoTipItem, Long> getTodoTipItemDao() {
		if (todoTipItemDao == null) {
			try {
				todoTipItemDao = getDao(TodoTipItem.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return todoTipItemDao;
	}

	/**
	 * Matches only the id column. When columns is non-null, only those columns are loaded and the
	 * other fields of the returned object keep their defaults; the save methods pass
	 * {"id","syncState"} because they only need to know whether a row exists. Returns null when no
	 * row matches or on SQL error.
	 */
	public CustomerV3 queryCustomer(long id, String[] columns) {
		CustomerV3 info = null;
		try {
			QueryBuilder<CustomerV3, Long> queryBuilder = getCustomerDao().queryBuilder();
			queryBuilder.where().eq("id", id);
			if (null != columns) queryBuilder.selectColumns(columns);

			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Matches a row whose id or localId equals the argument and loads every column, so one call
	 * finds an entity by its current id or its earlier local id; queryForFirst returns the first
	 * match if both exist.
	 */
	public CustomerV3 findCustomerById(long id) {
		CustomerV3 info = null;
		try {
			QueryBuilder<CustomerV3, Long> queryBuilder = getCustomerDao().queryBuilder();
			queryBuilder.where().eq("id", id).or().eq("localId", id);
			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Same id-or-localId lookup for check-ins; a failure to build the DAO is caught here as
	 * SQLException and yields null.
	 */
	public CheckIn findCheckInById(long id) {
		CheckIn record = null;
		try {
			QueryBuilder<CheckIn, Long> queryBuilder;
			queryBuilder = getCheckInDao().queryBuilder();
			queryBuilder.where().eq("id", id).or().eq("localId", id);
			record = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return record;
	}

	public OriginTodo queryOriginTodo(long id, String[] columns) {
		OriginTodo info = null;
		try {
			QueryBuilder<OriginTodo, Long> queryBuilder = getOriginTodoDao().queryBuilder();
			queryBuilder.where().eq("id", id);
			if (null != columns) queryBuilder.selectColumns(columns);

			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	public OriginCustomerV3 queryOriginCustomer(long id, String[] columns) {
		OriginCustomerV3 info = null;
		try {
			QueryBuilder<OriginCustomerV3, Long> queryBuilder = getOriginCustomerDao().queryBuilder();
			queryBuilder.where().eq("id", id);
			if (null != columns) queryBuilder.selectColumns(columns);

			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Like queryCustomer this matches id only; findWorkRecordById is the variant that also accepts
	 * a localId.
	 */
	public WorkRecordV3 queryWorkRecord(long id, String[] columns) {
		WorkRecordV3 info = null;
		try {
			QueryBuilder<WorkRecordV3, Long> queryBuilder = getWorkRecordDao().queryBuilder();
			queryBuilder.where().eq("id", id);
			if (null != columns) queryBuilder.selectColumns(columns);

			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	public WorkRecordV3 findWorkRecordById(long id) {
		WorkRecordV3 info = null;
		try {
			QueryBuilder<WorkRecordV3, Long> queryBuilder = getWorkRecordDao().queryBuilder();
			queryBuilder.where().eq("id", id).or().eq("localId", id);
			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * An ownerId of -1 skips the where clause and returns every user; any other value filters on
	 * userId. Returns null on error.
	 */
	public List<User> queryUsers(long ownerId, String[] columns) {
		List<User> users = null;
		try {
			QueryBuilder<User, Long> queryBuilder = getUserDao().queryBuilder();
			if(ownerId != -1)
				queryBuilder.where().eq("userId", ownerId);
			if (null != columns) queryBuilder.selectColumns(columns);

			users = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return users;
	}
	
	

	public Comment queryComment(long id, String[] columns) {
		Comment info = null;
		try {
			QueryBuilder<Comment, Long> queryBuilder = getCommentDao().queryBuilder();
			queryBuilder.where().eq("id", id);
			if (null != columns) queryBuilder.selectColumns(columns);

			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	public void attachCustomersToTodos(List<Todo> todos) {
		try {
			List<String> ids = new ArrayList<String>();
			for (Todo todo : todos) {
				ids.add("" + todo.customer);
			}
			Map<Long , CustomerV3> customerInfos = Utils.getDataHelper().loadCustomersByIds(ids);
			for (Todo todo : todos) {
				try{
				 	todo.customerV3 = customerInfos.get(todo.customer );
				}catch(Exception e){}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs one IN query over the given ids and keys the results by customer id, so duplicate ids
	 * collapse into one entry. On error the map holds only what was added before the failure.
	 */
	public Map<Long,CustomerV3> loadCustomersByIds(List<String> ids){
		Dao<CustomerV3, Long> dao = getCustomerDao();

		Map<Long,CustomerV3> infoMap = new HashMap<Long,CustomerV3>();
		try {
			QueryBuilder<CustomerV3,Long> builder =   dao.queryBuilder();
			List<CustomerV3> queryResultInfos =  builder.where().in("id", ids.toArray()).query();
			for (CustomerV3 customerInfo : queryResultInfos) {
				infoMap.put(customerInfo.id, customerInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return infoMap;
	}
	
	/** 未完成任务数量 */
	public long countUnfinishedTodos() {
		long count = 0;
		try {
			QueryBuilder<Todo, Long> qb = Utils.getDataHelper().getTodoDao().queryBuilder();
			Where<Todo, Long> where = qb.where();
			where.eq("status", "TODO");
			// 筛选出当前用户
			where.and().eq("owner", Application.getAccountPreferences().getUserId());
			// 查询未被删除
			where.and().ne("syncState", 3);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/** 今日待办数量 */
	public long countTodayTodos() {
		// Same filters as countUnfinishedTodos plus planTime between today's start and end;
		// BETWEEN includes both ends.
		long count = 0;
		try {
			QueryBuilder<Todo, Long> qb = Utils.getDataHelper().getTodoDao().queryBuilder();
			Where<Todo, Long> where = qb.where();
			// 筛选出当前用户
			where.eq("owner", Application.getAccountPreferences().getUserId());

			where.and().between("planTime", DateTime.getTodayStart(), DateTime.getTodayEnd())
					.and().eq("status", "TODO");
			// 查询未被删除
			where.and().ne("syncState", 3);

			qb.setWhere(where);
			count = qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/** 本周待办数量 */
	public long countTodosInPeriod() {
		long count = 0;
		try {
			QueryBuilder<Todo, Long> qb = Utils.getDataHelper().getTodoDao().queryBuilder();
			Where<Todo, Long> where = qb.where();
			// BETWEEN 'date 1' AND 'date 2'
			where.between("planTime", DateTime.getWeekStart(), DateTime.getWeekEnd()).and().eq("status", "TODO");
			// 查询未被删除
			where.and().ne("syncState", 3);
			// 筛选出当前用户
			where.and().eq("owner", Application.getAccountPreferences().getUserId());

			qb.setWhere(where);
			count = qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public OriginWorkRecordV3 queryOriginWorkRecord(long id, String[] columns) {
		OriginWorkRecordV3 info = null;
		try {
			QueryBuilder<OriginWorkRecordV3, Long> queryBuilder = getOriginWorkRecordDao().queryBuilder();
			queryBuilder.where().eq("id", id);
			if (null != columns) queryBuilder.selectColumns(columns);

			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	public Todo queryTodo(long id, String[] columns) {
		Todo info = null;
		try {
			QueryBuilder<Todo, Long> queryBuilder = getTodoDao().queryBuilder();
			queryBuilder.where().eq("id", id).or().eq("localId", id);
			if (null != columns) queryBuilder.selectColumns(columns);

			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	public Todo findTodoById(long id) {
		Todo info = null;
		try {
			QueryBuilder<Todo, Long> queryBuilder = getTodoDao().queryBuilder();
			queryBuilder.where().eq("id", id).or().eq("localId", id);
			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	public Todo queryTodoByWorkRecord(long workRecordId,long workRecordLocalId, String[] columns) {
		Todo info = null;
		try {
			QueryBuilder<Todo, Long> queryBuilder = getTodoDao().queryBuilder().orderBy("lastModifiedDate", false);
			queryBuilder.where().eq("workRecord", workRecordId).or().eq("workRecord", workRecordLocalId);
			if (null != columns) queryBuilder.selectColumns(columns);
			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Id-only match; findContactById below also accepts a localId.
	 */
	public ContactV3 queryContact(long id, String[] columns) {
		ContactV3 info = null;
		try {
			QueryBuilder<ContactV3, Long> queryBuilder = getContactDao().queryBuilder();
			queryBuilder.where().eq("id", id);
			if (null != columns) queryBuilder.selectColumns(columns);
			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	public ContactV3 findContactById(long id) {
		ContactV3 info = null;
		try {
			QueryBuilder<ContactV3, Long> queryBuilder = getContactDao().queryBuilder();
			queryBuilder.where().eq("id", id).or().eq("localId", id);
			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	public OriginContactV3 queryOriginContact(long id, String[] columns) {
		OriginContactV3 info=null;
		try {
			QueryBuilder<OriginContactV3, Long> queryBuilder = getOriginContactDao().queryBuilder();
			queryBuilder.where().eq("id", id);
			if (null != columns)queryBuilder.selectColumns(columns); 
			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	public void saveCustomer(CustomerV3 info, long oldId, boolean saveOrigin, boolean autoModifyLocalTime, boolean isDelete) {
		try {
			boolean isModifiedData = true;
			if(autoModifyLocalTime) info.lastModifiedDate = System.currentTimeMillis();
			if (isDelete) {
				//删除客户
				getCustomerDao().deleteById(info.id);
				getOriginCustomerDao().deleteById(info.id);
				
				// The customer row is already gone here, so queryCustomer(oldId) inside the
				// cascade finds nothing. Server-id contacts and records are therefore removed
				// outright unless info.id is itself a local id.
				deleteOrRelinkContacts(info.id, info, true);
				deleteOrRelinkWorkRecords(info.id, info, true);
				
				EventBus.getDefault().post(new DataChangedEvent(info.id, customerTypeName, DataChangedType.DELETE));
				
				//将之前该客户的待办事项和客户的关联关系解除
				detachTodosFromCustomer(info.id);

				if (isSyncEnabled()) {
					customerMap.remove(info.id);
				}
			} else {
				/*判断是否修改过，并取最新本地修改时间*/
				String[] columns = new String[] { "id", "syncState" };
				CustomerV3 oldInfo = queryCustomer(info.id, columns);
				//本地id查不到时按localId查找
				if (oldInfo == null && BaseSaveModel.isLocalId(info.id)) {
					oldInfo = queryCustomer(info.localId, columns);
					if (oldInfo != null) {
						info.id = oldInfo.id;
					}
				}
				if (oldInfo != null) {
					// A row marked deleted gets a fresh lastModifiedDate even when
					// autoModifyLocalTime is false.
					if(info.syncState == 3){
						info.lastModifiedDate = System.currentTimeMillis();
					}
					getCustomerDao().update(info);
					if(info.syncState == 3){
						EventBus.getDefault().post(new DataChangedEvent(info.id, customerTypeName, DataChangedType.DELETE));
					}else{
						EventBus.getDefault().post(new DataChangedEvent(info.id, customerTypeName, DataChangedType.MODIFY));
						// isModifiedData stays true only for a soft-deleted customer, so the two
						// cascades below soft-delete or remove its contacts and records. For a
						// normal edit it becomes false and they relink those rows to info.id
						// instead.
						isModifiedData = false;
					}
					// The Origin copy is refreshed only when the caller asks for it and the row
					// carries no sync error code.
					if (saveOrigin && info.syncErrorCode == 0) {
						getOriginCustomerDao().createOrUpdate(info);
					}
					deleteOrRelinkContacts(oldId, info, isModifiedData);
					deleteOrRelinkWorkRecords(oldId, info, isModifiedData);
					//保存客户的同时将该客户相关的任务更新
					reassignTodosCustomer(info.id,oldId);
					
					if (isSyncEnabled()) {
						customerMap.put(info.id, info);
					}
				} else {
					// A new row keeps a positive caller-supplied lastModifiedDate, otherwise takes
					// the current time; modifiedTime copies the same value.
					if(info.lastModifiedDate <= 0) info.lastModifiedDate = System.currentTimeMillis();
					info.modifiedTime = info.lastModifiedDate;
					getCustomerDao().create(info);
					// A new customer is mirrored into the Origin table when asked, and also
					// whenever its id is not local.
					if (saveOrigin || !BaseSaveModel.isLocalId(info.id)) {
						getOriginCustomerDao().createOrUpdate(info);
					}
					EventBus.getDefault().post(new DataChangedEvent(info.id, customerTypeName, DataChangedType.ADD));
					/* 将可能存在的，旧id是此customer的联系人或者工作记录的customer改为新id */
					deleteOrRelinkContacts(oldId, info, false);
					deleteOrRelinkWorkRecords(oldId, info, false);
					reassignTodosCustomer(info.id,oldId);
					
					if (isSyncEnabled()) {
						customerMap.put(info.id, info);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the customer's status column to the status of its newest non-deleted work record by
	 * contactTime, or to an empty string when it has none, and then posts a customer MODIFY event.
	 * Both statements are raw SQL run through the customer DAO; any failure is ignored silently
	 * and no event is posted.
	 */
	public static void refreshCustomerLastStatus(long customerId) {
		try {
			String recordTableName = DatabaseTableConfig.extractTableName(WorkRecordV3.class);
			String customerTableName = DatabaseTableConfig.extractTableName(CustomerV3.class);

			// "limit 0,1" takes one row starting at offset 0, which is the record with the largest
			// contactTime after the descending sort.
			String selectLastStatusSQL = "select status from "+recordTableName+" where customer="+ customerId  +" and syncState<>3 order by contactTime desc limit 0,1";
			GenericRawResults<String[]> rawResults = Utils.getDataHelper().getCustomerDao().queryRaw(selectLastStatusSQL);
			List<String[]> array = rawResults.getResults();
			String lastStatus = "";
			if(array != null && array.size() > 0) {
				lastStatus = array.get(0)[0];
			}

			String updateLastStatusSQL = "update "+customerTableName+" set status=? where id="+customerId;
			Utils.getDataHelper().getCustomerDao().executeRaw(updateLastStatusSQL, lastStatus);

			EventBus.getDefault().post(new DataChangedEvent(customerId,OperationType.CUSTOMER.getTypeName(), DataChangedType.MODIFY));
		} catch (Exception e) {
		}
	}

	private void detachTodosFromCustomer(long customerId) {
		try {
			UpdateBuilder<Todo, Long> updateBuilder =Utils.getDataHelper().getTodoDao().updateBuilder();
			updateBuilder.updateColumnValue("customer", -1);
			updateBuilder.where().eq("customer", customerId);
			updateBuilder.update();
		} catch (Exception e) {
		}
	}
	/**保存客户时，将关联旧客户id的任务改为新客户id
	 */
	private void reassignTodosCustomer(long newId,long oldId) {
		try {
			UpdateBuilder<Todo, Long> updateBuilder =Utils.getDataHelper().getTodoDao().updateBuilder();
			updateBuilder.updateColumnValue("customer", newId);
			updateBuilder.where().eq("customer", oldId);
			updateBuilder.update();
		} catch (Exception e) {
		}
	}


	/**
	 * 保存或删除工作记录
	 * 
	 * @param info  待保存的工作记录对象
	 * @param oldId 原实体ID
	 * @param saveOrigin 是否保存源记录
	 * @param autoModifyLocalTime 是否自动修改本地数据修改时间，true：System.currentTimeMillis，false：info.lastModifiedDate
	 * @param isDelete 是否删除记录
	 */
	public void saveWorkRecord(WorkRecordV3 info, long oldId, boolean saveOrigin, boolean autoModifyLocalTime, boolean isDelete) {
		// Only SQLException is caught here, while saveCustomer and saveContact catch every
		// Exception.
		try {
			long customerId = info.customer;
			if(autoModifyLocalTime) info.lastModifiedDate = System.currentTimeMillis();

			// A record with a real customer (not 0 or -1) first updates that customer's lastRecord
			// and status. The flag passed there is !saveOrigin, so only saves that skip the Origin
			// copy restamp the customer. This runs before the delete or save below, so the maximum
			// contactTime it reads comes from the table as it was.
			if(info.customer !=0 && info.customer != -1){//即 存在跟进对象
				updateCustomerLastRecord(info,!saveOrigin);
			}

			if (isDelete) {
				info.lastModifiedDate = System.currentTimeMillis();
				clearWorkRecordReminder(info.id);
				getOriginWorkRecordDao().deleteById(info.id);
				//通知界面，记录删除
				EventBus.getDefault().post(new DataChangedEvent(info.id, recordTypeName, DataChangedType.DELETE));

				if (isSyncEnabled()) {
					workRecordMap.remove(info.id);
				}
				// 修改评论关联数据
				deleteOrRelinkComments(info.id, info.id, true);

				// 除去关联任务
				updateTodoWorkRecordLinks(info.id);

				//通知客户详情，客户下记录删除
				if(info.customer!=-1 && info.customer!=0){
					EventBus.getDefault().post(new DataChangedEvent(info.id, customerRecordTypeName, DataChangedType.DELETE,  info.customer));
				}

			} else {
				/*判断是否修改过，并取最新本地修改时间*/
				String[] columns = new String[] { "id", "syncState" };
				WorkRecordV3 oldInfo = queryWorkRecord(info.id, columns);
				//本地id查不到时按localId查找
				if (oldInfo == null && BaseSaveModel.isLocalId(info.id)) {
					oldInfo = queryWorkRecord(info.localId, columns);
					if (oldInfo != null) {
						info.id = oldInfo.id;
					}
				}
				if (oldInfo != null) {
					if(info.syncState == 3){
						info.lastModifiedDate = System.currentTimeMillis();
					}
					// updateWorkRecordInDb writes every column of info to the row with info.id.
					updateWorkRecordInDb(info);

					if(info.syncState == 3){
						//通知界面，记录删除
						EventBus.getDefault().post(new DataChangedEvent(info.id, recordTypeName, DataChangedType.DELETE));
					   //通知客户详情，客户下记录删除
						if(info.customer!=-1 && info.customer!=0){
							EventBus.getDefault().post(new DataChangedEvent(info.id, customerRecordTypeName, DataChangedType.DELETE,  info.customer));
						}
					}else{
						//通知界面，记录修改
						EventBus.getDefault().post(new DataChangedEvent(info.id, recordTypeName, DataChangedType.MODIFY));
						//通知客户详情，客户下记录修改
						if(info.customer!=-1 && info.customer!=0){
							EventBus.getDefault().post(new DataChangedEvent(info.id, customerRecordTypeName, DataChangedType.MODIFY,  info.customer));
						}
					}
					// As for customers, the Origin copy is refreshed only on request and only when
					// no sync error code is set.
					if (saveOrigin && info.syncErrorCode == 0) {
						getOriginWorkRecordDao().createOrUpdate(info);
					}
					if (isSyncEnabled()) {
						workRecordMap.put(info.id, info);
					}
				} else {
					// A new record keeps a positive caller-supplied lastModifiedDate and
					// createdDate; each one that is zero or negative independently takes the
					// current time.
					if(info.lastModifiedDate <= 0) info.lastModifiedDate = System.currentTimeMillis();
					if(info.createdDate <= 0) info.createdDate = System.currentTimeMillis();

					getWorkRecordDao().create(info);
					if (saveOrigin || !BaseSaveModel.isLocalId(info.id)) {
						getOriginWorkRecordDao().createOrUpdate(info);
					}
					//通知界面，记录添加
					EventBus.getDefault().post(new DataChangedEvent(info.id, recordTypeName, DataChangedType.ADD));
					//通知客户详情，客户下记录添加
					if(info.customer!=-1 && info.customer!=0){
						EventBus.getDefault().post(new DataChangedEvent(info.id, customerRecordTypeName, DataChangedType.ADD,  info.customer));
					}

					if (isSyncEnabled()) {
						workRecordMap.put(info.id, info);
					}
				}
			}

			/*当工作记录中的客户有变化时，同步待办事项的客户*/
			syncTodoCustomerAfterSave(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Contacts take no oldId, so saving one never cascades. Otherwise it follows the same delete
	 * or upsert path, with localId fallback, Origin mirroring and cache upkeep.
	 */
	public void saveContact(ContactV3 info, boolean saveOrigin, boolean autoModifyLocalTime, boolean isDelete) {
		try {
			if(autoModifyLocalTime) info.lastModifiedDate = System.currentTimeMillis();

			// Delete removes both rows outright. The per-customer event is posted only for
			// contacts attached to a real customer (not 0 or -1).
			if (isDelete) {
				info.lastModifiedDate = System.currentTimeMillis();

				getContactDao().deleteById(info.id);
				getOriginContactDao().deleteById(info.id);
				
				//通知界面，联系人删除
				EventBus.getDefault().post(new DataChangedEvent(info.id, contactTypeName,DataChangedType.DELETE));

				if (isSyncEnabled()) {
					this.contactMap.remove(info.id);
				}
				//通知客户详情，客户下的联系人删除
				if(info.customer!=-1 && info.customer!=0){
					EventBus.getDefault().post(new DataChangedEvent(info.id, customerContactTypeName, DataChangedType.DELETE, info.customer));
				}
			} else {
				/*判断是否修改过，并取最新本地修改时间*/
				String[] columns = new String[] { "id", "syncState" };
				ContactV3 oldInfo = queryContact(info.id, columns);
				//本地id查不到时按localId查找
				if (oldInfo == null && BaseSaveModel.isLocalId(info.id)) {
					oldInfo = queryContact(info.localId, columns);
					if (oldInfo != null) {
						info.id = oldInfo.id;
					}
				}
				// Soft deletes (syncState 3) get a fresh timestamp and DELETE events; any other
				// edit posts MODIFY to both the contact list and the owning customer.
				if (oldInfo != null) {
					if(info.syncState == 3){
						info.lastModifiedDate = System.currentTimeMillis();
					}
					getContactDao().update(info);
					if(info.syncState == 3){
						//通知界面，联系人删除
						EventBus.getDefault().post(new DataChangedEvent(info.id, contactTypeName,DataChangedType.DELETE));
				    	//通知客户详情，客户下的联系人删除
						if(info.customer!=-1 && info.customer!=0){
							EventBus.getDefault().post(new DataChangedEvent(info.id, customerContactTypeName, DataChangedType.DELETE, info.customer));
						}
					}else{
						//通知界面，联系人变更
						EventBus.getDefault().post(new DataChangedEvent(info.id, contactTypeName,DataChangedType.MODIFY));
						//通知客户详情，客户下的联系人变更
						if(info.customer!=-1 && info.customer!=0){
							EventBus.getDefault().post(new DataChangedEvent(info.id, customerContactTypeName, DataChangedType.MODIFY, info.customer));
						}
					}
					if (saveOrigin && info.syncErrorCode == 0) {
						getOriginContactDao().createOrUpdate(info);
					}
					if (isSyncEnabled()) {
						this.contactMap.put(info.id, info);
					}
				} else {
					if(info.lastModifiedDate <= 0) info.lastModifiedDate = System.currentTimeMillis();

					getContactDao().create(info);
					if (saveOrigin || !BaseSaveModel.isLocalId(info.id)) {
						getOriginContactDao().createOrUpdate(info);
					}
					//通知界面，联系人添加
					EventBus.getDefault().post(new DataChangedEvent(info.id, contactTypeName,DataChangedType.ADD));
					//通知客户详情，客户下的联系人添加
					if(info.customer!=-1 && info.customer!=0){
						EventBus.getDefault().post(new DataChangedEvent(info.id, customerContactTypeName, DataChangedType.ADD, info.customer));
					}

					if (isSyncEnabled()) {
						this.contactMap.put(info.id, info);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveTodo(Todo info, long oldId, boolean saveOrigin, boolean autoModifyLocalTime, boolean isDelete){
		try {
			if(autoModifyLocalTime) info.lastModifiedDate = System.currentTimeMillis();

			boolean isNew = false;
			if (isDelete) {
				getTodoDao().deleteById(info.id);
				getOriginTodoDao().deleteById(info.id);
				//通知界面,todo删除
				EventBus.getDefault().post(new DataChangedEvent(info.id, todoTypeName,DataChangedType.DELETE)); 	
				
				if (isSyncEnabled()) {
					todoMap.remove(info.id);
				}
				
				//取消提醒
				cancelAlarm(info.id);
				cancelAlarm(info.localId); 
				
				//通知客户详情中的待办列表删除
				if(info.customer!=-1 && info.customer!=0){
					EventBus.getDefault().post(new DataChangedEvent(info.id, customerTodoTypeName,DataChangedType.DELETE,info.customer)); 
				}
			} else {
				/*判断是否修改过，并取最新本地修改时间*/
				String[] columns = new String[] { "id", "syncState","remindType","planTime" };
				// queryTodo matches id or localId and loads only the reminder fields needed for
				// the comparison below.
				Todo oldInfo = queryTodo(info.id, columns);
				// For example, stored planTime 1000 and remindType 15 against incoming planTime
				// 1000 and remindType 30 sets isNew and the alarm is rebuilt. An edit to the
				// content alone leaves the existing alarm as it is.
				if (oldInfo != null) { 
					/*检测提醒相关的字段是否变更，重新设置提醒;防止对待办字段进行过修改也将导致设置提醒  */
  					if(oldInfo.planTime != info.planTime || oldInfo.remindType!=info.remindType){
  						isNew = true;
  					}
  					if(info.syncState == 3){
						info.lastModifiedDate = System.currentTimeMillis();
					}
					getTodoDao().update(info); 
					if(info.syncState == 3){
						//通知界面,todo删除
						EventBus.getDefault().post(new DataChangedEvent(info.id, todoTypeName,DataChangedType.DELETE));
 					}else{
 						EventBus.getDefault().post(new DataChangedEvent(info.id, todoTypeName,DataChangedType.MODIFY));
 					}
					if(info.customer!=-1 && info.customer!=0){//即 存在跟进对象，通知客户详情中的待办列表变化
						if(info.syncState == 3){
							EventBus.getDefault().post(new DataChangedEvent(info.id, customerTodoTypeName,DataChangedType.DELETE,info.customer));
						}else{
							EventBus.getDefault().post(new DataChangedEvent(info.id, customerTodoTypeName,DataChangedType.MODIFY,info.customer));
						}
					}
					if (saveOrigin && info.syncErrorCode == 0) {
						getOriginTodoDao().createOrUpdate(info);
					}
					if (isSyncEnabled()) {
						todoMap.put(info.id, info);
					}
				} else {
					if(info.lastModifiedDate <= 0) info.lastModifiedDate = System.currentTimeMillis();
					info.createdDate = info.lastModifiedDate;

					getTodoDao().create(info);
					if (saveOrigin || !BaseSaveModel.isLocalId(info.id)) {
						getOriginTodoDao().createOrUpdate(info);
					}
					//通知界面，todo添加
					EventBus.getDefault().post(new DataChangedEvent(info.id, todoTypeName,DataChangedType.ADD));

					//通知客户详情中的待办列表添加
					if(info.customer!=-1 && info.customer!=0){//即 存在跟进对象
						EventBus.getDefault().post(new DataChangedEvent(info.id, customerTodoTypeName,DataChangedType.ADD,info.customer));

					}
					if (isSyncEnabled()) {
						todoMap.put(info.id, info);
					}
					
					isNew = true;
					
				}
				if(info.remindType != -1 && !"DONE".equals(info.status)  ){//待办需要提醒，且待办未完成的情况下提醒
					if(isNew){//仅在新增或提醒相关字段变更时重新设置提醒
						//取得到需要提醒的时间
 						long remindTime = computeRemindTime(info.remindType, info.planTime);
						
						//将之前的提醒都取消(待办id可能改变)
						cancelAlarm(info.id);
						cancelAlarm(info.localId);
						//设置新的提醒
						scheduleTodoReminder(info.id, remindTime, info.workContent);
					}
				}else{//待办不需要提醒，将之前的提醒取消(待办id可能改变)
					cancelAlarm(info.id);
					cancelAlarm(info.localId);
				}
			}
			//通知相关跟进记录变更
			if(info.workRecord!=0){
				EventBus.getDefault().post(new DataChangedEvent(info.workRecord, recordTypeName,DataChangedType.MODIFY));
			}
 		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * Turns a remind setting into an absolute time in ms. -1 gives 0, the value 43200 steps back
	 * one calendar month from planTime, and any other value counts minutes before planTime. For
	 * example, remindType 15 with planTime 10,000,000 gives 10,000,000 - 15*60*1000 = 9,100,000.
	 */
	public static long computeRemindTime(long remindType,long planTime){
		long remindTime;
		if (remindType == -1) {
			remindTime = 0;
		} else if(remindType == 43200){
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(planTime);
			cal.add(Calendar.MONTH, -1);
			remindTime = cal.getTimeInMillis();
		}else{
			// remindType为提前的分钟数
			remindTime = (planTime - 60L * remindType
			* 1000L);
		}
		return remindTime;
	}

	/**
	 * 保存评论
	 */
	public void saveComment(Comment comment, long oldID, boolean saveOrigin, boolean isDelete) {
		try {
		 	@SuppressWarnings("unused")
			long deltaCommentCount = comment.relateToID != -1 ? 1 : 0;

			// Deletion removes only the comment row and leaves the record's commentCount
			// unchanged; deleteComment is the path that also lowers the count.
			if (isDelete) { 
				getCommentDao().deleteById(comment.id);
				//通知评论口
				EventBus.getDefault().post(new DataChangedEvent(comment.id, commentTypeName,DataChangedType.DELETE));
 				if (isSyncEnabled() ) {
					commentMap.remove(comment.id);
				}
 			} else {
				/*判断是否已存在*/
				String[] columns = new String[] { "id", "syncState" };
				Comment oldInfo = queryComment(comment.id, columns);
				// An existing comment is overwritten with every column of the incoming object; its
				// work record's commentCount is left alone.
				if (oldInfo != null) {
					getCommentDao().update(comment);
					//通知评论口
					EventBus.getDefault().post(new DataChangedEvent(comment.id, commentTypeName,DataChangedType.MODIFY));
					if (isSyncEnabled()) {
						commentMap.put(comment.id, comment);
					}

				} else {
					if(comment.commentTime <= 0) comment.commentTime = System.currentTimeMillis();
					getCommentDao().create(comment);
					//跟进记录的评论数
					if(!saveOrigin){
						// Only a new comment saved with saveOrigin false raises its work record's
						// commentCount by one; adjustWorkRecordCommentCount ignores targets whose
						// relateToType is not "WorkRecord".
						adjustWorkRecordCommentCount(comment.relateToType, comment.relateToID, 1);
					}
					//通知评论口 添加
					EventBus.getDefault().post(new DataChangedEvent(comment.id, commentTypeName,DataChangedType.ADD));
					if (isSyncEnabled() ) {
						commentMap.put(comment.id, comment);
					}
 				}
			}
			//通知相关跟进记录评论列表刷新
			EventBus.getDefault().post(new DataChangedEvent(comment.relateToID, recordCommentTypeName, DataChangedType.MODIFY));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The short forms keep timestamps and always save the Origin copy. The boolean is forwarded as
	 * isDelete, so passing true deletes the entity; oldId is the entity's own id here.
	 */
	public void saveCustomerQuick(CustomerV3 info, boolean suppressSync) {
		saveCustomer(info,info.id,true, false, suppressSync);
	}

	/**
	 * For work records the customer id is forwarded as oldId.
	 */
	public void saveWorkRecordQuick(WorkRecordV3 info, boolean suppressSync) {
		saveWorkRecord(info,info.customer,true, false, suppressSync);
	}

	/**
	 * Contacts have no oldId, so only the flags are forwarded.
	 */
	public void saveContactQuick(ContactV3 info, boolean suppressSync) {
		saveContact(info,true, false, suppressSync);
	}

	public void saveTodoQuick(Todo info, boolean suppressSync) {
		saveTodo(info,info.id,true, false, suppressSync);
	}

	public void updateTodoWorkRecordLinks(long workRecordId) {
		try {
			String todoTableName = DatabaseTableConfig.extractTableName(Todo.class);
			String updateSql = String.format("update %s set workRecord=%s where workRecord='%s'",
					todoTableName, -1, workRecordId);
			Utils.getDataHelper().getTodoDao().executeRawNoArgs(updateSql);

			todoTableName = DatabaseTableConfig.extractTableName(OriginTodo.class);
			updateSql = String.format("update %s set workRecord=%s where workRecord='%s'", 
					todoTableName, -1, workRecordId);
			Utils.getDataHelper().getTodoDao().executeRawNoArgs(updateSql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void syncTodoCustomerAfterSave(WorkRecordV3 info) {
		long customerId = info.customer;
		try {
			if(customerId > 0) {
				Todo existingTask = Utils.getDataHelper().queryTodoByWorkRecord(info.id, info.localId, new String[]{"id","syncState"});
				if(existingTask != null) {
					String todoTableName = DatabaseTableConfig.extractTableName(Todo.class);
					String updateSql = "";
					if(existingTask.syncState == 0) {
						updateSql = String.format("UPDATE %s set customer=%d,syncState=2 where (workRecord=%d or workRecord=%d)", todoTableName, info.customer,info.id,info.localId);
					} else if (existingTask.syncState == 1 || existingTask.syncState == 2) {
						updateSql = String.format("UPDATE %s set customer=%d where (workRecord=%d or workRecord=%d)", todoTableName, info.customer,info.id,info.localId);
					}
					if(!TextUtils.isEmpty(updateSql)) {
						Utils.getDataHelper().getTodoDao().executeRaw(updateSql);

						SyncDataService.getInstance().sync();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**当记录的跟进结果是客户的最新跟进记录时，更新该客户的最后跟进记录和跟进状态*/
	public void updateCustomerLastRecord(WorkRecordV3 info, boolean autoModifyLocalTime) {
		// The customer is found by id or localId. If it has no lastRecord yet (0), this record
		// becomes it, with its status. Otherwise a raw query takes max(contactTime) among the
		// customer's rows in WorkRecord, and the record wins when its contactTime is at least
		// that. With a stored maximum of 2000, contactTime 2500 or 2000 wins and 1500 does not.
		// lastModifiedDate is restamped only in the first branch, and the customer is written back
		// whenever found.
		try {
			if(info !=null){
				CustomerV3 tmpCustomer = findCustomerById(info.customer);
				if (null != tmpCustomer ) {
					if(tmpCustomer.lastRecord==0){
						tmpCustomer.lastRecord = info.id;
						tmpCustomer.status = info.status;
						if(autoModifyLocalTime) tmpCustomer.lastModifiedDate = System.currentTimeMillis();
					}else{
						String selectSql = String.format("SELECT id,max(contactTime),customer FROM WorkRecord WHERE customer = %d GROUP BY customer", info.customer);

						GenericRawResults<String[]> rawResults = getWorkRecordDao().queryRaw(selectSql);
						String[] result = rawResults.getFirstResult();
						if(result != null && info.contactTime >= Utils.toLong(result[1])) {
							tmpCustomer.lastRecord = info.id;
							tmpCustomer.status = info.status;
						}
					}
					getCustomerDao().update(tmpCustomer);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将联系人中的关联的客户进行修改
	 * 
	 * @param oldId
	 *            原来客户的ID
	 * @param customerInfo
	 *            修改后的客户信息
	 * @param deletedOriginCustomer
	 *            true：客户已删除，删除或标记删除其联系人
	 */
	public void deleteOrRelinkContacts(long oldId, CustomerV3 customerInfo, boolean deletedOriginCustomer) {
		// Finds contacts under the customer's current id or local id. In delete mode a local-id
		// contact is removed outright. Otherwise it is soft-deleted (customer 0, syncState 3) when
		// oldId is local or a customer row under oldId still exists, and removed outright when
		// none does. In relink mode each contact is pointed at customerInfo.id when needed, and a
		// MODIFY event is posted for every contact found.
		try {
			QueryBuilder<ContactV3, Long> queryBuilder = getContactDao().queryBuilder();
			queryBuilder.where().eq("customer", customerInfo.id).or().eq("customer", customerInfo.localId);
			List<ContactV3> contactV3s = queryBuilder.query();

			if (contactV3s != null && contactV3s.size() >= 1) {
				for (int i = 0, count = contactV3s.size(); i <count; i++) {
					ContactV3 contactV3 = contactV3s.get(i);
					if (deletedOriginCustomer) {
						// The new timestamp reaches the database only through the soft-delete
						// update; removed rows discard it.
						contactV3.lastModifiedDate = System.currentTimeMillis();
						if (BaseSaveModel.isLocalId(contactV3.id) ) {
						   	getContactDao().deleteById(contactV3.id);
						}  else if (BaseSaveModel.isLocalId(oldId) || queryCustomer(oldId, null) != null) {
							contactV3.customer = 0;
							contactV3.syncState = 3;
							getContactDao().update(contactV3);
						} else {
						   	getContactDao().deleteById(contactV3.id);
						}
						EventBus.getDefault().post(new DataChangedEvent(contactV3.id, contactTypeName, DataChangedType.DELETE));
					} else {
						if (contactV3.customer != customerInfo.id) {
							contactV3.customer = customerInfo.id;
							getContactDao().update(contactV3);
						}
						EventBus.getDefault().post(new DataChangedEvent(contactV3.id, contactTypeName, DataChangedType.MODIFY));
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将工作记录中的关联的客户进行修改
	 */
	public void deleteOrRelinkWorkRecords(long oldId, CustomerV3 customerInfo, boolean deletedOriginCustomer) {
		// Follows deleteOrRelinkContacts for work records, with two differences. A soft delete
		// keeps the customer link and only sets syncState 3. Relink mode posts an event only for
		// records whose customer actually changed. Both DELETE events carry record.customer, the
		// id the record was found under.
		try {
			QueryBuilder<WorkRecordV3, Long> queryBuilder = getWorkRecordDao().queryBuilder();
			queryBuilder.where().eq("customer", customerInfo.id).or().eq("customer", customerInfo.localId);
			List<WorkRecordV3> records = queryBuilder.query();
			if (records != null && 1 <= records.size()) {
				for (int i = 0, count = records.size(); i < count; i++) {
					WorkRecordV3 record = records.get(i);
					// The timestamp is persisted only when an update follows; removed or unchanged
					// records discard it.
					record.lastModifiedDate = System.currentTimeMillis();
					if (deletedOriginCustomer) {
						if (BaseSaveModel.isLocalId(record.id)) {
							getWorkRecordDao().deleteById(record.id);
						} else if (BaseSaveModel.isLocalId(oldId) || queryCustomer(oldId, null) != null) {
							record.syncState = 3;
							getWorkRecordDao().update(record);
						} else {
							getWorkRecordDao().deleteById(record.id);
						}
						EventBus.getDefault().post(new DataChangedEvent(record.id, recordTypeName, DataChangedType.DELETE));
						EventBus.getDefault().post(new DataChangedEvent(record.id, customerRecordTypeName, DataChangedType.DELETE, record.customer));
					} else if (record.customer != customerInfo.id) {
						record.customer = customerInfo.id;
						getWorkRecordDao().update(record);
						EventBus.getDefault().post(new DataChangedEvent(record.id, recordTypeName, DataChangedType.MODIFY));
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the comments of a work record: with suppressEvent true they are removed or
	 * soft-deleted, with false they are moved to id. Only comments whose relateToID equals oldId
	 * and whose relateToType is "WorkRecord" are touched.
	 */
	public void deleteOrRelinkComments(long oldId, long id, boolean suppressEvent) {
		try {
			QueryBuilder<Comment, Long> queryBuilder = getCommentDao().queryBuilder();
			/* 取出关联该跟进记录的评论 */
			Where<Comment, Long> where = queryBuilder.where();
			where.eq("relateToID", oldId);
			where.and().eq("relateToType", "WorkRecord");
			List<Comment> comments = queryBuilder.query();
			if (comments != null && 1 <= comments.size()) {
				for (int i = 0, count = comments.size(); i < count; i++) {
					Comment comment = comments.get(i);
					if (suppressEvent) {
						// A local-id comment is deleted. A server-id comment of a server-id record
						// is deleted when the record row is gone, or detached (relateToID -1,
						// syncState 3) when the row remains. When oldId is local, a server-id
						// comment keeps its row. A DELETE event is posted for every comment either
						// way.
						if(BaseSaveModel.isLocalId(comment.id)){
							getCommentDao().deleteById(comment.id);
						}else if(!BaseSaveModel.isLocalId(oldId) && comment.relateToType.equals("WorkRecord")){
							if(queryWorkRecord(oldId, null) == null){
								getCommentDao().deleteById(comment.id);
							}else {
								comment.relateToID = -1;
								comment.syncState = 3;
								getCommentDao().update(comment);
							}
						}
						EventBus.getDefault().post(new DataChangedEvent(comment.id, commentTypeName, DataChangedType.DELETE));
					} else if (comment.relateToType.equals("WorkRecord")
							&& comment.relateToID != id) {
						comment.relateToID = id;
						getCommentDao().update(comment);
						EventBus.getDefault().post(new DataChangedEvent(comment.id, commentTypeName, DataChangedType.MODIFY));
					}
 				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 以下为删除相关内容，当同步删除之后，将数据项删除
	public void deleteTodosById(long localId) {
		try {
			String sql = "delete from " + DatabaseTableConfig.extractTableName(Todo.class) + " where id='" + localId + "' or localId='" + localId + "'";
			getContactDao().executeRawNoArgs(sql);
			EventBus.getDefault().post(new DataChangedEvent(localId, todoTypeName, DataChangedType.DELETE));

			if (isSyncEnabled()) {
				todoMap.remove(localId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateTodo(Todo info) {
		try {
		    getTodoDao().update(info);
		    //通知界面,todo修改
			EventBus.getDefault().post(new DataChangedEvent(info.id, todoTypeName,DataChangedType.MODIFY));
 		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteCustomerById(long localId) {
		try {
			String sql = "delete from " + DatabaseTableConfig.extractTableName(CustomerV3.class) + " where id='" + localId + "' or localId='" + localId + "'";
			getWorkRecordDao().executeRawNoArgs(sql);
			EventBus.getDefault().post(new DataChangedEvent(localId, customerTypeName, DataChangedType.DELETE));

			if (isSyncEnabled()) {
				customerMap.remove(localId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteWorkRecordById(long localId) {
		try {
			String sql = "delete from " + DatabaseTableConfig.extractTableName(WorkRecordV3.class) + " where id='" + localId + "' or localId='" + localId + "'";
			getWorkRecordDao().executeRawNoArgs(sql);

			// 除去关联任务
			updateTodoWorkRecordLinks(localId);

			EventBus.getDefault().post(new DataChangedEvent(localId, recordTypeName, DataChangedType.DELETE));

			if (isSyncEnabled()) {
				workRecordMap.remove(localId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateWorkRecord(WorkRecordV3 info) {
		try {
			getWorkRecordDao().update(info);
			EventBus.getDefault().post(new DataChangedEvent(info.id, recordTypeName,DataChangedType.MODIFY));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteContactById(long localId) {
		try {
			// Contact version of the raw delete, followed by a DELETE event and, when the cache is
			// active, removal from contactMap.
			String sql = "delete from " + DatabaseTableConfig.extractTableName(ContactV3.class) + " where id='" + localId + "' or localId='" + localId + "'";
			getContactDao().executeRawNoArgs(sql);
			EventBus.getDefault().post(new DataChangedEvent(localId, contactTypeName, DataChangedType.DELETE));

			if (isSyncEnabled()) {
				contactMap.remove(localId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateContact(ContactV3 info) {
		try {
			getContactDao().update(info);
			EventBus.getDefault().post(new DataChangedEvent(info.id, contactTypeName,DataChangedType.MODIFY));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public long newLocalCustomerId() {
		// Local ids are the negated current time in ms, so a clock reading of 5000 ms gives -5000;
		// two calls within the same millisecond return the same value. The other newLocal methods
		// below use the same formula.
		return -System.currentTimeMillis();
	}

	public long newLocalWorkRecordId() {
		return -System.currentTimeMillis();
	}

	public long newLocalContactId() {
		return -System.currentTimeMillis();
	}

	public long newLocalTodoId(){
		return -System.currentTimeMillis();
	}
	public long newLocalCommentId(){
    	return -System.currentTimeMillis();
	}

	public long countUnsyncedCustomers() {
		long count = 0;
		try {
			// Counts customers not marked deleted, whatever their sync state; countCustomers
			// forwards here.
			count = getCustomerDao().queryBuilder().where().ne("syncState", 3).countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public long countWorkRecords() {
		long count = 0;
		try {
			// Counts every work record row, soft-deleted ones included.
			count = getWorkRecordDao().countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	private void clearWorkRecordReminder(long id){
		try{		
			String[] okIds = new String[] {"id","remindTime"};
			WorkRecordV3 existingRecord = queryWorkRecord(id, okIds);
			if(existingRecord!=null){
				Todo todo = Utils.getDataHelper().queryTodoByWorkRecord(existingRecord.id, existingRecord.localId,null);
				if(todo!=null){
					todo.workRecord = 0;
					new TodoSaveViewModel(CspApplication.instance).updateTodo(todo,true);
				}
				getWorkRecordDao().deleteById(id);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void createWorkRecord(WorkRecordV3 record) {

		if(record!=null){
			try {
				getWorkRecordDao().create(record);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private void updateWorkRecordInDb(WorkRecordV3 record) {
		if(record!=null){
			try {
				// The whole record is written when it is non-null; an SQLException is printed.
				String[] okIds = new String[] {"id","remindTime"};
				queryWorkRecord(record.id, okIds);
 				getWorkRecordDao().update(record);  
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取消提醒
	 * @param taskId
	 */
	public static void cancelAlarm(long taskId) {
		// The intent must match the one scheduleAlarm builds: same action and the request code
		// from the id cast to int, which keeps its low 32 bits. Extras play no part in
		// PendingIntent matching, so the id extra here need not equal the stored RemindAttribute.
		// getBroadcast yields the existing PendingIntent or a new one, and AlarmManager.cancel
		// removes any alarm set with it.
		Intent i = new Intent("com.norrovan.csp.customer.intent.action.ACTION_ALARM");
		i.putExtra("id", taskId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(Application.getContext(), (int)taskId, i, PendingIntent.FLAG_UPDATE_CURRENT);
		 
		AlarmManager am = Utils.getAlarmManager();
		// 取消提醒
		am.cancel(pendingIntent);
	}
	public static void scheduleTodoReminder(long taskId,long remindTime,String content) {
		RemindAttribute remindAttribute = new RemindAttribute();
		remindAttribute.id = taskId;
		remindAttribute.remindTime = remindTime;
		remindAttribute.content = content;
		// An empty organization name is replaced by a fixed placeholder, so the reminder always
		// carries a name; ids are converted with Utils.toLong.
		String orgName = Application.getAccountPreferences().getOrgFullName();
		if(TextUtils.isEmpty(orgName)){
			orgName="【未命名企业】";
		}
		remindAttribute.orgFullName = orgName;
		remindAttribute.orgId = Utils.toLong(Application.getAccountPreferences().getOrgId());
		remindAttribute.ownerId = Utils.toLong( Application.getAccountPreferences().getUserId());
		scheduleAlarm(remindAttribute);
	}
	/***
	 * 设置提醒 当且仅当提醒时间大于当前时间（或强制提醒）的时候才设置
	 */
	public static void scheduleAlarm(RemindAttribute remindAttribute) {

		// Seconds and milliseconds are zeroed, so a reminder due at 10:15:42.300 is set for
		// 10:15:00.000. It is scheduled only if that time is still in the future or forceReminde
		// is set, and otherwise nothing happens. The rounded time is written back into
		// remindAttribute before it travels as an extra.
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(remindAttribute.remindTime);
		// 设置秒&毫秒为0，确保提醒的准确性
		ca.set(Calendar.SECOND, 0);
		ca.set(Calendar.MILLISECOND, 0);
		if (ca.getTimeInMillis() > System.currentTimeMillis() || remindAttribute.forceReminde) {
			remindAttribute.remindTime = ca.getTimeInMillis();
			int taskId = (int) remindAttribute.id;
			Intent intent = new Intent("com.norrovan.csp.customer.intent.action.ACTION_ALARM");

			/* 传递内容进去 */
			intent.putExtra("remind_attribute",
					remindAttribute);
			intent.putExtra("com.norrovan.csp.customer.intent.action.ALARM_TYPE","com.norrovan.csp.customer.intent.action.ALARM_TODO");

			// PendingIntent.FLAG_UPDATE_CURRENT 更新已有提醒的内容
			PendingIntent sender = PendingIntent.getBroadcast(Application.getContext(), taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = Utils.getAlarmManager();
			// RTC_WAKEUP fires at wall-clock time and wakes the device; a later set with an equal
			// PendingIntent, meaning same action and request code, replaces this alarm.
			am.set(AlarmManager.RTC_WAKEUP, remindAttribute.remindTime,sender);
		}
	}

 
	public void replaceCommentId(long oldID, long newID) {
		try {
			// Changes the comment's primary key from oldID to newID through OrmLite's updateId,
			// then re-keys the cached entry when the cache is active.
			Comment comment = queryComment(oldID, null);
			getCommentDao().updateId(comment, newID);
			if (isSyncEnabled()) {
				comment.id = newID;
				commentMap.put(newID, comment);
				commentMap.remove(oldID);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void adjustWorkRecordCommentCount(String relateToType, long relateToID, int diff) {
		// Reads the full record, adds diff to its commentCount, and writes back only that column
		// with an UpdateBuilder, so other columns keep their stored values. For example, a count
		// of 4 with diff -1 stores 3. Any relateToType other than "WorkRecord" does nothing.
		if (relateToType.equals("WorkRecord")) {
			try {
				WorkRecordV3 record = queryWorkRecord(relateToID, null);
				if (record != null) {
					record.commentCount = record.commentCount + diff;
					UpdateBuilder<WorkRecordV3, Long> updateBuilder = getWorkRecordDao().updateBuilder();
					updateBuilder.where().eq("id", record.id);
					updateBuilder.updateColumnValue("commentCount", record.commentCount);
					updateBuilder.update();
					onWorkRecordSaved(record);

				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	 
    private boolean isSyncEnabled() {
		// Every in-memory map change in this class is gated on this check: the maps are kept only
		// while the account's cache mode is 0.
		return Application.getAccountPreferences().getCacheMode() == 0;
	}
	public void onWorkRecordSaved(WorkRecordV3 info) {

    }

	
	/**联系人表里未同步数量*/
	public long countContactsNotSynced() {
		// Counts rows with syncState other than 0, soft-deleted ones included. The three contact
		// counts fit together: this total equals the count with syncErrorCode 0 plus the count
		// with a non-zero code. For example, 10 such rows of which 3 have error codes give 7 and
		// 3.
		long count = 0;
		try {
			QueryBuilder<ContactV3, Long> qb = Utils.getDataHelper().getContactDao().queryBuilder();
			Where<ContactV3, Long> where = qb.where();
			where.ne("syncState",0); 
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**联系人表里同步成功数量*/
	public long countContactsSyncSucceeded() {
		long count = 0;
		try {
			QueryBuilder<ContactV3, Long> qb = Utils.getDataHelper().getContactDao().queryBuilder();
			Where<ContactV3, Long> where = qb.where();
			where.ne("syncState",0);
			where.and().eq("syncErrorCode",0);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**联系人表里同步失败数量*/
	public long countContactsSyncFailed() {
		long count = 0;
		try {
			QueryBuilder<ContactV3, Long> qb = Utils.getDataHelper().getContactDao().queryBuilder();
			Where<ContactV3, Long> where = qb.where();
			where.ne("syncState",0);
			where.and().ne("syncErrorCode",0);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**客户表里未同步数量*/
	public long countCustomersNotSynced() {
		long count = 0;
		try {
			QueryBuilder<CustomerV3, Long> qb = Utils.getDataHelper().getCustomerDao().queryBuilder();
			Where<CustomerV3, Long> where = qb.where();
			where.ne("syncState",0); 
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**客户表里同步成功数量*/
	public long countCustomersSyncSucceeded() {
		long count = 0;
		try {
			QueryBuilder<CustomerV3, Long> qb = Utils.getDataHelper().getCustomerDao().queryBuilder();
			Where<CustomerV3, Long> where = qb.where();
			where.ne("syncState",0);
			where.and().eq("syncErrorCode",0);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**客户表里同步失败数量*/
	public long countCustomersSyncFailed() {
		long count = 0;
		try {
			QueryBuilder<CustomerV3, Long> qb = Utils.getDataHelper().getCustomerDao().queryBuilder();
			Where<CustomerV3, Long> where = qb.where();
			where.ne("syncState",0);
			where.and().ne("syncErrorCode",0);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	
	/**跟进记录表里未同步数量*/
	public long countWorkRecordsNotSynced() {
		long count = 0;
		try {
			QueryBuilder<WorkRecordV3, Long> qb = Utils.getDataHelper().getWorkRecordDao().queryBuilder();
			Where<WorkRecordV3, Long> where = qb.where();
			where.ne("syncState",0); 
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**跟进记录表里同步成功数量*/
	public long countWorkRecordsSyncSucceeded() {
		long count = 0;
		try {
			QueryBuilder<WorkRecordV3, Long> qb = Utils.getDataHelper().getWorkRecordDao().queryBuilder();
			Where<WorkRecordV3, Long> where = qb.where();
			where.ne("syncState",0);
			where.and().eq("syncErrorCode",0);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**跟进记录表里同步失败数量*/
	public long countWorkRecordsSyncFailed() {
		long count = 0;
		try {
			QueryBuilder<WorkRecordV3, Long> qb = Utils.getDataHelper().getWorkRecordDao().queryBuilder();
			Where<WorkRecordV3, Long> where = qb.where();
			where.ne("syncState",0);
			where.and().ne("syncErrorCode",0);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**待办表里未同步数量*/
	public long countTodosNotSynced() {
		long count = 0;
		try {
			QueryBuilder<Todo, Long> qb = Utils.getDataHelper().getTodoDao().queryBuilder();
			Where<Todo, Long> where = qb.where();
			where.ne("syncState",0); 
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**待办表里同步成功数量*/
	public long countTodosSyncSucceeded() {
		long count = 0;
		try {
			QueryBuilder<Todo, Long> qb = Utils.getDataHelper().getTodoDao().queryBuilder();
			Where<Todo, Long> where = qb.where();
			where.ne("syncState",0);
			where.and().eq("syncErrorCode",0);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**待办表里同步失败数量*/
	public long countTodosSyncFailed() {
		long count = 0;
		try {
			QueryBuilder<Todo, Long> qb = Utils.getDataHelper().getTodoDao().queryBuilder();
			Where<Todo, Long> where = qb.where();
			where.ne("syncState",0);
			where.and().ne("syncErrorCode",0);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	

	/** 签到表里未同步数量 */
	public long countCheckInsNotSynced() {
		long count = 0;
		// Check-in counts use the check-in DAO, whose getter throws; the catch here turns any
		// failure into 0.
		try {
			QueryBuilder<CheckIn, Long> qb = Utils.getDataHelper().getCheckInDao().queryBuilder();
			Where<CheckIn, Long> where = qb.where();
			where.ne("syncState", 0);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/** 签到表里同步成功数量 */
	public long countCheckInsSyncSucceeded() {
		long count = 0;
		try {
			QueryBuilder<CheckIn, Long> qb = Utils.getDataHelper().getCheckInDao().queryBuilder();
			Where<CheckIn, Long> where = qb.where();
			where.ne("syncState", 0);
			where.and().eq("syncErrorCode", 0);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/** 签到表里同步失败数量 */
	public long countCheckInsSyncFailed() {
		long count = 0;
		try {
			QueryBuilder<CheckIn, Long> qb = Utils.getDataHelper().getCheckInDao().queryBuilder();
			Where<CheckIn, Long> where = qb.where();
			where.ne("syncState", 0);
			where.and().ne("syncErrorCode", 0);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Unlike most of the catching getters, this one throws SQLException; listUserLevels and
	 * findUserLevelByUserId catch it.
	 */
	public synchronized Dao<UserLevel, Long> getUserLevelDao() throws SQLException {
		if (userLevelDao == null) {
			userLevelDao = getDao(UserLevel.class);
		}
		return userLevelDao;
	}

    public List<UserLevel> listUserLevels() {

		// Returns every UserLevel row, or null on failure.
		List<UserLevel> levels = null;
		try {
			levels = Utils.getDataHelper().getUserLevelDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return levels;
	}
	public UserLevel findUserLevelByUserId(String userId){

		// First UserLevel whose userId equals the string; null when none matches or on error.
		UserLevel ul = null;
		try {
			QueryBuilder<UserLevel,Long> qb = Utils.getDataHelper().getUserLevelDao().queryBuilder();
			Where<UserLevel,Long> where = qb.where();
			where.eq("userId",userId);
			qb.setWhere(where);
			ul = qb.queryForFirst();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return ul;
	}
	public User findUserById(long userId) {
		 // Answers from the UserCache set up in the constructor, not from the user table.
		 return UserCache.getUser(userId);
	}
	/** 指定用户在时间范围内是否新建过客户 */
	public boolean hasCustomerCreatedBetween(String createdBy, double beginTime, double endTime) {
		// True when createdBy made at least one non-deleted customer with createdDate between
		// beginTime and endTime, both ends included; errors give false.
		long count = 0;
		try {
			QueryBuilder<CustomerV3, Long> qb = Utils.getDataHelper().getCustomerDao().queryBuilder();
			Where<CustomerV3, Long> where = qb.where();
			where.eq("createdBy", createdBy);
			where.and().ne("syncState", 3);
			where.and().ge("createdDate", beginTime);
			where.and().le("createdDate", endTime);
			qb.setWhere(where);
			count = qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count > 0;
	}

	/**加载可见用户id列表*/
	public List<String> listVisibleUserIds() {
		// Joins UserLevel with UserTable on userId and keeps users whose visible flag is 1. The
		// first column of each row is returned as a string, in database order, and the customer
		// DAO only supplies the connection.
		String queryString = "SELECT TreeUser.userId\n" +
				"FROM UserLevel TreeUser INNER JOIN UserTable User ON TreeUser.userId = User.userId\n" +
				"WHERE User.visible = 1\n";
		Dao<CustomerV3, Long> dao = getCustomerDao();
		List<String> userIds = new ArrayList<String>();
		try {
			GenericRawResults<String[]> results = dao.queryRaw(queryString);
			for(String[] rowResult : results.getResults()) {
				userIds.add(rowResult[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userIds;
	}

	public List<String> listContactNamesForCustomer(String customerId) {
		// customerId is bound as a query parameter. Names come newest-modified first and leave out
		// soft-deleted contacts; an unknown customer gives an empty list.
		String queryString = "SELECT name FROM Contact WHERE customer=? AND syncState!=3 ORDER BY lastModifiedDate DESC";
		Dao<CustomerV3, Long> dao = getCustomerDao();
		List<String> ids = new ArrayList<String>();
		try{
			GenericRawResults<String[]> results = dao.queryRaw(queryString, customerId);
			for (String[] rowResult : results.getResults()) {
				ids.add(rowResult[0]);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
		return ids;
	}

	/**
	 * These aliases forward unchanged, so the target decides the result. hasWorkInRange counts
	 * customers created in the range, countCustomers excludes only soft-deleted rows, and every id
	 * maker returns the same negated-timestamp form.
	 */
	public CustomerV3 getCustomer(long id) { return findCustomerById(id); }
	public CustomerV3 getCustomerById(long id) { return findCustomerById(id); }
	public CustomerV3 getCustomer(long id, String[] columns) { return queryCustomer(id, columns); }
	public CustomerV3 findCustomer(long id, String[] columns) { return queryCustomer(id, columns); }
	public ContactV3 getContact(long id) { return findContactById(id); }
	public ContactV3 getContactById(long id) { return findContactById(id); }
	public WorkRecordV3 getWorkRecord(long id) { return findWorkRecordById(id); }
	public WorkRecordV3 getWorkRecordById(long id) { return findWorkRecordById(id); }
	public WorkRecordV3 findWorkRecord(long id) { return findWorkRecordById(id); }
	public Todo getTodo(long id) { return findTodoById(id); }
	public Todo getTodoByWorkRecord(long workRecordId, long workRecordLocalId, String[] columns) { return queryTodoByWorkRecord(workRecordId, workRecordLocalId, columns); }
	public CheckIn getCheckIn(long id) { return findCheckInById(id); }
	public CheckIn getCheckInById(long id) { return findCheckInById(id); }
	public User getUser(long userId) { return findUserById(userId); }
	public User getUserById(long userId) { return findUserById(userId); }
	public UserLevel getUserLevel(String userId) { return findUserLevelByUserId(userId); }
	public List<String> getUserIds() { return listVisibleUserIds(); }
	public List<String> getContactNames(String customerId) { return listContactNamesForCustomer(customerId); }
	public boolean hasWorkInRange(String createdBy, double beginTime, double endTime) { return hasCustomerCreatedBetween(createdBy, beginTime, endTime); }
	public long newCustomerId() { return newLocalCustomerId(); }
	public long nextId() { return newLocalCustomerId(); }
	public long newContactId() { return newLocalContactId(); }
	public long newLocalId() { return newLocalTodoId(); }
	public long nextLocalId() { return newLocalWorkRecordId(); }
	public long getInProgressTodoCount() { return countUnfinishedTodos(); }
	public long getTodayCount() { return countTodayTodos(); }
	public long getOverdueCount() { return countOverdueTodos(); }
	public long countCustomers() { return countUnsyncedCustomers(); }
	public long countCustomerDrafts() { return countCustomersNotSynced(); }
	public long countWorkRecordDrafts() { return countWorkRecordsNotSynced(); }
	public long countTodoDrafts() { return countTodosNotSynced(); }
	public long countCheckInDrafts() { return countCheckInsNotSynced(); }

	/** Raw SQL runs through any DAO of this database; the statement names its tables. */
	public Dao<CustomerV3, Long> getRawQueryDao() {
		return getCustomerDao();
	}

	/** Contacts not deleted locally. */
	public long countContacts() {
		try {
			// Includes rows of any sync state except 3; returns 0 on error.
			return getContactDao().queryBuilder().where().ne("syncState", 3).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Todos not deleted locally. */
	public long countTodos() {
		try {
			return getTodoDao().queryBuilder().where().ne("syncState", 3).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Comments waiting for upload. */
	public long countCommentDrafts() {
		try {
			// A syncState other than 0 includes soft-deleted comments.
			return getCommentDao().queryBuilder().where().ne("syncState", 0).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** The current user's open todos planned before today. */
	public long countOverdueTodos() {
		return countOpenTodos(0, DateTime.getTodayStart() - 1);
	}

	/** The current user's open todos planned after today. */
	public long getUpcomingCount() {
		return countOpenTodos(DateTime.getTodayEnd() + 1, Long.MAX_VALUE);
	}

	private long countOpenTodos(long from, long to) {
		try {
			return getTodoDao().queryBuilder().where().eq("status", "TODO")
					.and().eq("owner", Application.getAccountPreferences().getUserId())
					.and().between("planTime", from, to).and().ne("syncState", 3).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Removes a comment of the work record parentId and lowers the record's comment count. */
	public void deleteComment(long id, long parentId) {
		try {
			// The row goes first; if deleteById throws, the count change and both events are
			// skipped. parentId is always treated as a work record.
			getCommentDao().deleteById(id);
			adjustWorkRecordCommentCount("WorkRecord", parentId, -1);
			EventBus.getDefault().post(new DataChangedEvent(id, commentTypeName, DataChangedType.DELETE));
			EventBus.getDefault().post(new DataChangedEvent(parentId, recordCommentTypeName, DataChangedType.MODIFY));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
