/*
 * Receives data-change events from the default EventBus, registering in its constructor, and turns
 * them into per-customer add, update and remove hooks for subclasses to override; the hooks here
 * are empty.
 */
package com.norrovan.csp.customer.ui.myworking.model;

import com.norrovan.core.ViewModel;
import com.norrovan.csp.customer.model.BaseSaveModel;

import de.greenrobot.event.EventBus;

public class CMAbstractCustomerViewModel extends ViewModel {
	
	public CMAbstractCustomerViewModel() {
		super();
		
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Events with a zero id are dropped, as are any change types other than add, modify or delete.
	 */
	public void onEventMainThread(BaseSaveModel.DataChangedEvent event) {		
		String evtTypeName = event.getTypeName();
		BaseSaveModel.DataChangedType evtChangeType = event.getChangedType();
		
		if (evtTypeName.equals(BaseSaveModel.OperationType.CUSTOMER.getTypeName())) {
			if (event.getId() != 0) {
				if (evtChangeType == BaseSaveModel.DataChangedType.ADD) {
					willAddCustomer(event.getId());
				} else if (evtChangeType == BaseSaveModel.DataChangedType.MODIFY) {
					willUpdateCustomer(event.getId());
				} else if (evtChangeType == BaseSaveModel.DataChangedType.DELETE) {
					willRemoveCustomer(event.getId());
				}
			}
		} else if (evtTypeName.equals(BaseSaveModel.OperationType.CUSTOMER_RECORD.getTypeName()) || evtTypeName.equals(BaseSaveModel.OperationType.CUSTOMER_CONTACT.getTypeName())) {
			// A change of any of the three kinds to a customer's record or contact counts as an
			// update of its parent customer: adding a record with parent id 42 calls
			// willUpdateCustomer(42).
			if (evtChangeType == BaseSaveModel.DataChangedType.ADD || evtChangeType == BaseSaveModel.DataChangedType.MODIFY || evtChangeType == BaseSaveModel.DataChangedType.DELETE) {
				if (event.getParentId() != 0) {
					willUpdateCustomer(event.getParentId());
				}				
			}
		}
	}
	
	public void willAddCustomer(long customerId) {
		
	}

	public void willUpdateCustomer(long customerId) {
		
	}

	public void willRemoveCustomer(long customerId) {
		
	}
	
}
