package com.quasario.consumer.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectionUtil {

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network; a network that is still connecting counts
        // as connected.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
