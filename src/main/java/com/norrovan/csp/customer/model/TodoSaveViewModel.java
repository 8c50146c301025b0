package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.OriginTodo;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.NetError;
import com.norrovan.csp.customer.request.SyncSaveRequest;
import com.norrovan.csp.customer.service.SyncDataService;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.table.DatabaseTableConfig;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class TodoSaveViewModel extends BaseSaveModel {
	/**
	 * The field initializer runs after the super constructor returns, so it sees whatever the base
	 * constructor stored in context.
	 */
	private TodoCacheViewModel todoCache = new TodoCacheViewModel(context);
	
	/**
	 * The URL is read from account preferences on each call, so a changed server address takes
	 * effect on the next request.
	 */
	private String getSyncSaveUrl(){
		AccountPreferences accountPreferences=Application.getAccountPreferences();
		StringBuilder sb=new StringBuilder();
		sb.append(accountPreferences.getServerUrl()).append("/chanjet/customer/business/v2/rest/sync/syncSave");
		return sb.toString();
	}
	
	public TodoSaveViewModel(Context context) {
		super(context);
	}

	public void saveTodo(Todo todo){
		Event event = new Event();
		todo.syncErrorCode=0;
		todo.syncErrorMsg="";
		todo.syncCount = 0;
		todo.syncState = 1;
		
		todoCache.saveTodoWithFlags(todo,todo.id, true, false);
		
		AccountPreferences ap = Application.getAccountPreferences();
		// The notice about an empty plan time is shown at most twice per stored counter: 0 becomes
		// 1, 1 becomes 2, and at 2 the check promptCount < 2 fails.
		int promptCount = ap.getInt("promptCount");
		if(todo.planTime == 0 &&  promptCount < 2){
			promptCount++;
			ap.putInt("promptCount", promptCount);
			Utils.showToast(context, "亲，【办理时间】为空的记录，给您放在下方的 【没有日期】里啦！");
		}
		
		sendUISignal("signal.ViewModel.FINISHED", event);
		if(NetworkConnectivity.sharedNetworkConnectivity().isConnected()){
			SyncDataService.getInstance().enqueueTodo(todo);
		}
	}

	/**
	 * 解决办公冲突.
	 * 以最新的办公为准，删除本地冲突的办公.
	 * @param conflictedTodo 当前办公，作废处理
	 * @param finalTodo 最新的办公，最终以此结果为准，可以为Null
	 */
	public void resolveTodoConflict(Todo conflictedTodo, Todo finalTodo){
		if(conflictedTodo != null){
			conflictedTodo = Utils.getDataHelper().findTodoById(conflictedTodo.id);
		}
		if(conflictedTodo == null){// 之前的办公不存在
			if(finalTodo != null){ // 仅需保存最新的办公
				saveTodo(finalTodo);
			}
			return;
		}
		if(finalTodo == null){// 仅需删除之前的办公
			deleteTodo(conflictedTodo);
			return;
		}
		if(conflictedTodo.id == finalTodo.id || conflictedTodo.localId == finalTodo.localId){ 
			if(Utils.getDataHelper().findTodoById(finalTodo.id) != null){
				updateTodo(finalTodo, false);
			}else{
				saveTodo(finalTodo);
			}
			return;
		}
		// 表示之前冲突的和之后编辑的不是一个办公，最终以保存的办公为准，删除之前的办公，新增或更新最新的办公
		deleteTodo(conflictedTodo);
		saveTodo(finalTodo);
	}
	
	public void updateTodo(Todo todo, boolean showPrompt){
		if(todo == null){
			return;
		}
		Event event = new Event();
		todo.syncErrorCode=0;
		todo.syncErrorMsg="";
		todo.syncCount = 0;
		if(todo.syncState == 0){
			todo.syncState = 2;
		}
		if(todo.syncState == 1 || isTempId(todo.id)){
			saveTodo(todo);
			return;
		}
		if(showPrompt){
			Todo oldTodo = Utils.getDataHelper().findTodoById(todo.id);
			// The encouragement shows only on a transition to DONE, judged against the stored row
			// before this save overwrites it.
			if("DONE".equals(todo.status) && (!todo.status.equals(oldTodo.status))){
				showRandomTodoPrompt();
			}
		}
		todoCache.saveTodoWithFlags(todo,todo.id, true, false);
		sendUISignal("signal.ViewModel.FINISHED", event);
		if(NetworkConnectivity.sharedNetworkConnectivity().isConnected()){
			SyncDataService.getInstance().enqueueTodo(todo);
		}
	}
	
	private void showRandomTodoPrompt(){
		// 鼓励用户
		String[] prompts = context.getResources().getStringArray(R.array.todo_prompt);
		final int count = prompts.length;
		// The guard is needed because SecureRandom.nextInt(0) throws IllegalArgumentException;
		// with n prompts the index falls in 0..n-1.
		if(count > 0){
			SecureRandom random = new SecureRandom();
			int i = random.nextInt(prompts.length);
			Utils.showToast(context, prompts[i]);
		}
	}

	public void deleteTodo(Todo todo){
		Event event = new Event();
		todo.syncErrorCode=0;
		todo.syncErrorMsg="";
		todo.syncCount = 0;
		// 当离线保存未上传就删除，直接从本地删除
		if(todo.syncState == 1 || isTempId(todo.id)){
			todoCache.saveTodoWithFlags(todo,todo.id, false, true);
			event.setName("Delete");
			sendUISignal("signal.ViewModel.FINISHED", event);
			return;
		}	
		
		// 不是临时Id，则表示该数据已同步至服务器端
		todo.syncState = 3;
		todoCache.saveTodoWithFlags(todo,todo.id, false, false);
		sendUISignal("signal.ViewModel.FINISHED", event);
		if(NetworkConnectivity.sharedNetworkConnectivity().isConnected()){
			SyncDataService.getInstance().enqueueTodo(todo);
		}
	}
	
	/**
	 * Rewrites the row's primary key from localId to the server-assigned id with raw SQL. Returns
	 * false after printing any exception.
	 */
	private boolean replaceLocalTodoId(Todo todo){
		try {
			String sql2 = String.format("update %s set id=? where id=?",
					DatabaseTableConfig.extractTableName(Todo.class));
			Utils.getDataHelper().getTodoDao().executeRaw(sql2,
					String.valueOf(todo.id), String.valueOf(todo.localId));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void createTodoOnServer(final Todo todo){
		if( null == todo ){
			return;
		}
		
		String url = getSyncSaveUrl();
		final Event event = new Event();
		
		// A LinkedHashMap keeps the keys in insertion order in the JSON body.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("entityType", "TodoWork");
		map.put("operationType", "NEW");
		map.put("entity", todo.getMapSendServer());
		
		final SyncSaveRequest request = new SyncSaveRequest(url);
		request.setReq(Utils.toJson(map));
		request.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message msg) {
				if (msg.isSucceed()) {
					// The response is written into the model's shared data field, not a local, and
					// is narrowed to its "entity" sub-map.
					data = (Map<String, Object>) request.getResp();
					data = Utils.getSubMap(data, "entity");
					if(data != null){
						final Todo returnedTodo = Utils.toTodo(data);
						
						//因为保存成功，通知数据库服务器端返回的原本地ID，变更为新的ID
						replaceLocalTodoId(returnedTodo);
						
						Todo currentTodo = Utils.getDataHelper().findTodoById(returnedTodo.id);
						// The row is looked up again after the id swap. If a delete arrived while
						// the create was in flight (syncState 3), the server copy is not saved, so
						// the pending delete is not overwritten.
						if(null!=currentTodo && currentTodo.syncState == 3){
							// 新增的Todo在返回结果前执行了删除操作，此时删除标记不用处理了
							sendUISignal("signal.ViewModel.FINISHED");
						}else{
							Utils.getDataHelper().saveTodo(returnedTodo, returnedTodo.localId, true, false, false);
							sendUISignal("signal.ViewModel.FINISHED");
						}
						Log.d("TodoSaveViewModel", "todo save:true " + todo.workContent);
					} else{
						message = NetError.getErrorMessage(String.valueOf(500), request.getResponseString());
						todo.syncErrorCode = 500;
						todo.syncErrorMsg = message;
						todoCache.saveOrUpdateTodo(todo, false);
						
						event.setType(500);
						event.setCategory(message);
						sendUISignal("signal.ViewModel.FAILED", event);
					}
					return;
				} else if (msg.isFailed()) { 
					Log.d("TodoSaveViewModel","todo fail save:" + request.getErrorCode() + " " + todo.workContent);
					int errorCode = request.getErrorCode();
					// For example, a failure with no code reported is stored and signalled as code
					// 2.
					if(0 == errorCode){
						// 未取到错误码时默认为2
						errorCode = 2;
					}
					message = NetError.getErrorMessage(""+errorCode, request.getResponseString());
					todo.syncErrorCode = errorCode;
					todo.syncErrorMsg = message;
					todoCache.saveTodo(todo);
					
					event.setType(errorCode);
					event.setCategory(message);
					sendUISignal("signal.ViewModel.FAILED", event);
				} else if (msg.isCancelled()) {
					sendUISignal("signal.ViewModel.CANCELLED", event);
				}
			}
		});
		request.send();
	}

	/**
	 * 更新Todo 到服务器端
	 */
	public void updateTodoOnServer(final Todo todo) {
		// Temp ids are skipped because an UPDATE needs an id the server knows.
		if (todo == null || isTempId(todo.id)) {
			return;
		}
		String url = getSyncSaveUrl();

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("entityType", "TodoWork");
		map.put("operationType", "UPDATE");
		map.put("entity", todo.getMapSendServer());
		final Event event = new Event();
		final SyncSaveRequest request = new SyncSaveRequest(url);
		request.setReq(Utils.toJson(map));
		request.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message msg) {
				if (msg.isSucceed()) {
					Log.d("TodoSaveViewModel","todo update:true " + todo.workContent);
					data = (Map<String, Object>) request.getResp();
					data = Utils.getSubMap(data, "entity");
					// The server's copy replaces the stored row. syncState 0 is set only on the
					// caller's in-memory object.
					Todo sanitizedTodo = Utils.toTodo(data);
					todoCache.saveOrUpdateTodo(sanitizedTodo, false);
					
					todo.syncState = 0;
					sendUISignal("signal.ViewModel.FINISHED", event);

				} else if (msg.isFailed()) {
					Log.d("TodoSaveViewModel","todo fail update:" + request.getErrorCode() + " " + todo.workContent);
					int errorCode = request.getErrorCode();
					if(0 == errorCode){
						// 未取到错误码时默认为2
						errorCode = 2;
					}
					message = NetError.getErrorMessage(""+errorCode, request.getResponseString());
					todo.syncErrorCode = errorCode;
					todo.syncErrorMsg = message;
					todoCache.saveOrUpdateTodo(todo, false);
					
					event.setType(errorCode);
					event.setCategory(message);
					sendUISignal("signal.ViewModel.FAILED", event);
					
				} else if (msg.isCancelled()) {
					sendUISignal("signal.ViewModel.CANCELLED", event);
				}
			}
		});
		request.send();
	}
	
	/**
	 * 从服务器端删除Todo
	 */
	public void deleteTodoOnServer(final Todo todo) {
		String url = getSyncSaveUrl();
		final Event event = new Event();
		
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("entityType", "TodoWork");
		map.put("operationType", "DELETE");
		
		Map<String, Object> entityMap = new LinkedHashMap<String, Object>();
		// The DELETE body carries only the id, unlike the full entity sent for NEW and UPDATE.
		entityMap.put("id", todo.id);
		map.put("entity", entityMap);
		
		String jsonStr = Utils.toJson(map);
		final SyncSaveRequest request = new SyncSaveRequest(url);
		request.setReq(jsonStr);
		request.setWhenUpdate(new MessageListener() {
			@Override
			public void process(Message msg) {
				if (msg.isSucceed()) {
					Log.d("TodoSaveViewModel","todo delete:true " + todo.workContent);
					todoCache.saveOrUpdateTodo(todo, true);
					sendUISignal("signal.ViewModel.FINISHED", event);
				} else if (msg.isFailed()) {
					Log.d("TodoSaveViewModel","todo faile delete:" + msg.getErrorCode() + " " + todo.workContent);
					int errorCode = request.getErrorCode();
					if(0 == errorCode){
						// 未取到错误码时默认为2
						errorCode = 2;
					}
					message = NetError.getErrorMessage(""+errorCode, request.getResponseString());
					todo.syncErrorCode = errorCode;
					todo.syncErrorMsg = message;
					todoCache.saveOrUpdateTodo(todo, false);
					
					event.setType(errorCode);
					event.setCategory(message);
					sendUISignal("signal.ViewModel.FAILED", event);
				} else if (msg.isCancelled()) {
					sendUISignal("signal.ViewModel.CANCELLED", event);
				}
			}
		});
		request.send();
	}
	
	public void markTodoSynced(Todo todo){
		if(todo == null){
			return;
		}
		if(todo.syncState == 3){
			todo.syncState = 0;
			try{
				Utils.getDataHelper().getTodoDao().createOrUpdate(todo);
				// 发出通知，更新列表数据
				EventBus.getDefault().post(new DataChangedEvent(todo.id, DataHelper.todoTypeName, DataChangedType.MODIFY));
				return;
			}catch(Exception e){
				return;
			}
		}
		OriginTodo originTodo = Utils.getDataHelper().queryOriginTodo(todo.id, null);
		if(originTodo != null){
			// 以OriginTodo中的数据为准标记为已同步
			Todo ot = Utils.fromJson(Utils.toJson(originTodo), Todo.class);
			if(ot != null){
				ot.syncState = 0;
				try{
					Utils.getDataHelper().getTodoDao().createOrUpdate(ot);
					// 发出通知，更新列表数据
					EventBus.getDefault().post(new DataChangedEvent(ot.id, DataHelper.todoTypeName, DataChangedType.MODIFY));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else{
			try {
				Utils.getDataHelper().saveTodoQuick(todo, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 同步Todo数据
	 */
	public void syncTodo(Todo todo){
		// For example, syncState 2 with a temp id is sent as a create. States other than 1 to 3
		// only signal FINISHED with a null event, and any exception becomes FAILED.
		try{
			if(todo.syncState == 1 ){
				createTodoOnServer(todo);
			}else if(todo.syncState == 2){
				// 临时ID表示尚未在服务器端创建
				if(isTempId(todo.id)){
					// 当做新建一样处理
					createTodoOnServer(todo);
				}else{
					updateTodoOnServer(todo);
				}
			}else if(todo.syncState == 3) {
				deleteTodoOnServer(todo);
			}else{
				sendUISignal("signal.ViewModel.FINISHED", null);
			}
		}catch(Exception e){
			sendUISignal("signal.ViewModel.FAILED", null);
			e.printStackTrace();
		}
	}

}
