package com.norrovan.csp.customer.model;

import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.utils.Utils;

import java.util.List;

class PossibleTodosTask implements Runnable {
	final TodoPossibleListViewModel outer;
	final String status;
	
	PossibleTodosTask(TodoPossibleListViewModel outer, String status) {
		this.outer = outer;
		this.status = status;
	}
	
	public void run() {
		List<Todo> todosTemp = outer.queryPossibleTodos(status);
		outer.todos.clear();
		// A null result from a SQLException looks the same as an empty one: the list is left
		// cleared and FINISHED is still sent.
		if (todosTemp != null && todosTemp.size() > 0) {
			Utils.getDataHelper().attachCustomersToTodos(todosTemp);
			outer.todos.addAll(todosTemp);
		}
		outer.signalFinished();
	}
}
