/*
 * Sends a voucher redemption to the first given URL as a URL-encoded form POST, and reports the
 * parsed reply to a callback. doInBackground builds the form from the constructor fields and
 * CommonUtil device values, posts it, reads the reply, and parses it into a list before returning.
 * onPostExecute hands a non-null list to Callback.onSuccess, and hands anything else to
 * Callback.onError. Any network or parse failure becomes a null list and so an error callback.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.StringUtil;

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
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class RedeemVoucherAsyncTask extends AsyncTask<String, Void, List<String>> {

    /**
     * The constructor always overwrites this "0" default, possibly with null.
     */
    private String programID = "0";
    private String countryindex;
    private String serialNo;
    private String redemptionCode;
    private String remarks;
    private String merchantID;
    private final Callback callback;

    public RedeemVoucherAsyncTask(String countryindex, String programID, String serialNo, String redemptionCode, String remarks, String merchantID, Callback callback) {

        this.countryindex = countryindex;
        this.programID = programID;
        this.serialNo = serialNo;
        this.redemptionCode = redemptionCode;
        this.remarks = remarks;
        this.merchantID = merchantID;
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... urls) {
        String postValues;
        List<String> results = null;
        try {
            String conntype = "UTF-8";
            URL url = new URL(urls[0]);
            String asyncTaskResult;
            OutputStream os;
            // Each key and value is encoded separately, so separators inside values cannot break
            // the pairs. For example, remarks "a b&c" are sent as remarks=a+b%26c.
            postValues = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);

            postValues = postValues + "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
            postValues = postValues + "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
            postValues = postValues + "&" + URLEncoder.encode("device_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
            postValues = postValues + "&" + URLEncoder.encode("device_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
            postValues = postValues + "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
            postValues = postValues + "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            postValues = postValues + "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);


            postValues = postValues + "&" + URLEncoder.encode("country_index", conntype) + "=" + URLEncoder.encode(countryindex, conntype);


            postValues = postValues + "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
            postValues = postValues + "&" + URLEncoder.encode("device_token_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);

            postValues = postValues + "&" + URLEncoder.encode("program_id", conntype) + "=" + URLEncoder.encode(programID, conntype);

            postValues = postValues + "&" + URLEncoder.encode("serial_no", conntype) + "=" + URLEncoder.encode(serialNo, conntype);
            postValues = postValues + "&" + URLEncoder.encode("redemption_code", conntype) + "=" + URLEncoder.encode(redemptionCode, conntype);
            postValues = postValues + "&" + URLEncoder.encode("remarks", conntype) + "=" + URLEncoder.encode(remarks, conntype);

            postValues = postValues + "&" + URLEncoder.encode("merchant_id", conntype) + "=" + URLEncoder.encode(merchantID, conntype);

            // merchant_country_index repeats the country_index value. String.valueOf turns a null
            // countryindex into the text "null" here.
            postValues = postValues + "&" + URLEncoder.encode("merchant_country_index", conntype) + "=" + URLEncoder.encode(String.valueOf(countryindex), conntype);

            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
            // The connect timeout is a fixed 3 seconds. The read timeout comes from
            // CommonUtil.HTTPCONNWAIT_TIMEOUT.
            conn.setConnectTimeout(3000);

            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);

            // Setting POST explicitly plus setDoOutput means the encoded form is sent as the
            // request body, not in the URL.
            conn.setRequestMethod("POST");

            conn.setDoOutput(true);

            os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(postValues);
            writer.flush();
            writer.close();

            // The reply is read with the platform default charset, while the request body was
            // written as UTF-8.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            final StringBuilder response = new StringBuilder();
            try {
                // readLine drops line terminators, so a reply of "<a>" and "<b>" on two lines
                // becomes "<a><b>". That is still valid input for the XML parser.
                for (String line; (line = reader.readLine()) != null; ) response.append(line);
            } finally {
                reader.close();
            }

            asyncTaskResult = response.toString();


            Timber.d(asyncTaskResult);
            // Parsing runs on the background thread, so onPostExecute only receives the finished
            // list.
            results = getTaskResult(asyncTaskResult);

            os.close();

            conn.connect();
            } finally {
                // disconnect runs even when writing or reading throws, so the connection is
                // released on every path that opened it.
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This stays null on any caught failure and whenever getTaskResult found nothing.
        return results;
    }

    @Override
    protected void onPostExecute(List<String> results) {
        if (callback != null) {
            if (results != null) {
                callback.onSuccess(results);
            } else {
                callback.onError("Something went wrong...");
            }
        }

    }

    /**
     * When the reply has several info elements, each one replaces results, so only the last one
     * counts. Any exception, including an empty extraction in CheckValidation, is logged and gives
     * null.
     */
    private List<String> getTaskResult(String result) {
        Document doc;
        List<String> results = null;
        if (result != null) {
            try {
                XmlParser xml = XmlParser.getInstance();
                doc = xml.getDomElement(result);
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ArrayList<String> responses = new ArrayList<>();
                        responses.add(xml.getValue(e, "p1"));
                        responses.add(xml.getValue(e, "p2"));
                        responses.add(xml.getValue(e, "p3"));
                        results = CheckValidation(responses);
                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return results;
    }

    /**
     * Builds the list as the status, then the prompt message from p2, then every item extracted
     * from p3. If p3 yields two items, the list has four entries. The caller always passes three
     * entries, so the size check only guards other callers.
     */
    private List<String> CheckValidation(ArrayList<String> list) {
        List<String> resultData = null;
        if (list != null && list.size() > 0) {
            String p1 = list.get(0);
            p1 = StringUtil.splittingArrayPattern(p1);
            String p2 = list.get(1);
            p2 = StringUtil.splittingArrayPattern(p2);
            String p3 = list.get(2);
            p3 = StringUtil.splittingArrayPattern(p3);
            String status = StringUtil.extractData(p1).get(0);
            String promptMessage = StringUtil.extractData(p2).get(0);
            resultData = new ArrayList<>();
            resultData.add(status);
            resultData.add(promptMessage);
            resultData.addAll(StringUtil.extractData(p3));
        }
        return resultData;
    }


    /**
     * Receives the outcome of one redemption, on the main thread. onSuccess gets the status, the
     * message and the p3 items in that order. onError gets a fixed text.
     */
    public interface Callback {
        void onSuccess(List<String> result);

        void onError(String message);
    }
}
