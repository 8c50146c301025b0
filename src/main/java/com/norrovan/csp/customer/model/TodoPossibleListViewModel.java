package com.norrovan.csp.customer.model;

import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.core.OnceViewModel;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TodoPossibleListViewModel extends OnceViewModel {
	/**
	 * Never initialised here; it must be assigned before a PossibleTodosTask runs, or clear() will
	 * throw.
	 */
	List<Todo> todos;

	final List<Todo> queryPossibleTodos(String status) {
		QueryBuilder<Todo, Long> builder;
		List<Todo> todosTemp = null;
		try {
			builder = Utils.getDataHelper().getTodoDao().queryBuilder();
			Where<Todo, Long> where = builder.where();
			where.eq("planTime", 0).and()
					.ne("syncState", 3);
			// An empty or null status means no status filter.
			if (!TextUtils.isEmpty(status)) {
				where.and().eq("status", status);
			}

			where.and().eq("owner", Application.getAccountPreferences().getUserId());
			builder.orderBy("createdDate", true);
			todosTemp = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return todosTemp;
	}

	final void signalFinished() {
		sendUISignal("signal.ViewModel.FINISHED");
	}

}
