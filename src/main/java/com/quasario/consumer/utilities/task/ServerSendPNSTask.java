/*
 * Posts push-notification details, together with the shared device fields, to every URL given to
 * execute, one after another. Each link gets its own connection, built and closed within one pass
 * of the loop. A failure on one link is logged and the loop moves on to the next. The task returns
 * the body of the last reply that was read, but onPostExecute ignores it, so callers get nothing
 * back.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.util.ConnectionUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import timber.log.Timber;

public class ServerSendPNSTask extends
        AsyncTask<String, Void, String> {
    /**
     * Sent unchanged as pns_details to every link in params.
     */
    private String pnsDetails = "";

    public ServerSendPNSTask(String pnsDetails) {
        this.pnsDetails = pnsDetails;
    }

    @Override
    protected String doInBackground(String... params) {
        // Overwritten by each link that succeeds, so it holds the last good reply; it stays null
        // when no links are given or all of them fail.
        String result = null;
        String conntype = "UTF-8";

        for (String link : params) {
            HttpURLConnection conn = null;
            OutputStream os = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(link);

                // The body is the same for every link, but it is rebuilt on each pass, before that
                // link's connection opens.
                String postValues = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);
                postValues += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
                postValues += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
                postValues += "&" + URLEncoder.encode("phone_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
                postValues += "&" + URLEncoder.encode("phone_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
                postValues += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
                postValues += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                postValues += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                postValues += "&" + URLEncoder.encode("pns_details", conntype) + "=" + URLEncoder.encode(pnsDetails, conntype);

                conn = (HttpURLConnection) url.openConnection();
                // The connect timeout is fixed at 3000 ms, and the read timeout comes from the
                // shared setting in CommonUtil.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postValues);

                writer.flush();
                // Closing the writer also closes os, which ends the body before the reply is read.
                writer.close();

                reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                StringBuilder response = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String asyncTaskResult = response.toString();
                // The reply is kept as raw text, with its line breaks removed by readLine, and is
                // not parsed.
                result = asyncTaskResult;

                os.close();
                conn.connect();
            } catch (Exception e) {
                // A failed link keeps the result from an earlier link and does not stop the loop.
                Timber.e(e.getMessage());
            } finally {
                // The cleanup runs for each link before the next one starts, so connections are
                // not left open across passes.
                ConnectionUtil.closeQuietly(reader);
                ConnectionUtil.closeQuietly(os);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Nothing is done with the result here.
     */
    @Override
    protected void onPostExecute(String result) {}
}
