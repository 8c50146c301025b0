/*
 * Wraps a 2D AMap map view in an inflated layout that shows one marker for a located or given
 * position, with a delete button and an optional full-size map dialog. The constructor injects the
 * views, passes the saved state to the map's onCreate, wires the delete button and sets up the map
 * with all gestures off. start asks the location manager for a fix when the network is connected;
 * MyAmpLocationListener then places a marker and reports onSuccess, or places a failure marker
 * whose info window retries. The host must forward onResume, onPause and onDestroy to keep the
 * embedded map in step with its lifecycle.
 */
package com.norrovan.csp.customer.module;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.MapDialog;
import com.norrovan.csp.themes.ThemeManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 地图控件
 */
public class MapView extends View {
    /**
     * Package-private so the view injector can assign it and the delete button.
     */
    com.amap.api.maps2d.MapView mapView;
    /**
     * Taken once in init from the map view and reused for every marker.
     */
    private AMap aMap;
    /**
     * 定位模块的监听
     */
    private MyAmpLocationListener myListener = new MyAmpLocationListener();
    /**
     * 地图变化的监听
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * 定位管理器
     */
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Registered as the map's location source; it only captures the map's change listener into
     * mListener.
     */
    private MyLocationSource myLocationSource = new MyLocationSource();
    Button mRecordPositionDelBtn;
    /**
     * 定位失败时显示的标记
     */
    private Marker failMarker;
    private Context mCtx;
    /**
     * 主视图
     */
    private View mainView;
    private LayoutInflater mInflater;
    /**
     * 缓存的地理位置信息
     */
    private double latitude;
    /**
     * Latitude, longitude and address are set only by setPosition and are what the full-size map
     * dialog shows.
     */
    private double longitude;
    private String address;
    /**
     * 保存需要
     */
    private Bundle savedInstanceState;
    /**
     * A single listener; addListener replaces any previous one.
     */
    private Listener listener;

    /**
     * 定位信息结束，通知调用者
     */
    public interface Listener {
        void onSuccess(String address, double lat, double lng);

        void onDoing();

        void onDelete();
    }

    /**
     * When false, markers get no title or snippet.
     */
    private boolean showInfoWindow = true;

    /**
     * The saved state is kept because both the map view and any later MapDialog receive it.
     */
    public MapView(Context context, Bundle savedInstanceState) {
        super(context);
        this.savedInstanceState = savedInstanceState;
        mCtx = context;
        mInflater = LayoutInflater.from(mCtx);
        mainView = mInflater.inflate(R.layout.record_map_layout, null);
        initMainView(mainView);
    }

    /**
     * Moves the camera, replaces every marker with one for this position and opens its info
     * window, then reports onSuccess with the values passed in.
     */
    private void setSuccessOption(double lat, double lng, String address) {
        MarkerOptions markerOptions = getOption(lat, lng, address);
        aMap.clear();
        aMap.addMarker(markerOptions).showInfoWindow();
        if (listener != null) {
            listener.onSuccess(address, lat, lng);
        }
    }

    /**
     * Logs an analytics event and shows the failure text at fixed coordinates; the marker is kept
     * so a tap on its info window can retry. No listener callback is raised.
     */
    private void setLocateFail() {
        MobclickAgent.onEvent(mCtx, "add-record-location-failed");
        MarkerOptions markerOptions = getOption(29.806651, 121.606983, mCtx.getString(R.string.locating_failed));
        aMap.clear();
        failMarker = aMap.addMarker(markerOptions);
        failMarker.showInfoWindow();

    }

    /**
     * Also moves the camera to the position at zoom 16 and tilt 30. An address "A^^B" gives title
     * A and snippet B; "A^^" splits to one part, so the whole text "A^^" becomes the title.
     */
    private MarkerOptions getOption(double lat, double lng, String address) {
        LatLng latLng = new LatLng(lat, lng);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 30, 0));
        aMap.moveCamera(cameraUpdate);

        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        if (showInfoWindow) {
            if (address.contains("^^")) {
                String[] result = address.split("\\^\\^");
                if (result.length > 1) {
                    options.title(result[0]).snippet(result[1]);
                } else {
                    options.title(address).snippet("");
                }
            } else {
                options.title(address).snippet("");
            }
        }
        options.draggable(true);
        options.icon(BitmapDescriptorFactory.fromBitmap(ThemeManager.getInstance().getBitmap("mapview_position_mark.png")));
        return options;
    }

    public void setShowInfoWindow(boolean showInfoWindow) {
        this.showInfoWindow = showInfoWindow;
    }

    private void init() {
        // Listeners and map settings are applied only the first time.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Only the failure marker's info window restarts location; taps on other
                    // markers' windows are ignored.
                    if (marker.equals(failMarker)) {
                        startLocation();
                    }
                }
            });
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Map taps open the dialog only after setCanShowBigMap(true); the default is
                    // false.
                    if (canShowBigMap) {
                        showMapDialog();
                    }
                }
            });
            setUpMap();
        }
    }

    private boolean canShowBigMap = false;

    public void setCanShowBigMap(boolean canShowBigMap) {
        this.canShowBigMap = canShowBigMap;
    }

    private void showMapDialog() {
        MapDialog mapDialog = new MapDialog(mCtx, savedInstanceState);
        mapDialog.setPosition(latitude, longitude, address);
        mapDialog.show();
    }

    /**
     * Turns on the location layer fed by myLocationSource but hides the map's controls and
     * disables every gesture, so the user cannot move the map.
     */
    private void setUpMap() {
        aMap.setLocationSource(myLocationSource);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScrollGesturesEnabled(false);
        aMap.getUiSettings().setAllGesturesEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(false);
    }

    public AMap getaMap() {
        return aMap;
    }

    private void startLocation() {
        NetworkConnectivity connectivity = NetworkConnectivity.sharedNetworkConnectivity();
        // Without a connection only a toast appears; neither onDoing nor a failure marker follows.
        if (connectivity.isConnected()) {
            if (mAMapLocationManager == null) {
                mAMapLocationManager = LocationManagerProxy.getInstance(mCtx);
            }
            mAMapLocationManager.requestLocationData("lbs", -1, 500, myListener);
            if (listener != null) {
                listener.onDoing();
            }
        } else {
            Utils.showToast(mCtx, mCtx.getString(R.string.no_net_error));
        }
    }

    public void start() {
        startLocation();
    }

    /**
     * Removes this view's updates before destroying the manager, then drops the reference so the
     * next start gets a fresh instance.
     */
    public void stop() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(myListener);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    private void initMainView(View v) {
        // Injection must come first because it assigns the map view and delete button used below;
        // init then relies on the created map view.
        ButterKnife.inject(this, v);

        mapView.onCreate(savedInstanceState);
        mRecordPositionDelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mCtx, "add-record-location-failed-delete");
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        init();
    }

    /**
     * Caches the position for the dialog and shows it as a successful location, including the
     * onSuccess callback.
     */
    public void setPosition(double lat, double lng, String address) {
        this.latitude = lat;
        this.longitude = lng;
        this.address = address;
        setSuccessOption(lat, lng, address);
    }

    public void hideDelButton() {
        mRecordPositionDelBtn.setVisibility(GONE);
    }

    public void addListener(Listener listener) {
        this.listener = listener;
    }

    public View getView() {
        return mainView;
    }

    public void onDestroy() {
        stop();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * 定位信息发生变化
     */
    public class MyAmpLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation location) {
            // A non-null location with error code 0 is a success: the fix is passed to the map's
            // location layer, then marked and reported; anything else shows the failure marker.
            if (location != null && location.getAMapException().getErrorCode() == 0) {
                mListener.onLocationChanged(location);
                Double lat = location.getLatitude();
                Double lng = location.getLongitude();
                setSuccessOption(lat, lng, location.getAddress());
            } else {
                setLocateFail();
            }
        }

        /**
         * The plain Android callbacks are empty; only the AMapLocation overload is acted on.
         */
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    public class MyLocationSource implements LocationSource {
        @Override
        public void activate(OnLocationChangedListener changedListener) {
            // The map hands over its change listener here; onLocationChanged forwards successful
            // fixes to it.
            mListener = changedListener;
        }

        @Override
        public void deactivate() {
        }
    }

}
