package com.norrovan.csp.customer.model;

class ContactListViewModel$3 implements Runnable {
  ContactListViewModel$3(ContactListViewModel contactlistviewmodel, long l) {
    owner=contactlistviewmodel;id=l;
  }
  
  @Override
  public void run() {
    // Removes the first entry whose id or localId matches; finish is signalled even if nothing
    // matched.
    owner.removeItemById(id);
      owner.notifyLoadFinished();
  }
  
  final ContactListViewModel owner;
  final long id;
}
