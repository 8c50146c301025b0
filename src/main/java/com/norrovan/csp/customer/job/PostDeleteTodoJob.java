package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.model.TodoSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import java.sql.SQLException;

public class PostDeleteTodoJob extends PostEntityJob {
	private Todo todo = null;

	public PostDeleteTodoJob(Todo todo) {
		super(createParams(todo));
		this.todo = todo;
	}

	private static Params createParams(Todo todo) {
		return new Params(500).requireNetwork();
	}

	@Override
	public void onRun() throws Throwable {
		waiting = true;
		todo = findTodo(todo.localId);

		if (todo != null) {
			TodoSaveViewModel todoSaveModel = new TodoSaveViewModel(
					CspApplication.instance);
			todoSaveModel.addObserver(this);

			try {
				todoSaveModel.deleteTodoOnServer(todo);
				awaitSignal();
				if (todo.isSyncError()) {
					throw new EntitySyncException(todo.syncErrorCode);
				}
			} finally {
				// Always detached, even when the error check throws.
				todoSaveModel.removeAllObservers();
			}
		}
	}

	// sync state 3: waiting to be deleted on the server
	private Todo findTodo(long localId) throws SQLException {
		QueryBuilder<Todo, Long> qb = Utils.getDbHelper().getTodoDao().queryBuilder();
		qb.setWhere(qb.where().eq("localId", localId).and()
				.eq("syncState", 3).and()
				.ne("syncErrorCode", 400));

		return qb.queryForFirst();
	}
}
