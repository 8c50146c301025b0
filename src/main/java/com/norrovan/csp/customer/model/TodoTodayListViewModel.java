package com.norrovan.csp.customer.model;

import android.content.Context;

import com.norrovan.app.Application;
import com.norrovan.core.OnceViewModel;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.TodoGroup;
import com.norrovan.csp.customer.utils.DateTime;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The current user's open todos (status TODO) by plan time, grouped into overdue, today, tomorrow
 * and later. Only groups holding todos are listed.
 */
public class TodoTodayListViewModel extends OnceViewModel {
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Replaced as a whole by reload, and empty until the first reload finishes.
	 */
	private List<TodoGroup> groups = new ArrayList<TodoGroup>();
	private Context context;

	public TodoTodayListViewModel(Context context) {
		this.context = context;
	}

	public List<TodoGroup> getGroups() {
		return groups;
	}

	public List<TodoGroup> getNonEmptyGroups() {
		List<TodoGroup> result = new ArrayList<TodoGroup>();
		for (TodoGroup group : groups) {
			if (group.todos.size() > 0) {
				result.add(group);
			}
		}
		return result;
	}

	public void reload() {
		Utils.executor.execute(new Runnable() {
			public void run() {
				try {
					QueryBuilder<Todo, Long> builder = Utils.getDataHelper().getTodoDao().queryBuilder();
					builder.where().eq("status", "TODO")
							.and().eq("owner", Application.getAccountPreferences().getUserId())
							.and().ne("syncState", 3);
					// Ascending plan time keeps each bucket sorted, since buckets are filled in
					// query order.
					builder.orderBy("planTime", true);
					List<Todo> todos = builder.query();
					Utils.getDataHelper().attachCustomersToTodos(todos);
					groups = group(todos);
					sendUISignal("signal.ViewModel.FINISHED");
				} catch (SQLException e) {
					e.printStackTrace();
					sendUISignal("signal.ViewModel.FAILED");
				}
			}
		});
	}

	private static List<TodoGroup> group(List<Todo> todos) {
		long todayStart = DateTime.getTodayStart();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Only the today and tomorrow groups carry a date, formatted yyyy-MM-dd in the device time
		// zone; the overdue and later groups have none.
		TodoGroup[] buckets = { newGroup("已过期", null), newGroup("今天", format.format(new Date(todayStart))),
				newGroup("明天", format.format(new Date(todayStart + DAY))), newGroup("以后", null) };
		for (Todo todo : todos) {
			// Bounds are half-open from todayStart. With todayStart T, a plan time of T + 30 hours
			// is at least T + DAY and below T + 2 * DAY, so it lands in tomorrow (index 2);
			// exactly T + 2 * DAY goes to later.
			int index = todo.planTime < todayStart ? 0 : todo.planTime < todayStart + DAY ? 1
					: todo.planTime < todayStart + 2 * DAY ? 2 : 3;
			buckets[index].todos.add(todo);
		}
		List<TodoGroup> result = new ArrayList<TodoGroup>();
		for (TodoGroup group : buckets) {
			if (group.todos.size() > 0) {
				result.add(group);
			}
		}
		return result;
	}

	private static TodoGroup newGroup(String title, String date) {
		TodoGroup group = new TodoGroup();
		group.title = title;
		group.date = date;
		return group;
	}
}
