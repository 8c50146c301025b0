/*
 * Lets the user pick a nearby place. It takes one network location fix through the AMap location
 * proxy, searches points of interest around that fix, and lists them below a map. The chosen row
 * goes back to the caller as a LocationResult under the "SelectLocation" extra. Control runs from
 * initViews through locate and startLocation to MyLocationListener.onLocationChanged, which stores
 * currentLocation, stops locating and starts searchPoisAround. onPoiSearched then fills the list
 * through showPoiResults or, when the activity was opened with the from_checkin flag, searches
 * again with a wider radius. Because currentLocation, searchRadius, query and the progress dialog
 * are shared across these asynchronous callbacks, a search is only started after a fix with an
 * address has been stored.
 */
package com.norrovan.csp.customer.location;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.ServerTimeViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

public class LocationPoiActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener {

	private Marker locationMarker;
	private MapView mapView;
	private AMap aMap;
	// 搜索附近地点
    private PoiSearch poiSearch;
    private PoiResult poiResult; // poi返回的结果
    private int pageNum = 0;
    private int pageSize = 20,defaultRadius = 2000;
    private String keyword = "";
    private PoiSearch.Query query;
    /**
     * Radii in metres for the nearby search. A check-in flow starts at midRadius (300) and can
     * widen to maxRadius (500); other callers are switched to defaultRadius (2000) in initViews.
     */
    private int minRadius = 100,midRadius = 300,maxRadius=500,searchRadius=midRadius;// 查询范围
    private ProgressDialog progressDialog = null; // 进度条
    private LocationAdapter adapter;
    private ListView listView;
    /**
     * Rows shown in the list; once results arrive, index 0 is always the current location and the
     * rest are search hits.
     */
    private List<LocationAdapter.LocationListItem> listItems;
    private List<PoiItem> poiItems;
    private LocationManagerProxy locationManager;
    private MyLocationListener locationListener;
	public static String poiRadiusKey="PoiRadius";
	private MyLocationSource locationSource=new MyLocationSource();
	private boolean locating = false;
    private TextView emptyText, promptText;
    private View emptyView;
    /**
     * Last fix that had an address; searchCurrentLocation and showPoiResults dereference it, so it
     * must be set before either runs.
     */
    private LocationResult currentLocation;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Copied into the returned LocationResult as its locationTimestamp.
     */
    private long locationTime;
    /**
     * Read from the "from_checkin" extra; it turns on radius widening on empty results and a
     * server time fetch after a fix.
     */
    private boolean fromCheckin = false;
    private ServerTimeViewModel serverTimeViewModel;
    
	
    @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_poi);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate before initMap calls getMap, and onDestroy later, so
		// the map follows the activity lifecycle.
		mapView.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		
		promptText = (TextView) findViewById(R.id.prompt_text);
		locationListener = new MyLocationListener();
		
		//listView相关
		listView = (ListView)findViewById(R.id.lv_location_poi);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position,
                long itemId)
            {
                // Ignores taps before any rows exist or on a null row.
                if (listItems == null || listItems.size() <= 0 || listItems.get(position) == null)
                {
                    return;
                }
                LocationResult selLoc = new LocationResult();
                selLoc.isSucceed = true;
                selLoc.msg = "成功";
                selLoc.msgCode = 0;
                if (listItems.get(position).latLonPoint != null)
                {
                    selLoc.latitude = listItems.get(position).latLonPoint.getLatitude();
                    selLoc.longitude = listItems.get(position).latLonPoint.getLongitude();
                }                
                // The stored location text joins title and subtitle with "^^"; for example, title
                // "A" and subtitle "B" give "A^^B", and an empty subtitle leaves just "A".
                String title = "";
                if (!TextUtils.isEmpty(listItems.get(position).title))
                    title = listItems.get(position).title;
                else
                    title = "";
                if(!TextUtils.isEmpty(listItems.get(position).subtitle))
                {
                    title += "^^" + listItems.get(position).subtitle;
                }
                selLoc.location = title;
                // The row's snippet holds the city value, not a description, so it is passed on as
                // the city.
                selLoc.city = listItems.get(position).snippet;
                selLoc.locationTimestamp = locationTime;
                setResult(RESULT_OK, new Intent().putExtra("SelectLocation", selLoc));
                finish();
            }
        });
		
		//标题栏相关
		((TextView)findViewById(R.id.common_view_title)).setText("当前位置");
		findViewById(R.id.common_view_left_btn).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.common_view_right_btn).setVisibility(View.INVISIBLE);
		
		//emptyView相关
		emptyView = findViewById(R.id.empty_view);
        emptyText = (TextView)findViewById(R.id.empty_tv);
		findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Tapping the empty view retries locating from scratch.
                locate(true);
            }
        });

        if (listItems == null)
        {
            listItems = new java.util.ArrayList<LocationAdapter.LocationListItem>();
        }
        
        initMap();
        currentLocation = null;
        // Locating starts before the check-in flag is read below; this is fine because the search
        // radius is only used later, in the asynchronous location callback.
        locate(true);
        
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        	fromCheckin = bundle.getBoolean("from_checkin");
        }
        if(!fromCheckin){
        	// Non-check-in callers search a fixed 2000 m circle with no widening.
        	searchRadius = defaultRadius;
        }
        serverTimeViewModel = new ServerTimeViewModel(this);
        serverTimeViewModel.addObserver(this);
	}

	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMapListeners();
		}
	}
	
	private void showLocationOnMap(LocationResult result) {
		if (result != null) {
			LatLng ll = new LatLng(result.latitude, result.longitude);
			// Zoom 16 with a 30 degree tilt and no rotation, centred on the fix.
			CameraPosition cp = new CameraPosition(ll, 16.0F, 30.0F, 0.0F);
			CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);
			aMap.moveCamera(cu);
			// Each call adds another marker and overwrites locationMarker, so showing a location
			// twice leaves two markers on the map.
			locationMarker = aMap.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_mark))
					.position(ll).title(result.location));
		}
	}

	private void setupMapListeners() {
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setLocationSource(locationSource);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
    	// Enabling the location layer makes the map call activate on locationSource and hand over
    	// its change listener.
    	aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}
	private void showProgressDialog() {
        // The dialog is created once and reused; each call only resets its style and message and
        // shows it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在搜索中");
        progressDialog.show();
    }
	private void dismissProgressDialog(){
	        if (progressDialog != null) {
	            progressDialog.dismiss();
	        }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		stopLocation();
		dismissProgressDialog();
		mapView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK://返回键
			finish();
			break;
		}
	    return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Relies on currentLocation being non-null; it is only called after onLocationChanged has
	 * stored a fix.
	 */
	protected void searchCurrentLocation() {
		searchPoisAround(currentLocation);
	}
	protected void searchPoisAround(LocationResult location)
	{
        showProgressDialog();
	    LatLonPoint center = new LatLonPoint(location.latitude,location.longitude);
	    String city = location.city;
	    // Clears any map click handler while results are pending.
	    aMap.setOnMapClickListener(null);
        // 开始搜附近地点
        pageNum = 0;
        query = new PoiSearch.Query("", keyword, city);
        query.setPageSize(pageSize);// 设置每页最多返回多少条poiitem
        query.setPageNum(pageNum);// 设置查第一页
        query.setLimitDiscount(false);
        query.setLimitGroupbuy(false);
        if (center != null) {
            //params：context,query
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // The bound is centred on the fix with radius searchRadius, and the final true asks
            // for results sorted by distance.
            poiSearch.setBound(new PoiSearch.SearchBound(center, searchRadius, true));//设置搜索区域(点，范围，是否按照距离排序)
            poiSearch.searchPOIAsyn();
        }
	}
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int errorCode) {
	}
	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
	    // The radius prompt is hidden until showPoiResults shows it again for the radius that
	    // produced results.
	    promptText.setVisibility(View.GONE);
	    if (rcode == 0)
        { // 返回的正确code

            if (result != null && result.getQuery() != null)
            {// 搜索poi的结果
                // Any reply with a query dismisses the dialog, even one that is then ignored as
                // stale.
                dismissProgressDialog();
                if (result.getQuery().equals(query))
                { // 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    if (poiItems != null && poiItems.size() > 0)
                    {
                        showPoiResults(poiItems);
                    } else
                    {
                        // Widening trace for check-in: starting at 300, 300 < 300 fails and 300 <
                        // 500 holds, so the next search uses 500; an empty reply at 500 hits the
                        // else branch and stops.
                        if(fromCheckin){//如果是从签到进入，则扩大查询范围
                            if(searchRadius<midRadius){
                                searchRadius = midRadius;
                            }else if(searchRadius<maxRadius){
                                searchRadius = maxRadius;
                            }else{
                                return;
                            }
                            searchCurrentLocation();
                        }else{
                            dismissProgressDialog();
                            emptyText.setText(getString(R.string.location_failed));
                            alert(getString(R.string.location_no_result));
                        }
                    }
                }
            } else
            {
                // The same widening ladder applies when the reply carries no result or no query.
                if(fromCheckin){//如果是从签到进入，则扩大查询范围
                    if(searchRadius<midRadius){
                        searchRadius = midRadius;
                    }else if(searchRadius<maxRadius){
                        searchRadius = maxRadius;
                    }else{
                        return;
                    }

                    searchCurrentLocation();
                }else{
                    
                    dismissProgressDialog(); 
                    alert(getString(R.string.location_no_result));
                }
                
            }
        } else if (rcode == 27)
        {
            dismissProgressDialog();
            alert(getString(R.string.error_network));
        } else if (rcode == 32)
        {
            dismissProgressDialog();
            alert(getString(R.string.location_error_key));
        } else
        {
            dismissProgressDialog();
            alert(getString(R.string.location_error_other));
        }
	}
	private void showPoiResults(List<PoiItem> poiItems)
	{
	    // Detaching the empty view lets the list show its rows; onLocationChanged attaches it
	    // again when a fix fails.
	    listView.setEmptyView(null);
	    if (listItems == null)
        {
            listItems = new java.util.ArrayList<LocationAdapter.LocationListItem>();
        }
        listItems.clear();
        // Row 0 is built from the device fix itself, labelled as the current position, so the user
        // can always pick it even if no search hit matches.
        LocationAdapter.LocationListItem first = new LocationAdapter.LocationListItem();
        first.title = currentLocation.location;
        first.latLonPoint = new LatLonPoint(currentLocation.latitude,currentLocation.longitude);
        first.selected = false;
        first.snippet = currentLocation.city;
        first.subtitle = "当前位置";
        listItems.add(first);
	    for(PoiItem item:poiItems){
	        // A hit that matches the fix exactly is not listed twice; instead its snippet replaces
	        // the first row's subtitle.
	        if(isSameLocation(currentLocation, item)){
	            listItems.get(0).subtitle = item.getSnippet();
	        }else{
	            LocationAdapter.LocationListItem poi = new LocationAdapter.LocationListItem();
	            poi.title = item.getTitle();
	            poi.subtitle = item.getSnippet();
	            poi.latLonPoint = item.getLatLonPoint();
	            poi.selected = false;
	            poi.snippet = TextUtils.isEmpty(item.getCityCode()) ? item.getCityCode() : item.getCityName();
	            listItems.add(poi);
	        }
        }
	    promptText.setVisibility(View.VISIBLE);
        // The prompt reports the radius that produced these results, e.g. 500 after one widening
        // step during check-in.
        promptText.setText("周边" + searchRadius + "米以内(请选择大厦名等具体地址)");
        showLocationOnMap(currentLocation);
        // The adapter is created on the first result set and afterwards only given the refreshed
        // list.
        if(adapter==null){
            adapter = new LocationAdapter(this, listItems);
            listView.setAdapter(adapter);
        }else{
            adapter.setItems(listItems);
        }
        // Row 0 is always added, so after a successful search the size is at least 1 and the empty
        // view is hidden.
        if(listItems.size()>0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.map).invalidate();
        
	}
	
	private boolean isSameLocation(LocationResult loc,PoiItem poi){
	    // Matches only when the title equals the fix's address string and both coordinates are
	    // exactly equal as doubles; loc.location must be non-null, which onLocationChanged
	    // ensures.
	    boolean isSame = loc.location.equals(poi.getTitle())
                && poi.getLatLonPoint() != null
                && loc.latitude == poi.getLatLonPoint().getLatitude()
                && loc.longitude == poi.getLatLonPoint().getLongitude();
        return isSame;
	}
	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false leaves marker taps to the map's default handling.
		return false;
	}
	

	public void locate(boolean activeLocation) {
		startLocation(activeLocation);
	}

	/**
	 * Without network it only alerts and returns, leaving the empty view text and dialog
	 * untouched.
	 */
	private void startLocation(boolean activeLocation) {
		if (!isNetWorkOk()) {
			alert(getString(R.string.no_net_error));
			return;
		}
		locating = activeLocation;
		// The proxy is created lazily because stopLocation destroys it and sets the field to null
		// after each fix; a later locate call needs a new one.
		ensureLocationManager();

		// 请求网络定位数据
		locationManager.requestLocationData("lbs", -1, 10, locationListener);
		emptyText.setText("正在定位中，请稍候...");
		showProgressDialog();
	}
	
	public void stopLocation() {
		// Safe to call repeatedly: after the first call the manager is null and later calls do
		// nothing.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager.destroy();
			locationManager = null;
		}
	}

	

	/**
	 * Handles the single fix requested by startLocation, and always stops locating at the end
	 * whether or not the fix was usable.
	 */
	private class MyLocationListener implements AMapLocationListener{

		@Override
		public void onLocationChanged(AMapLocation location)
		{
		    dismissProgressDialog();
			// A fix counts as usable only when it carries a non-empty address; coordinates alone
			// go to the failure branch.
			if (location != null && !TextUtils.isEmpty(location.getAddress()))
			{
			    LocationResult result = new LocationResult();
	            result.latitude = location.getLatitude();
	            result.longitude = location.getLongitude();
	            result.location = location.getAddress();
	            result.city = TextUtils.isEmpty(location.getCityCode()) ? location.getCityCode():location.getCity(); 
	            // With no exception attached, code 31 is applied, which falls in the 26 to 31 band
	            // of applyErrorCode.
	            if(location.getAMapException() != null){
	                applyErrorCode(result,location.getAMapException().getErrorCode());
	            }else{
	                applyErrorCode(result,31);
	            }
	            currentLocation = result;
	            if(fromCheckin){
	                // Server time is fetched only for check-in, alongside the search.
	                serverTimeViewModel.fetchServerTime();
	            }
	            // The search is started before the camera moves; results arrive later and
	            // showPoiResults draws the marker again.
	            searchCurrentLocation();
	            showLocationOnMap(result);
			}else
			{
			    emptyText.setText(getString(R.string.location_failed));
		        listView.setEmptyView(emptyView);
			    // The permission alert is shown only when the SDK attached an exception; a null
			    // location just shows the failure text.
			    if(location!=null&&location.getAMapException()!=null)
			        alert("定位失败，请检查定位权限是否被禁止！");
			}
			stopLocation();
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras){}
		@Override
		public void onProviderEnabled(String provider){}
		@Override
		public void onProviderDisabled(String provider){}
		@Override
		public void onLocationChanged(Location location){}
	}

	private void ensureLocationManager() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
	}
	
	/**
	 * Maps SDK error codes to a message code and text: 0 gives msgCode 0 and success, 21 to 25
	 * give 1, 32 gives 3, and 26 to 31 or any other value give 4 with the network error text.
	 */
	private void applyErrorCode(LocationResult result, int errorCode) {
        if (errorCode == 0)
        {// 定位成功
            result.msgCode = 0;
            result.msg = "成功";
            result.isSucceed = true;
        } else if (errorCode >= 21
                && errorCode <= 25)
        {// 获取地理位置失败
            result.msgCode = 1;
            result.msg = "获取地理位置失败";
            result.isSucceed = false;
        } else if (errorCode == 32)
        {// 没有地理位置的权限
            result.msgCode = 3;
            result.msg = "没有获取地理位置的权限";
            result.isSucceed = false;
        } else if (errorCode >= 26
                && errorCode <= 31)
        {// 网络问题
            result.msgCode = 4;
            result.msg = getResources().getString(R.string.error_network);
            result.isSucceed = false;
        } else
        {
            result.msgCode = 4;
            result.msg = getResources().getString(R.string.error_network);
            result.isSucceed = false;
        }
    }

    public static class LocationResult implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public Double longitude, latitude; // 经度,纬度
        public String location, city; // 位置
        @JsonIgnore
        public boolean isSucceed;
        @JsonIgnore
        public String msg;
        /**
         * Defaults to -1 until a caller copies a timestamp in.
         */
        public long locationTimestamp = -1;
        @JsonIgnore
        public int msgCode = 0;

    }

	/**
	 * Lets the map's location layer be driven by this activity; activate keeps the change listener
	 * the map supplies, and deactivate does nothing.
	 */
	public class MyLocationSource implements LocationSource{
		@Override
		public void activate(OnLocationChangedListener onLocationChangedListener) {
			locationChangedListener=onLocationChangedListener;
		}

		@Override
		public void deactivate() {
			
		}
	}

	
}
