/*
 * Fetches the balance stored for one program, merchant and member and returns it as a list of
 * strings read by position. The constructor keeps the four identifiers. doInBackground posts them,
 * with device details and the CommonUtil consumer and token IDs, as a URL-encoded form to
 * params[0], then passes the XML reply to getBalanceResultData. That method collects the p1 to p6
 * values of each info element, and CheckValidation builds the result list. onPostExecute sends a
 * non-null list to onSuccess and a null one, produced by any caught failure, to onError.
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
 * Each instance executes once, and its request identifiers are fixed at construction, apart from
 * the values read from CommonUtil.
 */
public class StoredCardBalanceAsyncTask extends AsyncTask<String, Void, List<String>> {
    public interface Callback {
        void onSuccess(List<String> balance);
        void onError(String string);
    }

    private final Callback callback;

    private String countryindex
            , programID
            , merchantID
            , memberID;

    public StoredCardBalanceAsyncTask(String countryindex
            , String programID
            , String merchantID
            , String memberID
            , Callback callback) {
        this.programID = "0";
        // Set member variables from the parameters...
        this.countryindex = countryindex;
        this.programID = programID;
        this.merchantID = merchantID;
        this.memberID = memberID;

        this.callback = callback;
    }


    @Override
    protected List<String> doInBackground(String... params) {
        // Stays null unless a list is built; onPostExecute reports a null result as an error.
        List<String> result = null;
        HttpURLConnection conn = null;
        try
        {
            String conntype = "UTF-8";
            // Only the first execute argument is read; with no arguments this throws, and the
            // catch leaves result null.
            URL url1 = new URL(params[0]);
            String data = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);
            data += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
            data += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
            // The keys sent here are device_model and device_imei, not the phone_model and
            // phone_imei keys that SignUpAsyncTask sends.
            data += "&" + URLEncoder.encode("device_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
            data += "&" + URLEncoder.encode("device_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
            data += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
            data += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            data += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            // countryindex is sent twice: as country_index here and again as
            // merchant_country_index.
            data += "&" + URLEncoder.encode("country_index", conntype) + "=" + URLEncoder.encode(this.countryindex, conntype);
            // consumer_id and device_token_id are read from static CommonUtil fields when the
            // request is sent, not captured in the constructor, so those fields must already hold
            // the current values.
            data += "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
            data += "&" + URLEncoder.encode("device_token_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);
            data += "&" + URLEncoder.encode("program_id", conntype) + "=" + URLEncoder.encode(this.programID, conntype);
            data += "&" + URLEncoder.encode("merchant_id", conntype) + "=" + URLEncoder.encode(this.merchantID, conntype);
            data += "&" + URLEncoder.encode("member_id", conntype) + "=" + URLEncoder.encode(this.memberID, conntype);
            data += "&" + URLEncoder.encode("merchant_country_index", conntype) + "=" + URLEncoder.encode(String.valueOf(this.countryindex), conntype);
            // Logs the whole form body, including every identifier, at debug level.
            Timber.d(data);
            conn = (HttpURLConnection) url1.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            // Closing this writer also closes os, which completes the POST body before the reply
            // is requested.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(data);
            writer.flush();
            writer.close();
            // An error HTTP status makes getInputStream throw, so only successful replies reach
            // parsing.
            BufferedReader reader1 = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb1 = new StringBuilder();
            String line1;
            // The lines are joined without separators before parsing.
            while ((line1 = reader1.readLine()) != null) {
                sb1.append(line1);
            }
            reader1.close();
            String asyncTaskResult = sb1.toString();
            Timber.d(asyncTaskResult);
            result = getBalanceResultData(asyncTaskResult);
            os.close();
            conn.connect();

        } catch (Exception e) {
            // Network and encoding failures end here with result null; parse failures are caught
            // inside getBalanceResultData.
            Timber.e(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<String> result) {
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError("Something went wrong...");
            }
        }
    }

    /**
     * Each info element replaces balanceDetails, so the last one wins. With no info elements, or
     * on a parse exception, the method returns null.
     */
    private List<String> getBalanceResultData(String asyncTaskResult) {
        List<String> balanceDetails = null;
        if (asyncTaskResult != null) {
            try {
                XmlParser xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(asyncTaskResult); // getting DOM element
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int j = 0; j < nl.getLength(); j++) {
                        Element e = (Element) nl.item(j);

                        // Seven entries are collected, p1 to p6 in order and then p6 a second
                        // time, because CheckValidation reads seven positions.
                        ArrayList<String> responselist = new ArrayList<>();
                        responselist.add(xmlParser.getValue(e, "p1"));
                        responselist.add(xmlParser.getValue(e, "p2"));
                        responselist.add(xmlParser.getValue(e, "p3"));
                        responselist.add(xmlParser.getValue(e, "p4"));
                        responselist.add(xmlParser.getValue(e, "p5"));
                        responselist.add(xmlParser.getValue(e, "p6"));
                        responselist.add(xmlParser.getValue(e, "p6"));

                        balanceDetails = CheckValidation(responselist);

                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return balanceDetails;
    }

    /**
     * Builds an 8-entry list that callers read by index. Indices 0-5 hold the first six values,
     * index 6 a local timestamp, and index 7 the sixth value again. Adding an entry in the middle
     * shifts every index after it.
     */
    private List<String> CheckValidation(ArrayList<String> _responselist) {
        List<String> balanceDetails = null;
        // The method needs at least seven entries, but only a null or empty list is rejected. A
        // shorter list throws, and getBalanceResultData catches it and returns null.
        if (_responselist != null && _responselist.size() > 0) {
            String string1 = StringUtil.splittingArrayPattern(_responselist.get(0));
            String string2 = StringUtil.splittingArrayPattern(_responselist.get(1));
            String string3 = StringUtil.splittingArrayPattern(_responselist.get(2));
            String string4 = StringUtil.splittingArrayPattern(_responselist.get(3));
            String string5 = StringUtil.splittingArrayPattern(_responselist.get(4));
            String string6 = StringUtil.splittingArrayPattern(_responselist.get(5));
            String string7 = StringUtil.splittingArrayPattern(_responselist.get(6));

            balanceDetails = new ArrayList<>();
            // Only element 0 of each extracted list is kept.
            balanceDetails.add(StringUtil.extractData(string1).get(0));
            balanceDetails.add(StringUtil.extractData(string2).get(0));
            balanceDetails.add(StringUtil.extractData(string3).get(0));
            balanceDetails.add(StringUtil.extractData(string4).get(0));
            balanceDetails.add(StringUtil.extractData(string5).get(0));
            balanceDetails.add(StringUtil.extractData(string6).get(0));
            // This is the device's own time at parse, not a server value, so it marks when the
            // balance was received.
            balanceDetails.add(MyDateUtil.getCurrentTimeStamp());
            balanceDetails.add(StringUtil.extractData(string7).get(0));
        }
        return balanceDetails;
    }
}
