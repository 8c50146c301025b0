package com.norrovan.csp.customer.service;

import android.content.Context;

import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.job.PostDeleteCheckJob;
import com.norrovan.csp.customer.job.PostDeleteContactJob;
import com.norrovan.csp.customer.job.PostDeleteCustomerJob;
import com.norrovan.csp.customer.job.PostDeleteRecordJob;
import com.norrovan.csp.customer.job.PostDeleteTodoJob;
import com.norrovan.csp.customer.job.PostNewCheckInJob;
import com.norrovan.csp.customer.job.PostNewContactJob;
import com.norrovan.csp.customer.job.PostNewCustomerJob;
import com.norrovan.csp.customer.job.PostNewRecordJob;
import com.norrovan.csp.customer.job.PostNewTodoJob;
import com.norrovan.csp.customer.job.PostUpdateContactJob;
import com.norrovan.csp.customer.job.PostUpdateCustomerJob;
import com.norrovan.csp.customer.job.PostUpdateRecordJob;
import com.norrovan.csp.customer.job.PostUpdateTodoJob;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;

/**
 * Handles syncing Customers, Contacts, Work Records, Todos and Check-ins.
 */
public class SyncDataService {
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null; init must still run
	 * before any sync or enqueue call, because jobManager stays null until then.
	 */
	private static SyncDataService instance = new SyncDataService();
	
	public static SyncDataService getInstance(){
		return instance;
	}
	
	private JobManager jobManager;
	
	/**
	 * Tracks only calls to startJobManager and stopJobManager here; rebuildJobQueue starts the
	 * manager without setting this flag.
	 */
	private boolean running;
	
	/**
	 * Builds the job manager and subscribes this instance to the default EventBus. The
	 * isRegistered check lets init be called more than once without a duplicate-registration
	 * error, although each call replaces jobManager.
	 */
	public void init(Context context){
		Configuration configuration = new Configuration.Builder( context )
        .customLogger( new CustomLogger() {
            @Override
            public boolean isDebugEnabled(){
                return true;
            }

            @Override
            public void d( String text, Object... args ){
            	Log.d("JOBS" , String.format( text, args ) );
            }

            @Override
            public void e( Throwable t, String text, Object... args ){
            	// Routes error messages with a throwable to debug level, and the throwable itself
            	// is not logged.
            	Log.d("JOBS" , String.format( text, args ) );
            }

            @Override
            public void e( String text, Object... args ){
            	Log.e("JOBS" , String.format( text, args ) );
            }
        } )
        .minConsumerCount( 1 )//always keep at least one consumer alive
        .maxConsumerCount( 3 )//up to 3 consumers at a time
        .loadFactor( 3 )//3 jobs per consumer
        .consumerKeepAlive(120 )//wait 2 minute
        .build();
		
		jobManager = new JobManager(context, configuration);
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		
	}
	
	public void onEvent(PostNewCustomerJob.PostNewCustomerEvent event){
		queueContactsForCustomer(event.getCustomer().id);
		queueRecordsForCustomer(event.getCustomer().id);
		queueTodosForCustomer(event.getCustomer().id);
	}
	
	public void onEvent(PostNewRecordJob.PostNewRecordJobEvent event){
		queueTodosForWorkRecord(event.getRecord().id);
	}
	
	private void queueContactsForCustomer(long customerId) {
		try {
			Dao<ContactV3, Long> contactsDao = Utils.getDbHelper().getContactDao();
			
			QueryBuilder<ContactV3, Long> contactsQb = contactsDao.queryBuilder();
			contactsQb.orderBy("lastModifiedDate", true);
			// Unlike the other queries, this one does not exclude syncErrorCode 400, so contacts
			// that were rejected are retried once their customer is posted.
			Where<ContactV3, Long> where = contactsQb.where().eq("customer", customerId).and().ne("syncState", 0);
			contactsQb.setWhere(where);

			for (ContactV3 contact : contactsQb.query()) {
				enqueueContact(contact);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void queueRecordsForCustomer(long customerId) {
		try {
			Dao<WorkRecordV3, Long> recordsDao = Utils.getDbHelper().getWorkRecordDao();
			
			QueryBuilder<WorkRecordV3, Long> recordsQb = recordsDao.queryBuilder();
			recordsQb.orderBy("lastModifiedDate", true);
			Where<WorkRecordV3, Long> where = recordsQb.where().eq("customer", customerId)
					.and().ne("syncState", 0)
					.and().ne("syncErrorCode", 400);
			recordsQb.setWhere(where);

			for (WorkRecordV3 record : recordsQb.query()) {
				enqueueRecord(record);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void queueTodosForCustomer(long customerId) {
		try {
			Dao<Todo, Long> todosDao = Utils.getDbHelper().getTodoDao();
			
			QueryBuilder<Todo, Long> todosQb = todosDao.queryBuilder();
			todosQb.orderBy("lastModifiedDate", true);
			Where<Todo, Long> where = todosQb.where().eq("customer", customerId)
					.and().ne("syncState", 0)
					.and().ne("syncErrorCode", 400);
			todosQb.setWhere(where);

			for (Todo todo : todosQb.query()) {
				if(todo.workRecord < -1L){
					continue;
				}
				enqueueTodo(todo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void queueTodosForWorkRecord(long workRecordId) {
		try {
			Dao<Todo, Long> todosDao = Utils.getDbHelper().getTodoDao();
			
			QueryBuilder<Todo, Long> todosQb = todosDao.queryBuilder();
			todosQb.orderBy("lastModifiedDate", true);
			Where<Todo, Long> where = todosQb.where().eq("workRecord", workRecordId)
					.and().ne("syncState", 0)
					.and().ne("syncErrorCode", 400);
			todosQb.setWhere(where);

			for (Todo todo : todosQb.query()) {
				if(todo.customer < -1L){
					continue;
				}
				enqueueTodo(todo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start sync, doesn't re-enqueue contacts with an error response
	 */
	public void sync(){
		startSync(false);
	}
	
	/**
	 * Start sync, with or without retrying items with error
	 * @param retryErrors
	 */
	public void startSync(boolean retryErrors){
		// Error codes must be reset before the queue is rebuilt, because every queue query filters
		// out syncErrorCode 400.
		resetErrorCodes(retryErrors);
		rebuildJobQueue();
	}
	
	private void rebuildJobQueue(){
		// Clears every pending job first, so an item is not queued twice when a sync runs again.
		jobManager.clear();
		queueCustomers();
		queueContacts();
		queueRecords();
		queueTodos();
		queueCheckIns();
		jobManager.start();
	}
	
	private void queueCustomers(){
		try {
			Dao<CustomerV3,Long> customerDao = Utils.getDbHelper().getCustomerDao();
			
			QueryBuilder<CustomerV3, Long> customerQb = customerDao.queryBuilder();
			customerQb.orderBy("lastModifiedDate", true);
			Where<CustomerV3, Long> where = customerQb.where().ne("syncState", 0)
					.and().ne("syncErrorCode", 400);
			customerQb.setWhere(where);

			for (CustomerV3 customerV3 : customerQb.query()) {
				enqueueCustomer(customerV3);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void queueContacts(){
		try {
			Dao<ContactV3, Long> contactsDao = Utils.getDbHelper().getContactDao();
			
			QueryBuilder<ContactV3, Long> contactsQb = contactsDao.queryBuilder();
			contactsQb.orderBy("lastModifiedDate", true);
			Where<ContactV3, Long> where = contactsQb.where().ne("syncState", 0)
					.and().ne("syncErrorCode", 400);
			contactsQb.setWhere(where);

			for (ContactV3 contact : contactsQb.query()) {
				// Contacts under a customer that has not been posted yet are left out. They are
				// queued later by the new-customer event.
				if(contact.customer < -1L){
					continue;
				}
				enqueueContact(contact);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void queueRecords(){
		try {
			Dao<WorkRecordV3, Long> recordsDao = Utils.getDbHelper().getWorkRecordDao();
			
			QueryBuilder<WorkRecordV3, Long> recordsQb = recordsDao.queryBuilder();
			recordsQb.orderBy("lastModifiedDate", true);
			Where<WorkRecordV3, Long> where = recordsQb.where().ne("syncState", 0)
					.and().ne("syncErrorCode", 400);
			recordsQb.setWhere(where);

			for (WorkRecordV3 record : recordsQb.query()) {
				if(record.customer < -1L){
					continue;
				}
				enqueueRecord(record);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void queueTodos(){
		try {
			Dao<Todo, Long> todosDao = Utils.getDbHelper().getTodoDao();
			
			QueryBuilder<Todo, Long> todosQb = todosDao.queryBuilder();
			todosQb.orderBy("lastModifiedDate", true);
			Where<Todo, Long> where = todosQb.where().ne("syncState", 0)
					.and().ne("syncErrorCode", 400);
			todosQb.setWhere(where);

			for (Todo todo : todosQb.query()) {
				if(todo.workRecord < -1L){
					continue;
				}
				if(todo.customer < -1L){
					continue;
				}
				enqueueTodo(todo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void queueCheckIns(){
		try {
			Dao<CheckIn, Long> checkInsDao = Utils.getDbHelper().getCheckInDao();
			
			QueryBuilder<CheckIn, Long> checkInsQb = checkInsDao.queryBuilder();
			// Check-ins are sorted by createdDate, while every other type is sorted by
			// lastModifiedDate.
			checkInsQb.orderBy("createdDate", true);
			Where<CheckIn, Long> where = checkInsQb.where().ne("syncState", 0)
					.and().ne("syncErrorCode", 400);
			checkInsQb.setWhere(where);

			for (CheckIn checkIn : checkInsQb.query()) {
				if(checkIn.customerId < -1L){
					continue;
				}
				enqueueCheckIn(checkIn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param resetAll reset error codes for all if true, otherwise just leave 400
	 */
	private static void resetErrorCodes(boolean resetAll){
		resetCustomerErrorCodes(resetAll);
		resetContactErrorCodes(resetAll);
		resetRecordErrorCodes(resetAll);
		resetTodoErrorCodes(resetAll);
		resetCheckInErrorCodes(resetAll);
	}
	
	/**
	 * @param resetAll reset error codes for all if true, otherwise just leave 400
	 */
	private static void resetCustomerErrorCodes(boolean resetAll){
		try {
			Dao<CustomerV3, Long> customerDao = Utils.getDbHelper().getCustomerDao();
			
			UpdateBuilder<CustomerV3, Long> updateBuilder = customerDao.updateBuilder();
			
			// If resetAll is true, every nonzero code is cleared, 400 included. If it is false,
			// rows holding 400 keep that code and stay excluded from the queues.
			Where<CustomerV3, Long> where = updateBuilder.where().ne("syncErrorCode", resetAll?0:400);
			updateBuilder.setWhere(where);
			updateBuilder.updateColumnValue("syncErrorCode", 0);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param resetAll reset error codes for all if true, otherwise just leave 400
	 */
	private static void resetContactErrorCodes(boolean resetAll){
		try {
			Dao<ContactV3, Long> contactsDao = Utils.getDbHelper().getContactDao();
			
			UpdateBuilder<ContactV3, Long> updateBuilder = contactsDao.updateBuilder();
			
			Where<ContactV3, Long> where = updateBuilder.where().ne("syncErrorCode", resetAll?0:400);
			updateBuilder.setWhere(where);
			updateBuilder.updateColumnValue("syncErrorCode", 0);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param resetAll reset error codes for all if true, otherwise just leave 400
	 */
	private static void resetRecordErrorCodes(boolean resetAll){
		try {
			Dao<WorkRecordV3, Long> recordsDao = Utils.getDbHelper().getWorkRecordDao();
			
			UpdateBuilder<WorkRecordV3, Long> updateBuilder = recordsDao.updateBuilder();
			
			// If resetAll is true, every nonzero code is cleared, 400 included.
			Where<WorkRecordV3, Long> where = updateBuilder.where().ne("syncErrorCode", resetAll?0:400);
			updateBuilder.setWhere(where);
			updateBuilder.updateColumnValue("syncErrorCode", 0);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param resetAll reset error codes for all if true, otherwise just leave 400
	 */
	private static void resetTodoErrorCodes(boolean resetAll){
		try {
			Dao<Todo, Long> todosDao = Utils.getDbHelper().getTodoDao();
			
			UpdateBuilder<Todo, Long> updateBuilder = todosDao.updateBuilder();
			
			Where<Todo, Long> where = updateBuilder.where().ne("syncErrorCode", resetAll?0:400);
			updateBuilder.setWhere(where);
			updateBuilder.updateColumnValue("syncErrorCode", 0);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param resetAll reset error codes for all if true, otherwise just leave 400
	 */
	private static void resetCheckInErrorCodes(boolean resetAll){
		try {
			Dao<CheckIn, Long> checkInsDao = Utils.getDbHelper().getCheckInDao();
			
			UpdateBuilder<CheckIn, Long> updateBuilder = checkInsDao.updateBuilder();
			Where<CheckIn, Long> where = updateBuilder.where().ne("syncErrorCode", resetAll?0:400);
			updateBuilder.setWhere(where);
			
			updateBuilder.updateColumnValue("syncErrorCode", 0);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Queue creating or updating the given customer if it has not been saved to the
	 * server. If the local customer has a syncState == 3 then it will
	 * queue being deleted on the server.
	 * 
	 * @param customer
	 */
	public void enqueueCustomer(CustomerV3 customer){
		startJobManager();
		// A syncState of 1 means new, 2 means updated and 3 means deleted. Any other value queues
		// nothing.
		if(customer.syncState == 1){
			jobManager.addJobInBackground(new PostNewCustomerJob(customer));
		}
		if(customer.syncState == 2){
			jobManager.addJobInBackground(new PostUpdateCustomerJob(customer));
		}
		if(customer.syncState == 3){
			jobManager.addJobInBackground(new PostDeleteCustomerJob(customer));
		}
	}
	
	/**
	 * Queue creating, updating or deleting the given contact if it hasn't been saved
	 * to the server. If the local contact has a syncState == 3 then it
	 * will queue being deleted on the server.
	 * 
	 * @param contact
	 */
	public void enqueueContact(ContactV3 contact){
		startJobManager();
		// A new contact is posted only once its customer id is -1 or higher; lower ids mean the
		// customer has not been posted yet. Updates and deletes do not check this.
		if(contact.syncState == 1 && contact.customer >= -1L){
			jobManager.addJobInBackground(new PostNewContactJob(contact));
		}
		if(contact.syncState == 2){
			jobManager.addJobInBackground(new PostUpdateContactJob(contact));
		}
		if(contact.syncState == 3){
			jobManager.addJobInBackground(new PostDeleteContactJob(contact));
		}
	}
	
	/**
	 * Queue creating, updating or deleting the given record if it hasn't been saved
	 * to the server. If the local record has a syncState == 3 then it
	 * will queue being deleted on the server.
	 * 
	 * @param record
	 */
	public void enqueueRecord(WorkRecordV3 record){
		startJobManager();
		if(record.syncState == 1 && record.customer >= -1L){
			jobManager.addJobInBackground(new PostNewRecordJob(record));
		}
		if(record.syncState == 2){
			jobManager.addJobInBackground(new PostUpdateRecordJob(record));
		}
		if(record.syncState == 3){
			jobManager.addJobInBackground(new PostDeleteRecordJob(record));
		}
	}
	
	/**
	 * Queue creating or deleting the given check in if it hasn't been saved
	 * to the server. If the local record has a syncState == 3 then it
	 * will queue being deleted on the server.
	 * 
	 * @param checkIn
	 */
	public void enqueueCheckIn(CheckIn checkIn){
		startJobManager();
		// Check-ins have no update job, so a syncState of 2 queues nothing.
		if(checkIn.syncState == 1 && checkIn.customerId >= -1L){
			jobManager.addJobInBackground(new PostNewCheckInJob(checkIn));
		}
		if(checkIn.syncState == 3){
			jobManager.addJobInBackground(new PostDeleteCheckJob(checkIn));
		}
	}
	
	/**
	 * Queue creating, updating or deleting the given todo if it hasn't been saved
	 * to the server. If the local record has a syncState == 3 then it
	 * will queue being deleted on the server.
	 * 
	 * @param todo
	 */
	public void enqueueTodo(Todo todo){
		startJobManager();
		if(todo.syncState != 1 && todo.id >= 0L){
			if(todo.syncState == 2){
				jobManager.addJobInBackground(new PostUpdateTodoJob(todo));
			}else if(todo.syncState == 3){
				jobManager.addJobInBackground(new PostDeleteTodoJob(todo));
			}
		}
		else if(todo.syncState != 3 && todo.workRecord >= -1L){
			jobManager.addJobInBackground(new PostNewTodoJob(todo));
		}
	}
	
	public int getPendingJobCount(){
		// Counts the jobs in the job manager, not the items waiting in the database.
		return jobManager.count();
	}

	/**
	 * Start {@link JobManager}
	 */
	public void startJobManager() {
		running = true;
		jobManager.start();
	}
	
	/**
	 * @return true if {@link JobManager} is started
	 */
	public boolean isRunning(){
		return running;
	}
	
	/**
	 * Stop {@link JobManager}
	 */
	public void stopJobManager() {
		running = false;
		jobManager.stop();
	}
	
}
