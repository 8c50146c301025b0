package com.norrovan.csp.customer.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norrovan.app.Application;
import com.norrovan.core.OnceViewModel;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.utils.DateTime;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodoMonthListViewModel extends OnceViewModel {
	/**
	 * The same list instance lasts for the object's lifetime and only its contents change, so a
	 * holder of getTodos keeps seeing current data.
	 */
	private List<Todo> todos;
	private String statusFilter;
	private Context context;

	public TodoMonthListViewModel(Context context) {
		todos = new ArrayList<Todo>() ;
		statusFilter = "";
		this.context = context;
	}

	public List<Todo> getTodos() {
		return todos;
	}
	
	/**
	 * Runs on Utils.executor; the shared list is then cleared and refilled on the main thread,
	 * then FINISHED is signalled. A null query result, meaning a SQLException, signals FAILED and
	 * leaves the previous list untouched.
	 */
	public void loadTodos(final String status){
		Utils.executor.execute(new Runnable() {
			public void run() {
				// All database work and decoration happen here, before posting, so the main-thread
				// runnable only copies the finished list.
				final List<Todo> todosTemp = queryByStatus(status);				
				if(todosTemp != null){
					Utils.getDataHelper().attachCustomersToTodos(todosTemp);
					markFirstDates(todosTemp);
					// Swapping on the main looper keeps clear and addAll in step with UI reads of
					// the same list.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							todos.clear();
							todos.addAll(todosTemp);
							signalFinished();
						}
					});
				}else{
					signalFailed();
				}
			}
		});	
	}
	
	/**
	 * Unknown keys, including null, give an empty list rather than null, so they end in FINISHED
	 * with no rows instead of FAILED.
	 */
	private List<Todo> queryByStatus(String status){
		List<Todo> result = null;
		if("week_todo".equals(status)){
			result = queryThisWeekTodos();
		}else if("lastweek_todo".equals(status)){
			result = queryLastWeekTodos();
		}else if("month_todo".equals(status)){
			result = queryThisMonthTodos();
		}else if("lastmonth_todo".equals(status)){
			result = queryLastMonthTodos();
		}else if("more_todo".equals(status)){
			result = queryMoreTodos();
		}else{
			result = new ArrayList<Todo>();
		}
		return result;
	}
	
	/**
	 * Sets isFirstDate so the list can open a new day section. The first item is always flagged,
	 * and each later item is flagged when its planTime falls on a different day from the previous
	 * item's. For planTimes Monday 09:00, Monday 15:00, Tuesday 08:00 the flags are true, false,
	 * true. Only neighbours are compared, so a day that reappears after another day is flagged
	 * again.
	 */
	private void markFirstDates(List<Todo> todos) {
		if (todos == null)
			return;
		long prevTime = 0;
		for (int i = 0; i <= todos.size() - 1; ++i) {
			Todo todo = todos.get(i);
			long presentTime = todo.planTime;
			if(i==0){
				todo.isFirstDate = true ;
			}else if(!DateTime.isSameDay(prevTime, presentTime)){
				todo.isFirstDate = true ;
			}else{
				todo.isFirstDate = false ;
			}
			prevTime = presentTime;
		}
	}
	
	
	
	public List<Todo> queryThisWeekTodos() {
		List<Todo> todosTemp = null;
		QueryBuilder<Todo, Long> builder;
		try {
			builder = Utils.getDataHelper().getTodoDao().queryBuilder();
			Where<Todo, Long> where = builder.where();
			// Bounds are epoch milliseconds from DateTime; SQL BETWEEN includes both ends.
			long startTime = DateTime.getThisWeekStart();
			long endTime = DateTime.getThisWeekEnd();
			
			// The formatted times only feed the debug log; the query uses the raw millisecond
			// values.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Log.d("TodoDebug", "start Time = " + sdf.format(new Date(startTime)));
			Log.d("TodoDebug", "end Time = " + sdf.format(new Date(endTime)));
			
			where.between("lastModifiedDate", startTime, endTime).and().eq("status", "DONE");
			where.and().eq("owner", Application.getAccountPreferences().getUserId());
			where.and().ne("syncState", 3);
		
			builder.setWhere(where);
			builder.orderBy("lastModifiedDate", false);			
			todosTemp = builder.query();
		} catch (SQLException e) {
			// On SQLException the stack trace is printed and null is returned, which loadTodos
			// turns into FAILED.
			e.printStackTrace();
		}
		return todosTemp;
	}
	
	public List<Todo> queryLastWeekTodos() {
		List<Todo> todosTemp = null;
		QueryBuilder<Todo, Long> builder;
		try {
			builder = Utils.getDataHelper().getTodoDao().queryBuilder();
			Where<Todo, Long> where = builder.where();
			long startTime = DateTime.getLastWeekStart();
			long endTime = DateTime.getLastWeekEnd();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Log.d("TodoDebug", "start Time = " + sdf.format(new Date(startTime)));
			Log.d("TodoDebug", "end Time = " + sdf.format(new Date(endTime)));
			
			where.between("lastModifiedDate", startTime, endTime).and().eq("status", "DONE");
			where.and().eq("owner", Application.getAccountPreferences().getUserId());
			where.and().ne("syncState", 3);
		
			builder.setWhere(where);
			builder.orderBy("lastModifiedDate", false);			
			todosTemp = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return todosTemp;
	}
	
	public List<Todo> queryThisMonthTodos() {
		List<Todo> todosTemp = null;
		QueryBuilder<Todo, Long> builder;
		try {
			builder = Utils.getDataHelper().getTodoDao().queryBuilder();
			Where<Todo, Long> where = builder.where();
			
			// Calendar.MONTH is zero-based, and that value is passed unchanged to getMonthStart
			// and getMonthEnd.
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			
			long startTime = DateTime.getMonthStart(year,month);
			long endTime = DateTime.getMonthEnd(year,month);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Log.d("TodoDebug", "start Time = " + sdf.format(new Date(startTime)));
			Log.d("TodoDebug", "end Time = " + sdf.format(new Date(endTime)));
			
			where.between("lastModifiedDate", startTime, endTime).and().eq("status", "DONE");
			where.and().eq("owner", Application.getAccountPreferences().getUserId());
			where.and().ne("syncState", 3);
		
			builder.setWhere(where);
			builder.orderBy("lastModifiedDate", false);			
			todosTemp = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return todosTemp;
	}
	
	public List<Todo> queryLastMonthTodos() {
		List<Todo> todosTemp = null;
		QueryBuilder<Todo, Long> builder;
		try {
			builder = Utils.getDataHelper().getTodoDao().queryBuilder();
			Where<Todo, Long> where = builder.where();
			
			Calendar calendar = Calendar.getInstance();
			// Subtracting through Calendar also rolls the year: in January this gives month 11 of
			// the previous year.
			calendar.add(Calendar.MONTH, -1);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			
			long startTime = DateTime.getMonthStart(year,month);
			long endTime = DateTime.getMonthEnd(year,month);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Log.d("TodoDebug", "start Time = " + sdf.format(new Date(startTime)));
			Log.d("TodoDebug", "end Time = " + sdf.format(new Date(endTime)));
			
			where.between("lastModifiedDate", startTime, endTime).and().eq("status", "DONE");
			where.and().eq("owner", Application.getAccountPreferences().getUserId());
			where.and().ne("syncState", 3);
		
			builder.setWhere(where);
			builder.orderBy("lastModifiedDate", false);			
			todosTemp = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return todosTemp;
	}
	
	public List<Todo> queryMoreTodos() {
		List<Todo> todosTemp = null;
		QueryBuilder<Todo, Long> builder;
		try {
			builder = Utils.getDataHelper().getTodoDao().queryBuilder();
			Where<Todo, Long> where = builder.where();
			
			Calendar calendar = Calendar.getInstance();
			// Two months back is the latest month not covered by the this-month and last-month
			// lists.
			calendar.add(Calendar.MONTH, -2);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			
			long startTime = DateTime.getMonthStart(year,month);
			long endTime = DateTime.getMonthEnd(year,month);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Log.d("TodoDebug", "start Time = " + sdf.format(new Date(startTime)));
			Log.d("TodoDebug", "end Time = " + sdf.format(new Date(endTime)));
			
			where.between("lastModifiedDate", 0, endTime).and().eq("status", "DONE");
			where.and().eq("owner", Application.getAccountPreferences().getUserId());
			where.and().ne("syncState", 3);
		
			builder.setWhere(where);
			builder.orderBy("lastModifiedDate", false);			
			todosTemp = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return todosTemp;
	}

	private void signalFinished() {
		sendUISignal("signal.ViewModel.FINISHED");
	}
	
	private void signalFailed(){
		sendUISignal("signal.ViewModel.FAILED");
	}

}
