/*
 * Posts a form-encoded request describing the device and a phone number to the URL given as the
 * first execute argument. It reads the XML reply and passes three extracted strings to a callback
 * on the UI thread. doInBackground builds the body from the constructor fields plus CommonUtil
 * values, sends it and reads the reply. getTaskResult parses the reply's "info" elements and
 * CheckValidation reduces them to status, prompt message and passcode. onPostExecute sends a
 * non-null list to onSuccess and a null one to onError, and drops the result when no callback was
 * given.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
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
 * Asynctask for Verifying Phone Number
 */
public class VerifyPhoneNoAsyncTask extends AsyncTask<String, Void, List<String>> {

    /**
     * Sent as action_event; the value 13 marks a passcode verification and adds a passcode field
     * to the body.
     */
    private int actionEvent = 0;
    private String deviceToken = "";
    private String cmaTimestamps = "";
    /**
     * passcode is set only by the five-argument constructor and stays null otherwise, so action 13
     * needs that constructor. With the other one, encoding the null passcode throws, is caught,
     * and the callback receives onError.
     */
    private String phoneNo, passcode;
    private final Callback callback;

    /**
     * Use for actions that send no passcode; passcode stays null.
     */
    public VerifyPhoneNoAsyncTask(int actionEvent, String phoneNo, String deviceToken, Callback callback) {
        this.actionEvent = actionEvent;
        this.phoneNo = phoneNo;
        this.deviceToken = deviceToken;
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();

        this.callback = callback;
    }

    /**
     * Use for action 13, where the passcode is posted along with the phone number.
     */
    public VerifyPhoneNoAsyncTask(int actionEvent, String phoneNo, String deviceToken, String passcode, Callback callback) {
        this.actionEvent = actionEvent;
        this.phoneNo = phoneNo;
        this.passcode = passcode;
        this.deviceToken = deviceToken;
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();

        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... param) {
        List<String> results = null;
        HttpURLConnection conn = null;
        try {
            String conntype = "UTF-8";
            URL url = new URL(param[0]);
            // Each key and value is encoded separately and joined with "=" and "&", giving an
            // application/x-www-form-urlencoded body. device_type is fixed at 2; application type
            // and language id are fixed at 1.
            String postValues = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);
            postValues += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
            postValues += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
            postValues += "&" + URLEncoder.encode("phone_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
            postValues += "&" + URLEncoder.encode("phone_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
            postValues += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
            postValues += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            postValues += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            postValues += "&" + URLEncoder.encode("device_token", conntype) + "=" + URLEncoder.encode(deviceToken, conntype);
            postValues += "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
            postValues += "&" + URLEncoder.encode("action_event", conntype) + "=" + URLEncoder.encode(String.valueOf(actionEvent), conntype);
            postValues += "&" + URLEncoder.encode("phone_no", conntype) + "=" + URLEncoder.encode(phoneNo, conntype);
            // passcode verification request
            if (actionEvent == 13) {
                postValues += "&" + URLEncoder.encode("passcode", conntype) + "=" + URLEncoder.encode(passcode, conntype);
            }

            conn = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 3000 ms, while reading the reply is bounded by
            // CommonUtil's timeout.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            try (BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"))) {
                writer.write(postValues);
                writer.flush();
                writer.close();
            }

            StringBuilder response = new StringBuilder();
            // Lines are appended without separators, so a multi-line XML reply becomes a single
            // string with its line breaks removed. getInputStream throws for HTTP error statuses,
            // which ends in the catch below.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    response.append(line);
                }
            }
            String asyncTaskResult = response.toString();

            results = getTaskResult(asyncTaskResult);

            os.close();
            conn.connect();

        } catch (Exception e) {
            // Any failure leaves results null, which onPostExecute reports through onError.
            Timber.e(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<String> results) {
        // Runs on the UI thread, so the callback may touch views directly.
        if (callback != null) {
            if (results != null) {
                callback.onSuccess(results);
            } else {
                callback.onError("Something went wrong...");
            }
        }
    }

    /**
     * For each "info" element, reads child values p1, p2 and p3 in that order. Each iteration
     * replaces results, so the last info element wins. A reply with no info element, or a parse
     * failure before the first one, returns null.
     */
    private List<String> getTaskResult(String result) {
        List<String> results = null;
        if (result != null) {
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);

                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");

                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        ArrayList<String> responselist = new ArrayList<String>();

                        responselist.add(parser.getValue(e, "p1"));

                        responselist.add(parser.getValue(e, "p2"));

                        responselist.add(parser.getValue(e, "p3"));

                        // Overwrites any list built from an earlier info element.
                        results = CheckValidation(responselist);
                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return results;
    }

    /**
     * p1-status, p2-prompt_msg, p3-passcode
     *
     * @param list
     */
    private List<String> CheckValidation(ArrayList<String> list) {
        // The caller always passes exactly three values. Each is run through splittingArrayPattern
        // and then extractData, and the first extracted item is kept. The output order status,
        // prompt message, passcode is the order that onSuccess receivers index by.
        List<String> results = null;
        if (list != null && list.size() > 0) {
            String p1, p2, p3;
            String status, promptMessage, passcode;

            p1 = StringUtil.splittingArrayPattern(list.get(0));
            p2 = StringUtil.splittingArrayPattern(list.get(1));
            p3 = StringUtil.splittingArrayPattern(list.get(2));

            status = StringUtil.extractData(p1).get(0);
            promptMessage = StringUtil.extractData(p2).get(0);
            passcode = StringUtil.extractData(p3).get(0);

            results = new ArrayList<>();
            results.add(status);
            results.add(promptMessage);
            results.add(passcode);
        }
        return results;
    }

    // interface for callbacks and results
    public interface Callback {
        /**
         * Receives the three-element list from CheckValidation.
         */
        void onSuccess(List<String> results);
        /**
         * Receives a fixed generic message; the underlying exception is only logged.
         */
        void onError(String errorMessage);
    }
}
