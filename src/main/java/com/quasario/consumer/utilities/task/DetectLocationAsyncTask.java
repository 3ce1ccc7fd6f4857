/*
 * For each URL passed to execute, this task POSTs a form-encoded set of device fields and reads
 * back the response body as one string. The fields come from CommonUtil constants. The body is
 * kept in the AsyncTaskResult field, which doInBackground returns after the loop. onPostExecute is
 * empty, so a caller has to read the result through AsyncTask.get(). getTaskResult returns the
 * DetectIPLocation created with the task, whatever arguments it is given.
 */
package com.quasario.consumer.utilities.task;

import android.content.Context;
import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.utilities.object.DetectIPLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Input is one or more URL strings, there is no progress type, and the output is the raw response
 * body.
 */
public class DetectLocationAsyncTask extends AsyncTask<String, Void, String> {
    private String TAG = DetectLocationAsyncTask.class.getSimpleName();
    /**
     * Created once per task and never filled here, so getTaskResult hands back this default
     * instance.
     */
    private DetectIPLocation orderDetails = new DetectIPLocation();
    private String actionTimestamps = "", nothingString = "";
    /**
     * A field rather than a local, so its value carries over between loop iterations.
     */
    private String AsyncTaskResult;

    private Context context;

    public DetectLocationAsyncTask(Context context, String nothing) {

        // initialise class members
        this.context = context;
        this.nothingString = nothing;

        // get current date and time in the format dd-MM-yyyy HH:mm a
        DateFormat dateFormater = new SimpleDateFormat("dd-MM-yyyy HH:mm a");
        Date theDate = new Date();
        this.actionTimestamps = dateFormater.format(theDate);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String result) {

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected String doInBackground(String... args) {
        // Each URL gets its own connection, tried in turn. A URL that fails leaves AsyncTaskResult
        // as it was. If the first URL answers and the second throws, the first URL's body is
        // returned.
        for (String url : args) {
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                String conntype = "UTF-8";
                URL SAVE = new URL(url);
                String sPostVal = "";

                // pass the device type
                sPostVal = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);

                // pass the device software version
                sPostVal = sPostVal + "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);

                // pass the device os version
                sPostVal = sPostVal + "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);

                // pass the device model
                sPostVal = sPostVal + "&" + URLEncoder.encode("device_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);

                // pass the device imei
                sPostVal = sPostVal + "&" + URLEncoder.encode("device_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);

                // pass the device time zone
                sPostVal = sPostVal + "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);

                // pass the consumer application type
                sPostVal = sPostVal + "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);

                conn = (HttpURLConnection) SAVE.openConnection();
                // The connect timeout is 3000 ms, and the read timeout is taken from CommonUtil.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT); // milliseconds
                conn.setRequestMethod("POST");
                // Output must be enabled before getOutputStream is called, or the body cannot be
                // written.
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(sPostVal);
                writer.flush();
                // Closing the writer also closes os, and it ends the request body before the
                // response is read.
                writer.close();

                // HttpURLConnection throws from getInputStream on error statuses such as 404 or
                // 500, so those skip straight to the catch blocks.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                // Read Server Response
                StringBuilder sData = new StringBuilder();
                String line;
                // readLine drops line terminators, so a multi-line reply is joined with no
                // separators.
                while ((line = reader.readLine()) != null) {

                    // Append server response in string
                    sData.append(line);
                }

                this.AsyncTaskResult = sData.toString();
                os.close();
                conn.connect();
            } catch (MalformedURLException e) {
                // Errors are only printed, and the loop goes on to the next URL.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every iteration, whether or not it succeeded, so each connection is
                // released before the next one opens.
                ConnectionUtil.closeQuietly(reader);
                if (conn != null) {
                    conn.disconnect();
                }
            }

        } /* end loop */

        // Null when no URL produced a body, including when execute was called with no arguments.
        return AsyncTaskResult;
    } /* end method */

    public DetectIPLocation getTaskResult(String result, String nothing) {
        return orderDetails;
    }
}
