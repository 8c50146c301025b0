// Stand-in for AMap Location SDK's AMapLocationListener (old 1.x API).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
