/*
 * Nearby customer entry with a distance and its display text.
 */
package com.norrovan.csp.customer.data;

public class NearCustomerItem {
    public long id;
    public String name;

    public double distance;
    public long ownerId;

    public String distanceText;

    /**
     * Leaves distanceText unchanged when distance is 0. Otherwise 500 gives "500.0" and 1500 gives
     * "1.5", each followed by its unit suffix.
     */
    public void formatDistance() {
        if (this.distance != 0) {
            if (this.distance < 1000) {
                distanceText = distance + "米";
            } else {
                distanceText = (distance / 1000) + "公里";
            }
        }
    }

}
