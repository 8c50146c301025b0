/*
 * Reloads one record by id from the database, removes the owner's existing entry that matches its
 * id or localId, inserts the fresh copy at index 0, and signals FINISHED whether or not the record
 * was found.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.csp.customer.data.RecordListItem;

class RecordListRefreshRunnableTwo implements Runnable{
	final RecordListViewModel owner;
	final long id;
	RecordListRefreshRunnableTwo(RecordListViewModel owner, long id){
		this.owner = owner;
		this.id = id;
	}
	
	@Override
	public void run() {
		RecordListItem item = owner.loadRecordItem(id);
		 if (item != null){
			owner.removeRecord(item.id,item.localId);
			owner.items.add(0, item);
		}
		 owner.notifyFinished();
	}
}
