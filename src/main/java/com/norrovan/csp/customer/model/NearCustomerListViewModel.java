/*
 * Builds a list of locally stored customers around a location. The list starts with up to five
 * customers within 500 of the position, nearest first, followed by pages of ten others that
 * exclude those nearby ones. All data comes from raw SQL on the customer DAO. Nearby candidates
 * are first narrowed by a geohash prefix match on the location's cell and its neighbours, then
 * distances are computed. items holds both groups and loadedCount counts the nearby head, so
 * items.size() - loadedCount is the next page offset. Pages load in an AsyncTask and report
 * FINISHED or FAILED signals.
 */
package com.norrovan.csp.customer.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norrovan.core.Message;
import com.norrovan.core.StreamViewModel;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.NearCustomerItem;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.utils.geohash.GeoHash;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearCustomerListViewModel extends StreamViewModel {
	/**
	 * Reset to 1 by firstPage and raised after each non-empty page the background task appends.
	 */
	private int page = 1;
	private boolean hasMore;
	private String lastValue = "";
	private String keyword = "";
	private final Object lock = new Object();
	/**
	 * Number of nearby items at the head of items. It is subtracted when computing the paged-query
	 * offset.
	 */
	private int loadedCount = 0;
	/**
	 * Comma-joined ids of the nearby group, which the paged query excludes. It is cleared only
	 * when a keyword is set. Otherwise it keeps its last value when a reload finds no nearby
	 * customers.
	 */
	private String excludeIds = "";
	/**
	 * Degrees. Latitude and longitude both 0 disables the nearby lookup.
	 */
	public double latitude; // 纬度
	public double longitude; // 经度
	private List<NearCustomerItem> items = new ArrayList<NearCustomerItem>();
	private Context context;

	public NearCustomerListViewModel(Context context) {
		this.context = context;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLastValue() {
		return lastValue;
	}

	public List<NearCustomerItem> getItems() {
		return items;
	}

	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public void firstPage() {
		// The lock orders resets against the background task's appends to items.
		synchronized (lock) {
			super.firstPage();
			page = 1;
			// reload runs the nearby query on the calling thread, then starts the first page task.
			reload();
		}
	}

	@Override
	public void nextPage() {
		synchronized (lock) {
			super.nextPage();
			loadCache();
		}
	}

	private void reload() {
		// Clearing first lets the nearby rows become the head of the list, with loadedCount
		// counting them.
		items.clear();
		loadedCount = 0;
		queryNearby();
		loadCache();
	}

	private void notifyFailed() {
		if (page == 1) {
		}
		sendUISignal("signal.ViewModel.FAILED", new Message());
	}

	private void notifyFinished() {
		sendUISignal("signal.ViewModel.FINISHED", new Message());
	}

	private void loadCache() {
		// Offset into the paged query. For example, 3 nearby plus 20 paged items give 23 - 3 = 20,
		// so the next page starts at row 20.
		int start = items.size() - loadedCount;
		new GetCacheTask(start).execute();
	}

	/**
	 * Column order id, name, localId, longitude, latitude matches parseRow's indexes 0 to 4.
	 */
	private String buildSelectSql() {
		StringBuilder sb = new StringBuilder();
		String customerTable = DatabaseTableConfig.extractTableName(CustomerV3.class);
		sb.append("select id,name,localId,longitude,latitude from ").append(
				customerTable);
		return sb.toString();
	}

	/**
	 * Doubling quotes keeps a keyword such as O'Neil inside the literal as O''Neil. A customer
	 * matches on its own name, spelling, phone or address, or when any of its contacts matches the
	 * same text. Spaces are removed from fullSpell before matching.
	 */
	private String buildKeywordCondition() {
		// 转义单引号，避免拼接的SQL出错
		String escaped = keyword.replace("'", "''");
		String concatCustomerCondition = " (((name LIKE '%" + escaped
				+ "%') OR (replace(fullSpell,' ', '') LIKE '%" + escaped
				+ "%')  OR (simpleSpell LIKE '%" + escaped + "%' )"
				+ " OR (phone LIKE '%" + escaped + "%' )"
				+ " OR (`address` LIKE '%" + escaped + "%'))"
				+ " or id in (select customer from "
				+ DatabaseTableConfig.extractTableName(ContactV3.class) + " where "
				+ buildCustomerCondition() + ")) ";
		return concatCustomerCondition;
	}

	/**
	 * The same five-column test, applied to the contact table inside the subquery.
	 */
	private String buildCustomerCondition() {
		String escaped = keyword.replace("'", "''");
		String concatCustomerCondition = " ((name LIKE '%" + escaped
				+ "%') OR (replace(fullSpell,' ', '') LIKE '%" + escaped
				+ "%')  OR (simpleSpell LIKE '%" + escaped + "%' )"
				+ " OR (phone LIKE '%" + escaped + "%' )"
				+ " OR (`address` LIKE '%" + escaped + "%'))";
		return concatCustomerCondition;
	}

	private List<NearCustomerItem> queryNearby() {
		List<NearCustomerItem> items = new ArrayList<NearCustomerItem>();
		if (longitude == 0 && latitude == 0) {
			return items;
		}
		int count = 5;
		// With a keyword, no nearby group is built and the exclusion is cleared, so paging covers
		// every match.
		if (!TextUtils.isEmpty(keyword)) {
			excludeIds = "";
			return items;
		}
		String sql = buildNearbySql();
		try {
			List<String[]> results = Utils.getDbHelper().getCustomerDao().queryRaw(sql).getResults();
			if (results != null) {
				items = new ArrayList<NearCustomerItem>();
				// Rows are scanned in database order. The loop stops once five rows within 500
				// have been kept, and only those five are sorted by distance.
				for (int i = 0; i <= results.size() - 1; i++) {
					String[] r = results.get(i);
					NearCustomerItem item = parseRow(r);
					if (item.distance <= 500) {
						items.add(item);
					}
					if (items.size() >= count) {
						break;
					}
				}
				if (items.size() > 0) {
					Collections.sort(items, new SpaceSort());
					// For example, ids 12 and 40 become "12,40" for the not-in clause.
					excludeIds = joinIds(items, ",");
					this.items.addAll(items);
					loadedCount = items.size();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Scans all geohash candidates and returns the id with the smallest distance that is at most
	 * 500. It returns 0 when none qualifies or when both coordinates are 0. It also overwrites the
	 * stored latitude and longitude.
	 */
	public long findNearestId(double lat, double lng) {
		latitude = lat;
		longitude = lng;
		if (longitude == 0 && latitude == 0) {
			return 0;
		}
		String sql = buildNearbySql();
		NearCustomerItem nearest = null;
		try {
			List<String[]> results = Utils.getDbHelper().getCustomerDao().queryRaw(sql).getResults();
			if (results != null) {
				for (String[] r : results) {
					NearCustomerItem item = parseRow(r);
					if (item.distance <= 500
							&& (nearest == null || item.distance < nearest.distance)) {
						nearest = item;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nearest != null ? nearest.id : 0;
	}

	/** Customers in the geohash cell of the location and its neighbours. */
	private String buildNearbySql() {
		StringBuilder sb = new StringBuilder();
		sb.append(buildSelectSql());
		sb.append(" where syncState<>3 and (")
				.append(buildGeoHashCondition()).append(")")
				.append(" and not (id between -1000 and -2)");
		return sb.toString();
	}

	private String buildGeoHashCondition() {
		StringBuilder condition = new StringBuilder();
		// Six-character geohash. The trailing % matches any stored hash that starts with this
		// cell's prefix.
		String geoHash = GeoHash.geoHashStringWithCharacterPrecision(longitude,
				latitude, 6);
		condition.append(" geoHash like '").append(geoHash).append("%'");
		GeoHash gh = GeoHash.withCharacterPrecision(longitude, latitude, 6);
		GeoHash[] neighbors = gh.getAdjacent();
		if (neighbors.length > 0) {
			for (int i = 0; i <= neighbors.length - 1; i++) {
				String hash = neighbors[i].toBase32();
				// The centre clause is always written first, so every neighbour is joined with or.
				if (condition.length() > 0) {
					condition.append(" or ");
				}
				condition.append(" geoHash like '").append(hash).append("%'");
			}
		}
		return condition.toString();
	}

	private String joinIds(List<NearCustomerItem> items, String delim) {
		StringBuilder sb = new StringBuilder();
		for (NearCustomerItem i : items) {
			if (sb.length() > 0)
				sb.append(delim);
			sb.append(i.id);
		}
		return sb.toString();
	}

	private List<NearCustomerItem> queryPage(int start) {
		// The 1=1 placeholders keep the where clause valid when there is no keyword or exclusion.
		String keywordCondition = "( 1=1 )";
		int pageSize = 10;
		if (!TextUtils.isEmpty(keyword)) {
			keywordCondition = buildKeywordCondition();
		}

		String excludeCondition = " 1=1";
		if (!TextUtils.isEmpty(excludeIds)) {
			excludeCondition = " id not in(" + excludeIds + ")";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(buildSelectSql());
		sb.append(" where ").append(keywordCondition)
				.append(" and syncState<>3").append(" and ")
				.append(excludeCondition)
				.append(" and not (id between -1000 and -2)")
				.append(" order by lastModifiedDate+abs(id)  desc limit ")
				.append(start).append(",").append(pageSize);
		String sql = sb.toString();
		List<NearCustomerItem> items = null;
		try {
			List<String[]> results = Utils.getDbHelper().getCustomerDao().queryRaw(sql).getResults();
			if (results == null) {
				return items;
			}
			items = new ArrayList<NearCustomerItem>();
			for (int i = 0; i <= results.size() - 1; i++) {
				String[] r = results.get(i);
				NearCustomerItem item = parseRow(r);
				// Paged items carry no distance, so the list shows none for them.
				item.distance = 0;
				item.distanceText = "";
				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	private NearCustomerItem parseRow(String[] r) {
		NearCustomerItem item = new NearCustomerItem();
		// The localId column is stored as ownerId.
		item.id = Utils.parseLong(r[0]);
		item.name = r[1];
		item.ownerId = Utils.parseLong(r[2]);

		double longitude = Utils.parseDouble(r[3]);
		double latitude = Utils.parseDouble(r[4]);
		// A row with either coordinate equal to 0 gets no computed distance.
		if (longitude != 0 && latitude != 0) {
			item.distance = calculateDistance(longitude, latitude,
					this.latitude, this.longitude);
			item.formatDistance();
		}
		return item;
	}

	private void updateHasMore() {
		// Probes for more by running the paged query again at the new offset. Any rows there set
		// hasMore.
		List<NearCustomerItem> items = queryPage(this.items.size() - loadedCount);
		if (items != null && items.size() > 0) {
			hasMore = true;
		} else {
			hasMore = false;
		}
	}

	/**
	 * Great-circle distance in metres on a sphere of radius 6378137.
	 */
	public static double calculateDistance(double longit1, double lat1,
			double longit2, double lat2) {
		double latDiff, lngDiff, earthRadius;
		earthRadius = 6378137;
		lat1 = toRadians(lat1);
		lat2 = toRadians(lat2);
		latDiff = lat1 - lat2;
		lngDiff = toRadians(longit1) - toRadians(longit2);
		double centralAngle;
		double distance;
		centralAngle = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDiff / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2)
				* Math.pow(Math.sin(lngDiff / 2), 2)));
		distance = centralAngle * earthRadius;
		// Math.round returns a long, so dividing by 10000 is integer division and yields whole
		// metres. For example, 123.4567 gives 1234567 / 10000 = 123.
		distance = Math.round(distance * 10000) / 10000;
		return distance;
	}

	private static double toRadians(double degree) {
		return Math.PI * degree / 180;
	}

	private class GetCacheTask extends AsyncTask<Void, Void, Void> {
		int start = 0;

		public GetCacheTask(int start) {
			this.start = start;
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NearCustomerItem> items = queryPage(start);
			if (items != null && items.size() > 0) {
				synchronized (lock) {
					// Page and list updates happen under the lock. The hasMore probe and the
					// signal run after the lock is released.
					page++;
					NearCustomerListViewModel.this.items.addAll(items);
				}
				updateHasMore();
				notifyFinished();
			} else {
				// An empty or failed page signals FAILED, so running out of data also reaches the
				// UI as a failure.
				notifyFailed();
			}
			return null;
		}

	}

	/**
	 * Orders by ascending distance. If either argument is null, the pair compares as equal.
	 */
	public class SpaceSort implements Comparator {
		public int compare(Object o1, Object o2) {
			int compareValue = 0;
			if (o1 == null || o2 == null) {
				return 0;
			}
			NearCustomerItem s1 = (NearCustomerItem) o1;
			NearCustomerItem s2 = (NearCustomerItem) o2;
			compareValue = Double.compare(s1.distance, s2.distance);
			return compareValue;
		}
	}
}
