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
            // The item is put back at its former position, including when it was last in the list.
            if(owner.getItems().size()>=index){
                owner.getItems().add(index,item);
            }
        }
        owner.notifyLoadFinished();
    }
  }
  
  final ContactListViewModel owner;
  final long id;
}
