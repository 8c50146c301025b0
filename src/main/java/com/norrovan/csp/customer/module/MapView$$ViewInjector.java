/*
 * Binds the map view and delete button from a layout into MapView's package-private fields and
 * clears them again on reset; findRequiredView fails when either id is absent.
 */
package com.norrovan.csp.customer.module;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class MapView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.module.MapView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.record_mapview, "field 'mapView'");
    // The found view is cast to the field's type.
    target.mapView = (com.amap.api.maps2d.MapView) view;
    view = finder.findRequiredView(source, R.id.record_position_del_btn, "field 'mRecordPositionDelBtn'");
    target.mRecordPositionDelBtn = (Button) view;
  }

  public static void reset(com.norrovan.csp.customer.module.MapView target) {
    target.mapView = null;
    target.mRecordPositionDelBtn = null;
  }
}
