package com.norrovan.csp.customer.model;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.ViewModel;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.data.TodoTipItem;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.request.DeleteTodoTipRequest;
import com.norrovan.csp.customer.request.SaveTodoTipRequest;
import com.norrovan.csp.customer.request.SortTodoTipsRequest;
import com.norrovan.csp.customer.request.TodoTipsRequest;
import com.norrovan.csp.customer.request.UpdateTodoTipRequest;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TodoTipsViewModel extends ViewModel {
	private final String listUrl;
    private final String saveUrl;
    private final String updateUrl;
    private final String deleteUrl;
    private final String sortUrl;

    /**
     * All five endpoint URLs are built once from the customer host at construction, so a later
     * host change needs a new instance.
     */
    public TodoTipsViewModel(){
        listUrl =AppURLMapper.getCustomerHost()+"/chanjet/customer/business/v2/rest/todoTips/list";
        saveUrl=AppURLMapper.getCustomerHost()+"/chanjet/customer/business/v2/rest/todoTips/save";
        updateUrl=AppURLMapper.getCustomerHost()+"/chanjet/customer/business/v2/rest/todoTips/update";
        deleteUrl=AppURLMapper.getCustomerHost()+"/chanjet/customer/business/v2/rest/todoTips/delete";
        sortUrl=AppURLMapper.getCustomerHost()+"/chanjet/customer/business/v2/rest/todoTips/sort";
    }

    /**
     * 获取缓存的Tips
     */
	public List<TodoTipItem> getCachedTodoTips() {
		// Returns the rows in ascending sortBy order. Returns null, not an empty list, when the
		// DAO is missing or the query throws.
		try {
			final DataHelper dhelper = Utils.getDataHelper();
			if(dhelper.getTodoTipItemDao() != null){
				QueryBuilder<TodoTipItem, Long> selectBuilder = dhelper.getTodoTipItemDao().queryBuilder();
				selectBuilder.orderBy("sortBy", true);
				return selectBuilder.query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获得服务器端Tips
	 */
	public void syncTodoTips() {
		final Event event = new Event();
		final TodoTipsRequest todoTipsRequest = new TodoTipsRequest(listUrl);
		todoTipsRequest.setWhenUpdate(new MessageListener() {
			@Override
			public void process(final Message msg) {
				// Sync.Success is signalled after any success message, even if the response is
				// null, result is false or the local write failed.
				if (msg.isSucceed()) {
					final TodoTipsRequest.Response response = todoTipsRequest.getResp();
					if( null != response ){
						if( response.result ){
							try{
								final DataHelper dhelper = Utils.getDataHelper();
								final Dao<TodoTipItem, Long> todoTipDao = dhelper.getTodoTipItemDao();
								if(todoTipDao != null){
									// The delete-all and the inserts run between
									// setAutoCommit(false) and commit, so the server list replaces
									// the old rows as one unit. On SQLException the work is rolled
									// back, and the rethrow reaches the outer catch, which only
									// prints it.
									AndroidDatabaseConnection conn = new AndroidDatabaseConnection(dhelper.getWritableDatabase(), true);
									conn.setAutoCommit(false);// 开启事务
									try{
									todoTipDao.deleteBuilder().delete();
									final List<TodoTipItem> tips = response.data;
									if (tips != null) {
										for( TodoTipItem tip : tips ){
											todoTipDao.createOrUpdate(tip);
										}
									}
									conn.commit(null); // 提交事务
									}catch(SQLException e){
										conn.rollback(null);
										throw e;
									}
								}
							}catch(SQLException e){
								e.printStackTrace();
							}
						}
					}
					sendUISignal("signal.TodoTipsViewModel.Sync.Success");
				} else if (msg.isFailed()) {
					event.setType(todoTipsRequest.getErrorCode());
					event.setCategory(todoTipsRequest.getResponseString());
					sendUISignal("signal.ViewModel.FAILED", event);
				} else if (msg.isCancelled()) {
					// A cancelled request is reported as FAILED, with an event that has no type or
					// category set.
					sendUISignal("signal.ViewModel.FAILED", event);
				}
			}
		});
		todoTipsRequest.send();
	}
	
	
	/**
	 * 保存待办提醒
	 */
	public void saveTodoTip(final String tip) {
		// Null or blank tip text is dropped before any request is built.
		if (tip == null || tip.trim().length() == 0) {
			return;
		}
		final Event event = new Event();
		final SaveTodoTipRequest saveTodoTipRequest = new SaveTodoTipRequest(saveUrl);
		saveTodoTipRequest.getReq().todoTips = tip;
		saveTodoTipRequest.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message msg) {
				// A successful save writes nothing to the local table, unlike update and delete.
				if (msg.isSucceed()) {
					final SaveTodoTipRequest.Response response = saveTodoTipRequest.getResp();
					if( response.result ){
						sendUISignal("signal.TodoTipsViewModel.Save.Success");
					}else{
						// A server-side rejection (result false) sends the response's status and
						// message as the failure event.
						event.setType(response.status);
						event.setCategory(response.message);
						sendUISignal("signal.ViewModel.FAILED", event);
					}
					
				} else if (msg.isFailed()) {
					event.setType(saveTodoTipRequest.getErrorCode());
					event.setCategory(saveTodoTipRequest.getResponseString());
					sendUISignal("signal.ViewModel.FAILED", event);
				} else if (msg.isCancelled()) {
					sendUISignal("signal.ViewModel.FAILED", event);
				}
			}
		});
		saveTodoTipRequest.send();
	}

	/**
	 * 更新待做提醒
	 */
	public void updateTodoTip(final Long tipId, final String tip) {
		// The text must be non-blank and the id positive; otherwise the call returns without a
		// request.
		if (tip == null || tip.trim().length() == 0 || tipId <= 0) {
			return;
		}
		final Event event = new Event();
		final UpdateTodoTipRequest updateTodoTipRequest = new UpdateTodoTipRequest(updateUrl);
		updateTodoTipRequest.getReq().id = tipId;
		updateTodoTipRequest.getReq().todoTips = tip;
		updateTodoTipRequest.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message msg) {
				if (msg.isSucceed()) {
					final UpdateTodoTipRequest.Response response = updateTodoTipRequest.getResp();
					if( response.result ){
						// The local row is changed only after the server accepts the update, so
						// the cache never runs ahead of the server.
						updateLocalTodoTip(tipId, tip);
						sendUISignal("signal.TodoTipsViewModel.Update.Success");
					}else{
						event.setType(response.status);
						event.setCategory(response.message);
						sendUISignal("signal.ViewModel.FAILED", event);
					}
				} else if (msg.isFailed()) {
					event.setType(updateTodoTipRequest.getErrorCode());
					event.setCategory(updateTodoTipRequest.getResponseString());
					sendUISignal("signal.ViewModel.FAILED", event);
				} else if (msg.isCancelled()) {
					sendUISignal("signal.ViewModel.FAILED", event);
				}
			}
		});
		updateTodoTipRequest.send();
	}

	/**
	 * 删除待做提醒
	 */
	public void deleteTodoTip(final Long tipId) {
		// Unlike the other senders, no argument is checked before the request is sent.
		final Event event = new Event();
		final DeleteTodoTipRequest deleteTodoTipRequest = new DeleteTodoTipRequest(deleteUrl);
		deleteTodoTipRequest.getReq().id = tipId;
		deleteTodoTipRequest.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message msg) {
				if (msg.isSucceed()) {
					final DeleteTodoTipRequest.Response response = deleteTodoTipRequest
							.getResp();
					if (response.result) {
						// The local row is removed only when the server reports success.
						deleteLocalTodoTip(tipId);
						sendUISignal("signal.TodoTipsViewModel.Delete.Success");
					} else {
						event.setType(response.status);
						event.setCategory(response.message);
						sendUISignal("signal.ViewModel.FAILED", event);
					}
				} else if (msg.isFailed()) {
					event.setType(deleteTodoTipRequest.getErrorCode());
					event.setCategory(deleteTodoTipRequest.getResponseString());
					sendUISignal("signal.ViewModel.FAILED", event);
				} else if (msg.isCancelled()) {
					sendUISignal("signal.ViewModel.FAILED", event);
				}
			}
		});
		deleteTodoTipRequest.send();
	}

	/**
	 * 排序待做提醒
	 * 
	 * @param ids 排序后的提醒id
	 */
	public void sortTodoTips(final String ids) {
		// The ids string is sent exactly as given. No local sortBy value is changed here.
		if (ids == null || ids.trim().length() == 0) {
			return;
		}
		final Event event = new Event();
		final SortTodoTipsRequest sortTodoTipsRequest = new SortTodoTipsRequest(sortUrl);
		sortTodoTipsRequest.getReq().ids = ids;
		sortTodoTipsRequest.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message msg) {
				if (msg.isSucceed()) {
					final SortTodoTipsRequest.Response response = sortTodoTipsRequest.getResp();
					if (response.result) {
						sendUISignal("signal.TodoTipsViewModel.Sort.Success");
					} else {
						event.setType(response.status);
						event.setCategory(response.message);
						sendUISignal("signal.ViewModel.FAILED", event);
					}
				} else if (msg.isFailed()) {
					event.setType(sortTodoTipsRequest.getErrorCode());
					event.setCategory(sortTodoTipsRequest.getResponseString());
					sendUISignal("signal.ViewModel.FAILED", event);
				} else if (msg.isCancelled()) {
					sendUISignal("signal.ViewModel.FAILED", event);
				}
			}
		});
		sortTodoTipsRequest.send();
	}
	
	/**
	 * 本地修改待做提醒
	 */
	public void updateLocalTodoTip(final Long tipId, final String tip) {
		try {
			final Dao<TodoTipItem, Long> todoTipDao = Utils.getDataHelper().getTodoTipItemDao();
			if (todoTipDao != null) {
				final UpdateBuilder<TodoTipItem, Long> updateBuilder = todoTipDao.updateBuilder();
				final Where<TodoTipItem, Long> where = updateBuilder.where();
				where.eq("id", tipId);
				updateBuilder.setWhere(where);
				updateBuilder.updateColumnValue("todoTips", tip);
				updateBuilder.update();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 存储获取的tipItem
	 */
	public void saveTodoTipsLocally(List<TodoTipItem> items){		
		// Unlike syncTodoTips, existing rows are merged with createOrUpdate and none are deleted.
		// A null or empty list does nothing.
		if(items != null && items.size() > 0){
			try{
				final DataHelper dhelper = Utils.getDataHelper();
				final Dao<TodoTipItem, Long> todoTipDao = dhelper.getTodoTipItemDao();
				if(todoTipDao != null){
					AndroidDatabaseConnection conn = new AndroidDatabaseConnection(dhelper.getWritableDatabase(), true);
					conn.setAutoCommit(false);// 开启事务
					try{
					for( TodoTipItem tip : items ){
						todoTipDao.createOrUpdate(tip);
					}
					conn.commit(null); // 提交事务
					}catch(SQLException e){
						conn.rollback(null);
						throw e;
					}
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 本地删除待做提醒
	 */
	public void deleteLocalTodoTip(final Long tipId) {
		// Deletes only the row whose id equals tipId. SQL errors are printed and not passed on.
		try {
			final Dao<TodoTipItem, Long> todoTipDao = Utils.getDataHelper().getTodoTipItemDao();
			if (todoTipDao != null) {
				final DeleteBuilder<TodoTipItem, Long> deleteBuilder = todoTipDao.deleteBuilder();
				final Where<TodoTipItem, Long> where = deleteBuilder.where();
				where.eq("id", tipId);
				deleteBuilder.setWhere(where);
				deleteBuilder.delete();	
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
