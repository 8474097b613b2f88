/*
 * Wraps one location SDK LocationClient, created with fixed options: GPS on, gcj02 coordinates,
 * all address fields returned, cache exceptions ignored and a scan span of 0. start, stop and
 * registerListener forward to that client. isGpsEnabled asks the platform LocationManager
 * separately.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    private LocationClient client = null;
    private Context context;
    private LocationClientOption clientOption;

    public LocationHelper(Context ctx) {
        context = ctx;
        client = new LocationClient(ctx);
        client.setLocOption(getClientOption());
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public LocationClientOption getClientOption() {
        // Built once and cached, so every call returns the same object.
        if (clientOption == null) {
            clientOption = new LocationClientOption();
            clientOption.setOpenGps(true); // 设置打开gps
            clientOption.setAddrType("all");
            clientOption.setCoorType("gcj02");
            clientOption.setScanSpan(0); // 定位获取当前位置

            clientOption.SetIgnoreCacheException(true);

            clientOption.setIsNeedAddress(true); // 返回地址

        }

        return clientOption;
    }

    public boolean isGpsEnabled(Context ctx) {
        LocationManager locationManager = (LocationManager) ctx
                .getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider; network-based location is not considered.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }

    }

}
