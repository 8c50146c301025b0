// Stand-in for AMap Search SDK's PoiSearch (old API): the places near the bound's centre come from
// android.location.Geocoder.getFromLocation (off the main thread), kept within the radius, sorted
// by distance when asked, one page of the query's size. Answers on the main thread through
// OnPoiSearchListener with code 0, or 27 (network error) when the geocoder fails.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean limitDiscount;
        private boolean limitGroupbuy;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }

        /** Geocoder places carry no discount flag, so the stand-in only records it. */
        public void setLimitDiscount(boolean limit) {
            limitDiscount = limit;
        }

        /** Geocoder places carry no group-buy flag, so the stand-in only records it. */
        public void setLimitGroupbuy(boolean limit) {
            limitGroupbuy = limit;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean sortByDistance;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.sortByDistance = isDistanceSort;
        }
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final Handler main = new Handler(Looper.getMainLooper());
        final OnPoiSearchListener l = listener;
        final SearchBound b = bound;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = 0;
                try {
                    result = new PoiResult(query, search(b));
                } catch (Exception e) {
                    code = 27;
                }
                final PoiResult r = result;
                final int c = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.onPoiSearched(r, c);
                        }
                    }
                });
            }
        }).start();
    }

    private static float distance(LatLonPoint from, LatLonPoint to) {
        float[] d = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), d);
        return d[0];
    }

    private ArrayList<PoiItem> search(final SearchBound b) throws java.io.IOException {
        // The query's keyword, category and city are never read here: the results are whatever
        // addresses the device geocoder returns near the bound's centre, unlike AMap's search,
        // which matches places against the keyword and category.
        int want = Math.max(query.pageSize, 1) * (query.pageNum + 1);
        List<Address> found = com.amap.api.location.LocationManagerProxy.geocoder(context).getFromLocation(b.center.getLatitude(), b.center.getLongitude(), want);
        ArrayList<PoiItem> items = new ArrayList<PoiItem>();
        if (found != null) {
            for (Address a : found) {
                LatLonPoint p = a.hasLatitude() && a.hasLongitude() ? new LatLonPoint(a.getLatitude(), a.getLongitude()) : b.center;
                if (distance(b.center, p) <= b.radius) {
                    String line = a.getAddressLine(0);
                    String title = a.getFeatureName() != null ? a.getFeatureName() : line;
                    // The city code passed here is the geocoder's postal code, not an AMap city
                    // code.
                    items.add(new PoiItem(p, title, line, a.getPostalCode(), a.getLocality()));
                }
            }
        }
        if (b.sortByDistance) {
            Collections.sort(items, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem x, PoiItem y) {
                    return Float.compare(distance(b.center, x.getLatLonPoint()), distance(b.center, y.getLatLonPoint()));
                }
            });
        }
        int from = Math.min(items.size(), query.pageSize * query.pageNum);
        return new ArrayList<PoiItem>(items.subList(from, Math.min(items.size(), from + query.pageSize)));
    }
}
