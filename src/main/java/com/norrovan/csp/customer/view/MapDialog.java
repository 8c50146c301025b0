/*
 * Shows a map view in a title-less dialog that fills the window. The dialog's lifecycle is
 * forwarded to the map: it is created in the constructor, resumed on start, and paused and
 * destroyed on stop. setPosition replaces whatever was on the map with one custom marker and
 * centers the map on it.
 */
package com.norrovan.csp.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.norrovan.csp.themes.ThemeManager;

/**
 * Full-size map dialog showing one marked position; the marker's info window shows the address,
 * split into title and snippet at "^^".
 */
public class MapDialog extends Dialog {
    private final MapView mapView;

    public MapDialog(Context context, Bundle savedInstanceState) {
        super(context);
        // Window features must be requested before setContentView sets the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mapView = new MapView(context);
        mapView.onCreate(savedInstanceState);
        setContentView(mapView);
        // Set after the content, this makes the dialog window fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
    }

    public void setPosition(double lat, double lng, String address) {
        LatLng latLng = new LatLng(lat, lng);
        // Moves the camera without animation, centering on the point at zoom level 16.
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        MarkerOptions options = new MarkerOptions().position(latLng);
        if (address != null) {
            // split takes a regex, so each caret is escaped. "Park^^Gate 2" gives title Park and
            // snippet Gate 2; text without the separator gives an empty snippet.
            String[] parts = address.split("\\^\\^");
            options.title(parts[0]).snippet(parts.length > 1 ? parts[1] : "");
        }
        options.icon(BitmapDescriptorFactory.fromBitmap(ThemeManager.getInstance().getBitmap("mapview_position_mark.png")));
        // Clearing first keeps a single marker when setPosition is called again.
        mapView.getMap().clear();
        mapView.getMap().addMarker(options).showInfoWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onResume();
    }

    @Override
    protected void onStop() {
        // On stop the map is destroyed, not only paused.
        mapView.onPause();
        mapView.onDestroy();
        super.onStop();
    }
}
