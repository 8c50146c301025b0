/*
 * Listens on the default EventBus, registering in its constructor, and folds customer,
 * customer-record and check-in events into one empty willUpdate() hook for subclasses to refresh
 * with.
 */
package com.norrovan.csp.customer.ui.myworking.model;

import com.norrovan.core.ViewModel;
import com.norrovan.csp.customer.model.BaseSaveModel;

import de.greenrobot.event.EventBus;

public class CMAbstractEmployeeWorkViewModel extends ViewModel {
	
	public CMAbstractEmployeeWorkViewModel() {
		super();
		
		EventBus.getDefault().register(this);
	}
	
	public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {		
		String evtTypeName = event.getTypeName();
		BaseSaveModel.DataChangedType evtChangeType = event.getChangedType();
		
		if (evtTypeName.equals(BaseSaveModel.OperationType.CUSTOMER.getTypeName()) ||
				evtTypeName.equals(BaseSaveModel.OperationType.CUSTOMER_RECORD.getTypeName()) ||
				evtTypeName.equals(BaseSaveModel.OperationType.CHECKIN.getTypeName())) {
			// Only additions and deletions with a nonzero id reach the hook; modifications are
			// ignored.
			if (event.getId() != 0) {
				if (evtChangeType == BaseSaveModel.DataChangedType.ADD ||
					evtChangeType == BaseSaveModel.DataChangedType.DELETE) {
					willUpdate();
				}
			}
		} 
	}
	
	public void willUpdate() {
		
	}
	
}
