/*
 * Fetches one image over HTTP on a background thread, with connect and read timeouts from
 * CommonUtil.
 */
package com.quasario.consumer.utilities.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Downloads the image at the given URL. The result is null when the download or decoding fails.
 */
public class BrowseMerchantImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            // Only params[0] is read; with no argument the ArrayIndexOutOfBoundsException is
            // caught and the result is null.
            HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(CommonUtil.HTTPCONNREGISTRATION_TIMEOUT);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            try (InputStream in = conn.getInputStream()) {
                // decodeStream returns null for data that is not an image; the stream closes
                // before the finally block disconnects.
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
            return null;
        }
    }
}
