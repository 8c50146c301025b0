// Stand-in for AMap Location SDK's AMapLocation: a platform fix with the address and city found by
// android.location.Geocoder. Error code 0 means an address was found, 21 that none was.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private final String address;
    private final String city;
    private final String cityCode;
    private final AMapLocException exception;

    AMapLocation(Location fix, Address place) {
        super(fix);
        address = place == null ? null : place.getAddressLine(0);
        city = place == null ? null : place.getLocality();
        // AMap's city code has no Geocoder counterpart; the postal code stands in for it.
        cityCode = place == null ? null : place.getPostalCode();
        exception = new AMapLocException(address == null ? 21 : 0);
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
