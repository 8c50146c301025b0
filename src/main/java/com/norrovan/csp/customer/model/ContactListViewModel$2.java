package com.norrovan.csp.customer.model;

import com.norrovan.csp.customer.data.ContactListItem;

class ContactListViewModel$2 implements Runnable {

  @Override
public void run() {
      // Same as the first runnable: the fresh row replaces any old copy and is placed at the top.
      ContactListItem contactItem = owner.getContactItem(id);
      if(contactItem!=null) {
          long localId=contactItem.localId;
          owner.removeItem(contactItem.id,localId);
          owner.items.add(0,contactItem);
      }
      owner.notifyLoadFinished();
  }
  
  ContactListViewModel$2(ContactListViewModel contactlistviewmodel, long l) {
    owner=contactlistviewmodel;id=l;
  }
  final ContactListViewModel owner;
  final long id;
}
