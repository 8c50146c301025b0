package com.norrovan.csp.customer.model;

import com.norrovan.csp.customer.data.ContactListItem;

class ContactListViewModel$1 implements Runnable {
  ContactListViewModel$1(ContactListViewModel contactlistviewmodel, long l) {
    owner=contactlistviewmodel;id=l;
  }
  
  @Override
public void run() {
      // Moves the refreshed contact to the top: any existing copy is removed first, so it never
      // appears twice.
      ContactListItem contactItem = owner.getContactItem(id);
      if(contactItem!=null) {
          long localId=contactItem.localId;
          owner.removeItem(contactItem.id,localId);
          owner.items.add(0,contactItem);
      }
      // Signals finish even when the contact is no longer found.
      owner.notifyLoadFinished();
  }
  
  final ContactListViewModel owner;
  final long id;
}
