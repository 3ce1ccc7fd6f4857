package com.quasario.consumer.utilities;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class NetworkChecker checks whether mobile data or Wi-Fi is connected.
 * <p>
 * This is a name for network checker class.
 * </p>
 */
public class NetworkChecker {

    private static String TAG = NetworkChecker.class.getSimpleName();

    private static int EnableThisLog = 0;

    /**
     * Returns true when mobile data or Wi-Fi is connected or connecting. Any exception yields
     * false, including a device without Wi-Fi, where getNetworkInfo returns null.
     */
    public static boolean isNetworkConnected(ConnectivityManager connectivityManager) {
        boolean val = false;
        try {
            // check for mobile data and get state
            NetworkInfo mobile = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean is3g = mobile != null && mobile.isConnectedOrConnecting();
            boolean isWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .isConnectedOrConnecting();
            if (mobile != null && mobile.isAvailable() && mobile.isConnected()) {
                val = true;
            }

            // check for wifi and get state
            NetworkInfo wifi = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi.isAvailable()) {
                wifi.isConnected();
            }

            val = is3g || isWifi;

        } catch (Exception e) {
        }
        return val;
    }

}
