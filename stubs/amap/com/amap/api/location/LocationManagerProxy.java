// Stand-in for AMap Location SDK's LocationManagerProxy (old 1.x API): asks every platform provider
// through android.location.LocationManager, looks the fix up with android.location.Geocoder off the
// main thread and hands an AMapLocation to the listener on the main thread. A negative minTime asks
// for a single fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private final Context context;
    private final LocationManager manager;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Geocoder geocoder;
    private static Context geocoderContext;

    /** The device's geocoder, one per application, shared with the POI search stand-in. */
    public static synchronized Geocoder geocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoder == null || app != geocoderContext) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * The provider argument is ignored in this stub: updates are asked from every platform
     * provider except the passive one, unlike AMap's proxy, which locates through the provider it
     * is given.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        final boolean once = minTime < 0;
        LocationListener platform = new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                if (once) {
                    manager.removeUpdates(this);
                }
                deliver(fix, listener, this, once);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        listeners.put(listener, platform);
        Location last = null;
        for (String p : manager.getAllProviders()) {
            Location known = manager.getLastKnownLocation(p);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (!once || last == null) {
            for (String p : manager.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(p)) {
                    manager.requestLocationUpdates(p, Math.max(minTime, 0), minDistance, platform);
                }
            }
        }
        if (last != null) {
            platform.onLocationChanged(last);
        }
    }

    private void deliver(final Location fix, final AMapLocationListener listener, final LocationListener platform, final boolean once) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address place = null;
                try {
                    List<Address> found = geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        place = found.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final AMapLocation location = new AMapLocation(fix, place);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped when the listener was removed, or already answered, meanwhile.
                        if (listeners.get(listener) != platform) {
                            return;
                        }
                        if (once) {
                            listeners.remove(listener);
                        }
                        listener.onLocationChanged(location);
                    }
                });
            }
        }).start();
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener platform = listeners.remove(listener);
        if (platform != null) {
            manager.removeUpdates(platform);
        }
    }

    public void destroy() {
        for (LocationListener platform : listeners.values()) {
            manager.removeUpdates(platform);
        }
        listeners.clear();
    }

    /** Old spelling of destroy(). */
    public void destory() {
        destroy();
    }
}
