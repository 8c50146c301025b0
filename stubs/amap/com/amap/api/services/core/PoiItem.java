// Stand-in for AMap Search SDK's PoiItem: a place found near a point.
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private final String cityCode;
    private final String cityName;

    public PoiItem(LatLonPoint point, String title, String snippet, String cityCode, String cityName) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.cityCode = cityCode;
        this.cityName = cityName;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }
}
