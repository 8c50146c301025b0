/*
 * Rebuilds a TagListView's tags from a WorkRecordV3: a type tag when the record has a type, then
 * one tag for each non-zero deal, offer and receive price, in that order.
 */
package com.norrovan.csp.customer.utils;

import android.text.TextUtils;

import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.widgets.tagview.Tag;
import com.norrovan.csp.widgets.tagview.TagListView;

public class RecordExtendUtils {

  public static void fillTags(TagListView contentTagsView, WorkRecordV3 record) {
    // Removes earlier tags first so refilling a recycled view does not stack duplicates.
    contentTagsView.clearTags();
   
    addWorkRecordTypeTag(contentTagsView, record.workRecordType);
    
    addDealPriceTag(contentTagsView, record.dealPrice);
    addOfferPriceTag(contentTagsView, record.offerPrice);
    addReceivePriceTag(contentTagsView, record.receivePrice);
  }
  
  private static void addWorkRecordTypeTag(TagListView contentTagsView, String workRecordType) {
    if (!TextUtils.isEmpty(workRecordType)) {
      Tag workRecordTypeTag = new Tag();
      workRecordTypeTag.setKey(workRecordType);
      // The key is the raw type code; the title is set only when the enum lookup yields a
      // non-empty name.
      String workRecordTypeName = Utils.getEnumValueName("workRecordType", workRecordType);
      if (!TextUtils.isEmpty(workRecordTypeName)) {
        workRecordTypeTag.setTitle(workRecordTypeName);
      }
      if (workRecordTypeTag != null) {
        contentTagsView.addTag(workRecordTypeTag, false);
      }
    }
  }
  
  private static void addDealPriceTag(TagListView contentTagsView, double dealPrice) {
    // Exact zero test: 0.0 adds no tag, while any non-zero amount, negative included, does.
    if (dealPrice != 0) {  
      Tag tag = new Tag();
      tag.key = "dealPriceValue";
      // A fixed label followed by the formatted price, under a constant key per price kind.
      tag.title = "成交" + Utils.formatPrice(dealPrice); 
      contentTagsView.addTag(tag, false);
    }
  }
  
  private static void addOfferPriceTag(TagListView contentTagsView, double offerPrice) {
    if (offerPrice != 0) {  
      Tag tag = new Tag();
      tag.key = "offerPriceValue";
      tag.title = "报价" + Utils.formatPrice(offerPrice); 
      contentTagsView.addTag(tag, false);
    }
  }
  
  private static void addReceivePriceTag(TagListView contentTagsView, double receivePrice) {
    if (receivePrice != 0) {
      Tag tag = new Tag();
      tag.key = "receivePriceValue";
      tag.title = "收款" + Utils.formatPrice(receivePrice);
      contentTagsView.addTag(tag, false);
    }
  }
}
