package com.norrovan.csp.customer.data;

import com.norrovan.csp.customer.utils.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "Todo")
public class Todo extends OriginTodo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Not a database column; it only lives in memory with the object.
	 */
	public boolean isFirstDate;
	
	public static Todo createNewToDo()
	{
		Todo todo = new Todo();
		todo.id = Utils.getDataManager().newLocalId();
		todo.localId = todo.id;
		todo.status = "TODO";
		todo.remindType = 0;
		todo.isDeleted = false;
		return todo;
	}
}
