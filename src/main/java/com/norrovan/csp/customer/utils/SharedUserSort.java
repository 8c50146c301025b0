/*
 * Orders SharedUser objects by the natural String order of fullSpell; any other object type fails
 * the cast, and a null fullSpell throws.
 */
package com.norrovan.csp.customer.utils;

import com.norrovan.csp.customer.data.SharedUser;

import java.util.Comparator;

public class SharedUserSort implements Comparator{
  @Override
  public int compare(Object arg0, Object arg1) {
    return this.compareFullSpell((SharedUser)arg0, (SharedUser)arg1);
  }
  public int compareFullSpell(SharedUser user1, SharedUser user2) {
    int result = user1.fullSpell.compareTo(user2.fullSpell);
    return result;
  }
}
