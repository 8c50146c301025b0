/*
 * In-memory group of to-dos under a title and date; the constructor creates the list so callers
 * can add to it at once.
 */
package com.norrovan.csp.customer.data;

import java.util.ArrayList;
import java.util.List;

public class TodoGroup
{
	public String title;
	public String date;
	public List<Todo> todos;
	
	public TodoGroup()
	{
		todos = new ArrayList<Todo>();
	}
}
