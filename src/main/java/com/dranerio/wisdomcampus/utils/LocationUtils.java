/*
 * Wraps the system LocationManager behind static state. register picks the best enabled provider
 * for fine accuracy, no cost and low power, and requests updates delivered on the main looper. It
 * then passes any last known fix to the caller's listener right away. Later updates and status
 * changes reach that listener through MyLocationListener. unregister removes the updates and
 * clears all three static fields. One caller listener is held at a time.
 */
package com.dranerio.wisdomcampus.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationUtils {

    /**
     * Shared by register, unregister and MyLocationListener; all three are null after unregister.
     */
    private static OnLocationChangeListener mListener;
    private static MyLocationListener myLocationListener;
    private static LocationManager mLocationManager;

    /**
     * 定位服务（GPS 或网络定位）是否可用
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either the network provider or the GPS provider is enabled.
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * GPS 是否打开
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 注册定位：先交出最后已知位置，之后交出位置更新和状态变化
     */
    @SuppressLint("MissingPermission")
    public static boolean register(Context context, long minTime, long minDistance, OnLocationChangeListener listener) {
        // A null listener returns false before anything is stored. A true return means updates
        // were requested.
        if (listener == null) {
            return false;
        }
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Passing true returns only a currently enabled provider, or null if none qualifies. With
        // GPS off and network on, the network provider can be picked.
        String provider = mLocationManager.getBestProvider(getCriteria(), true);
        // mLocationManager is already set at this point but mListener is not, so a false return
        // leaves no listener attached.
        if (provider == null) {
            return false;
        }
        mListener = listener;
        myLocationListener = new MyLocationListener();
        // minTime is in milliseconds and minDistance in meters; callbacks arrive on the main
        // looper whatever thread calls register.
        mLocationManager.requestLocationUpdates(provider, minTime, minDistance, myLocationListener, Looper.getMainLooper());
        // Can be null, for example before any fix has been obtained; then only later updates reach
        // the listener.
        Location location = mLocationManager.getLastKnownLocation(provider);
        if (location != null && mListener != null) {
            mListener.getLastKnownLocation(location);
        }
        return true;
    }

    /**
     * 注销定位
     */
    public static void unregister(Context context) {
        // Also works without a prior register; the context argument is not used.
        if (mLocationManager != null && myLocationListener != null) {
            mLocationManager.removeUpdates(myLocationListener);
        }
        myLocationListener = null;
        mListener = null;
        mLocationManager = null;
    }

    /**
     * Fine accuracy, no monetary cost and low power; getBestProvider relaxes these if no provider
     * meets them all.
     */
    private static Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * Forwards only location and status changes; provider enable and disable events are ignored.
     * It reads the static mListener on each call, so callbacks that arrive after unregister are
     * dropped.
     */
    private static class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (mListener != null) {
                mListener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Implemented by callers. getLastKnownLocation is called at most once per register,
     * synchronously inside it and before register returns.
     */
    public interface OnLocationChangeListener {

        /**
         * 最后已知位置
         */
        void getLastKnownLocation(Location location);

        /**
         * 位置改变
         */
        void onLocationChanged(Location location);

        /**
         * 定位状态改变
         */
        void onStatusChanged(String provider, int status, Bundle extras);
    }
}
