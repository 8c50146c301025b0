package com.norrovan.csp.customer.job;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.model.TodoSaveViewModel;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.path.android.jobqueue.Params;

import java.sql.SQLException;

public class PostUpdateTodoJob extends PostEntityJob {

    private Todo todo = null;

    public PostUpdateTodoJob(Todo todo) {
        super(new Params(500).requireNetwork().groupBy(String.valueOf(todo.localId)));
        this.todo = todo;
    }

    @Override
    public void onRun() throws Throwable {
        waiting = true;

        todo = findByLocalId((todo.localId));

        if(todo != null) {
            TodoSaveViewModel vm = new TodoSaveViewModel(CspApplication.instance);
            vm.addObserver(PostUpdateTodoJob.this);

            try {
                vm.updateTodoOnServer(todo);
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

        // Stricter than the create job's query: only syncState 2 qualifies, and a negative id
        // alone is not enough.
        qb.setWhere(qb.where().eq("localId", localId)
                .and().eq("syncState", 2)
                .and().ne("syncErrorCode", 400));

        return qb.queryForFirst();
    }
}
