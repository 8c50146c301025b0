/*
 * Looks up the day, hour and minute wheels and the body view by resource id in the given source
 * and stores them in a DurationScrollTime holder; reset clears the same four fields to null.
 */
package com.norrovan.csp.widgets.DurationTimeDialog;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.view.WheelView;

public class DurationScrollTime$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DurationScrollTime.ViewHolder target, Object source) {
    // Each lookup is required, and the quoted text names the field in the error raised when that
    // view is absent.
    target.dayWheel = (WheelView) finder.findRequiredView(source, R.id.day, "field 'day'");
    target.hourWheel = (WheelView) finder.findRequiredView(source, R.id.hour, "field 'hour'");
    target.minuteWheel = (WheelView) finder.findRequiredView(source, R.id.minute, "field 'minute'");
    target.body = finder.findRequiredView(source, R.id.body, "field 'body'");
  }

  public static void reset(DurationScrollTime.ViewHolder target) {
    target.dayWheel = null;
    target.hourWheel = null;
    target.minuteWheel = null;
    target.body = null;
  }
}
