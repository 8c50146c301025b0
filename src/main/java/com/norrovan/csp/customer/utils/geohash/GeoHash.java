/*
 * Encodes a latitude and longitude into a base32 geohash by halving the longitude and latitude
 * ranges in turn, five bits per character. It also decodes the stored string back into its cell
 * bounds, and uses that cell's center and size to encode the neighbouring cells at the same
 * length. Instances are immutable and are created only through withCharacterPrecision.
 */
package com.norrovan.csp.customer.utils.geohash;

/**
 * GeoHash 编码：把经纬度编成 base32 字符串，前缀相同即位置相近
 */
public class GeoHash {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private final String hash;

    private GeoHash(String hash) {
        this.hash = hash;
    }

    public static GeoHash withCharacterPrecision(double latitude, double longitude, int numberOfCharacters) {
        return new GeoHash(geoHashStringWithCharacterPrecision(latitude, longitude, numberOfCharacters));
    }

    public static String geoHashStringWithCharacterPrecision(double latitude, double longitude, int numberOfCharacters) {
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        StringBuilder sb = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (sb.length() < numberOfCharacters) {
            // Bits alternate starting with longitude, so one character holds three longitude bits
            // and two latitude bits, or the reverse.
            double[] range = even ? lon : lat;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            // A value exactly on the midpoint goes to the upper half, so longitude 0 gives a first
            // bit of 1.
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            // After five bits ch is 0 to 31 and picks one alphabet character; a numberOfCharacters
            // of 0 or less gives an empty string.
            if (++bit == 5) {
                sb.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return sb.toString();
    }

    /** 格子的范围 {南, 北, 西, 东} */
    private double[] box() {
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        boolean even = true;
        for (int i = 0; i < hash.length(); i++) {
            int cd = BASE32.indexOf(hash.charAt(i));
            // The mask goes from 16 down to 1, reading bits most significant first to match the
            // shift order used when encoding.
            for (int mask = 16; mask > 0; mask >>= 1) {
                double[] range = even ? lon : lat;
                double mid = (range[0] + range[1]) / 2;
                if ((cd & mask) != 0) {
                    range[0] = mid;
                } else {
                    range[1] = mid;
                }
                even = !even;
            }
        }
        return new double[]{lat[0], lat[1], lon[0], lon[1]};
    }

    /** 周围同精度的 8 个格子（南北极处少于 8 个） */
    public GeoHash[] getAdjacent() {
        double[] b = box();
        double height = b[1] - b[0];
        double width = b[3] - b[2];
        double centerLat = (b[0] + b[1]) / 2;
        double centerLon = (b[2] + b[3]) / 2;
        java.util.List<GeoHash> result = new java.util.ArrayList<GeoHash>();
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                // A one-character cell is 45 by 45 degrees, so its neighbours' centers lie 45
                // degrees away; rows past a pole are skipped.
                double lat = centerLat + dy * height;
                if ((dx == 0 && dy == 0) || lat > 90 || lat < -90) {
                    continue;
                }
                double lon = centerLon + dx * width;
                // Wraps across the antimeridian, so a center past 180 lands near -180.
                if (lon > 180) {
                    lon -= 360;
                } else if (lon < -180) {
                    lon += 360;
                }
                result.add(withCharacterPrecision(lat, lon, hash.length()));
            }
        }
        return result.toArray(new GeoHash[result.size()]);
    }

    public String toBase32() {
        return hash;
    }
}
