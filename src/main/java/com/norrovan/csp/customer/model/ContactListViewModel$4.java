package com.norrovan.csp.customer.model;

import com.norrovan.csp.customer.data.ContactListItem;

class ContactListViewModel$4 implements Runnable {
  ContactListViewModel$4(ContactListViewModel contactlistviewmodel, long l) {
    owner=contactlistviewmodel;id=l;
  }
  
  @Override
  public void run() {
    int index=owner.removeItemById(id);
    // Only refreshes in place when the item was listed.
    if(index!=-1){
        ContactListItem item=owner.getContactItem(id);
        if(item!=null){
            // If the item was last in the list it is not put back, so refreshing the last entry
            // drops it.
            if(owner.getItems().size()>index){
                owner.getItems().add(index,item);
            }
        }
        owner.notifyLoadFinished();
    }
  }
  
  final ContactListViewModel owner;
  final long id;
}
