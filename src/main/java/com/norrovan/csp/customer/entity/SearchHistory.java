/*
 * ORMLite maps the class to the SearchHistory table. The id is generated on insert, and keyword is
 * indexed so that lookups by keyword avoid a full scan.
 */
package com.norrovan.csp.customer.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One search keyword the user entered, with the time of the search.
 */
@DatabaseTable(tableName = "SearchHistory")
public class SearchHistory {
	@DatabaseField(generatedId = true)
	public long id;
	@DatabaseField(index = true)
	public String keyword;
	@DatabaseField
	public long searchTime;
}
