/*
 * Helpers for Android network state and stream closing. isInternetConnected asks the
 * ConnectivityManager for the active network, and closeQuietly closes any Closeable without
 * letting an IOException escape.
 */
package com.quasario.consumer.util;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.Closeable;
import java.io.IOException;

import timber.log.Timber;

public class ConnectionUtil {

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device has none, and the method returns false before
        // calling isConnectedOrConnecting. The lookup runs twice, once for the null check and once
        // for the state.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /** Closes a request's stream if it was opened; a failure to close is only logged. */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is skipped, so callers may pass a stream that was never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Timber.e(e.getMessage());
            }
        }
    }
}
