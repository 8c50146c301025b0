package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.model.TodoSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.path.android.jobqueue.Params;

import java.sql.SQLException;

public class PostNewTodoJob extends PostEntityJob {
    private Todo todo = null;

    public PostNewTodoJob(Todo todo) {
        super(new Params(500).requireNetwork().groupBy(String.valueOf(todo.localId)));

        this.todo = todo;
    }

    @Override
    public void onRun() throws Throwable {
        waiting = true;

        todo = findByLocalId(todo.localId);

        if(todo != null) {
            TodoSaveViewModel vm = new TodoSaveViewModel(CspApplication.instance);
            vm.addObserver(PostNewTodoJob.this);
            try {
                vm.syncTodo(todo);

                awaitSignal();

                if (todo.isSyncError()) {
                    throw new EntitySyncException(todo.syncErrorCode);
                }
            } finally {
                vm.removeAllObservers();
            }
        }
    }

    private Todo findByLocalId(long localId) throws SQLException {
        QueryBuilder<Todo, Long> qb = Utils.getDbHelper().getTodoDao().queryBuilder();

        // Matches the local id with either syncState 1 or a negative id, and excludes rows whose
        // last error code was 400. For example, a row with syncState 2 and id -3 still matches,
        // while a row with syncErrorCode 400 never does.
        Where<Todo, Long> where = qb.where();
        where.and(
                where.eq("localId", localId),
                where.or(
                        where.eq("syncState", 1),
                        where.lt("id", 0)))
                .and()
                .ne("syncErrorCode", 400);

        qb.setWhere(where);

        return qb.queryForFirst();
    }
}
