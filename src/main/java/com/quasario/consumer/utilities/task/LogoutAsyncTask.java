/*
 * Sends a logout request for the current consumer and returns the server's status and prompt
 * message to a callback. The constructor records a timestamp, and doInBackground posts it together
 * with the device token, the consumer id and device values as a URL-encoded form to each URL given
 * to execute(). getTaskResult reads the p1 and p2 fields of each "info" element from the XML
 * reply. CheckValidation turns them into a two-item list holding the status first and the prompt
 * message second. onPostExecute passes that list to onSuccess, or calls onError when it is null.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.MyDateUtil;
import com.quasario.consumer.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * The result list has the status at index 0 and the prompt message at index 1, or is null on
 * failure.
 */
public class LogoutAsyncTask extends AsyncTask<String, Void, List<String>> {

    /**
     * The timestamp is taken in the constructor, so it reflects when the task was created, not
     * when it runs.
     */
    private String cmaTimestamps = "";
    private final Callback callback;

    public LogoutAsyncTask(Callback callback) {

        cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... args) {

        // With several URLs, each successful parse replaces this value, and a failure before
        // parsing keeps the previous one.
        List<String> data = null;

        String conntype = "UTF-8";
        for (String strings : args) {

            HttpURLConnection conn = null;
            // The streams are declared outside try so the finally block can close them after a
            // failure at any step.
            OutputStream os = null;
            BufferedReader reader = null;
            try {

                URL url = new URL(strings);
                // This request sends phone_model and phone_imei, plus the device token and
                // timestamp, and does not send a country index. device_type is always 2, and the
                // application type and language id are always 1.
                String postValues = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);
                postValues += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
                postValues += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
                postValues += "&" + URLEncoder.encode("phone_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
                postValues += "&" + URLEncoder.encode("phone_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
                postValues += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
                postValues += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                postValues += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                postValues += "&" + URLEncoder.encode("device_token_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);
                postValues += "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
                postValues += "&" + URLEncoder.encode("cma_timestamps", conntype) + "=" + URLEncoder.encode(cmaTimestamps, conntype);

                conn = (HttpURLConnection) url.openConnection();
                // Connecting may take at most 3000 ms, while the read timeout comes from
                // CommonUtil.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postValues);
                writer.flush();
                writer.close();

                // Asking for the input stream sends the request, and an HTTP error status throws
                // here.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Line breaks are dropped, so the reply is parsed as one line.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String asyncTaskResult = sb.toString();

                data = getTaskResult(asyncTaskResult);

                os.close();
                conn.connect();

            } catch (Exception e) {
                // The error is logged, and the loop continues with the next URL.
                Timber.e(e.getMessage());
            } finally {
                // The reader and output stream are closed in finally, on the success path as well
                // as after an exception.
                ConnectionUtil.closeQuietly(reader);
                ConnectionUtil.closeQuietly(os);
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }

        return data;
    }


    @Override
    protected void onPostExecute(List<String> result) {

        // This runs on the main thread, and a missing callback means the outcome is ignored.
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError("Something went wrong...");
            }
        }
    }


    private List<String> getTaskResult(String result) {

        List<String> data = null;

        if (result != null) {

            try {

                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);
                // A null document throws on toString, and the catch returns the value parsed so
                // far.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    // Each "info" element replaces the previous result, so the last one is
                    // returned, and a reply without one yields null.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        List<String> responselist = new ArrayList<>();
                        responselist.add(parser.getValue(e, "p1"));
                        responselist.add(parser.getValue(e, "p2"));

                        data = CheckValidation(responselist);

                    }
                }

            } catch (Exception e) {
                Timber.e(e.getMessage());
            }

        }

        return data;
    }


    /**
     * Each field is normalized by splittingArrayPattern and split by extractData, and only the
     * first item of each is kept. An empty extracted list throws on get(0), which is caught in
     * getTaskResult.
     */
    private List<String> CheckValidation(List<String> list) {

        List<String> data = null;

        if (list != null && list.size() > 0) {

            String p1 = list.get(0);

            String p2 = list.get(1);

            //Conversion
            p1 = StringUtil.splittingArrayPattern(p1);
            p2 = StringUtil.splittingArrayPattern(p2);

            //Extract
            ArrayList<String> status = StringUtil.extractData(p1);
            ArrayList<String> promptMessage = StringUtil.extractData(p2);

            data = new ArrayList<>();
            data.add(status.get(0));
            data.add(promptMessage.get(0));
        }

        return data;
    }

    /**
     * After a completed run, exactly one method is called on the main thread if a callback was
     * supplied.
     */
    public interface Callback {
        void onSuccess(List<String> data);

        void onError(String errorMessage);
    }
}
