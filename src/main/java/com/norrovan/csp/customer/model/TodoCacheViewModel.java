package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.db.DataHelper;
import com.norrovan.csp.customer.utils.Utils;

public class TodoCacheViewModel {
	private Context context;
	
	public TodoCacheViewModel(Context context) {
		this.context = context;
	}
	
	public void removeById(long id) {
		Utils.getDataHelper().deleteTodosById(id);
	}
	
	public void saveTodo(Todo edit) {
		Utils.getDataHelper().updateTodo(edit);
	}

	public void saveTodoWithFlags(Todo todo, long id, boolean isSync, boolean isedit) {
		Utils.getDataHelper().saveTodo(todo, id, false, isSync, isedit);
	}
	
	public void saveOrUpdateTodo(Todo todo,boolean isDelete) {
		DataHelper dh = Utils.getDataHelper();
		long id = todo.localId;
		Todo checkTodo = dh.queryTodo(id, new String[] { "id" }) ;
		if (checkTodo != null) {
			if(!isDelete){
				// The update goes through saveTodoWithFlags with the server id, not the localId
				// used for the lookup.
				saveTodoWithFlags(todo, todo.id, false, false);
			}else{
				removeById(id);
			}
		} else {
			dh.saveTodoQuick(todo,isDelete);
		}
	}
}
