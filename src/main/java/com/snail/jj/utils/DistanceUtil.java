package com.snail.jj.utils;

/**
 * 计算两个经纬度间的距离 Util.
 */
public class DistanceUtil {

    /**
     * 地球半径
     */
    private static final double EARTH_RADIUS = 6371.393;

    /**
     * 计算两地距离，单位：米 计算两地距离，单位：米.
     *
     * @param lng1 经度
     * @param lat1 纬度
     * @param lng2 经度	目标经度
     * @param lat2 纬度	目标纬度
     * @return 两点间距离，单位：米
     */
    public static double GetDistance(double lng1, double lat1, double lng2, double lat2) {
        // Haversine formula with EARTH_RADIUS in kilometres. Note the argument order is longitude
        // first.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals of a kilometre before converting, so 1.23456789 km becomes
        // 1234.6 m.
        s = Math.round(s * 10000) / 10000.0;
        return s * 1000;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

}
