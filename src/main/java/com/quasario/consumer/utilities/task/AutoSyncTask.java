/*
 * Posts a fixed set of device and consumer form fields to each given URL on a background thread,
 * reads each response as text, and turns its "info" XML elements into seven parallel string lists
 * that are handed to a SyncListener on the main thread. Data flows doInBackground → getSyncResults
 * → checkValidation, and onPostExecute then picks onSuccess or onError. A URL whose request throws
 * keeps whatever an earlier URL produced, but a later response that parses to null replaces an
 * earlier result with null.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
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
 * Each execution makes one POST per URL passed to execute and delivers one result to the listener.
 */
public class AutoSyncTask extends AsyncTask<String, Void, List<List<String>>> {

    /**
     * Called from onPostExecute on the main thread; onSuccess gets the seven lists in the order
     * built by checkValidation.
     */
    public interface SyncListener {

        void onSuccess(List<List<String>> results);

        void onError(String msg);

    }

    /**
     * May be null, in which case the result is computed but dropped.
     */
    private final SyncListener syncListener;

    public AutoSyncTask(SyncListener syncListener) {
        this.syncListener = syncListener;
    }

    /**
     * Returns null when no URLs are given, when every request fails, or when the last response
     * yields no usable "info" element.
     */
    @Override
    protected List<List<String>> doInBackground(String... urls) {
        List<List<String>> results = null;

        // Charset for URL-encoding each key and value; the body writer below uses the same UTF-8
        // so the encoded bytes match.
        String conntype = "UTF-8";

        // Each URL is posted in turn; the last parsed response wins
        for (String url_select : urls) {
            HttpURLConnection conn = null;
            try {

                URL url = new URL(url_select);
                // Builds an application/x-www-form-urlencoded body of key=value pairs joined by
                // "&", e.g. "device_type=2&software_version=...", encoding each part so spaces or
                // "&" inside CommonUtil values cannot split a pair.
                String data = URLEncoder.encode("device_type", conntype) + "="
                        + URLEncoder.encode(String.valueOf(2), conntype);

                data += "&" + URLEncoder.encode("software_version", conntype) + "="
                        + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);

                data += "&" + URLEncoder.encode("os_version", conntype) + "="
                        + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);

                data += "&" + URLEncoder.encode("device_model", conntype) + "="
                        + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);

                data += "&" + URLEncoder.encode("device_imei", conntype) + "="
                        + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);

                data += "&" + URLEncoder.encode("time_zone", conntype) + "="
                        + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);

                data += "&" + URLEncoder.encode("consumer_application_type", conntype) + "="
                        + URLEncoder.encode(String.valueOf(1), conntype);

                data += "&" + URLEncoder.encode("consumer_language_id", conntype) + "="
                        + URLEncoder.encode(String.valueOf(1), conntype);

                data += "&" + URLEncoder.encode("action", conntype) + "="
                        + URLEncoder.encode("77", conntype);

                data += "&" + URLEncoder.encode("consumer_id", conntype) + "="
                        + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);

                data += "&" + URLEncoder.encode("device_token_id", conntype) + "="
                        + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);

                Timber.d(data);

                conn = (HttpURLConnection) url.openConnection();
                // Connect timeout is fixed at 3000 ms, while the read timeout comes from
                // CommonUtil.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                // setDoOutput(true) is what allows getOutputStream below, so the form body can be
                // written as the POST payload.
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                // Closing the writer finishes the body before getInputStream sends the request and
                // waits for the reply.
                writer.close();

                // Get the server response
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // readLine drops line terminators, so a multi-line XML reply is joined into one
                // string without newlines before parsing.
                StringBuilder result = new StringBuilder();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    result.append(line);
                }
                reader.close();
                String responseString = result.toString();
                Timber.d(responseString);
                // Overwrites the result of any earlier URL, even when parsing yields null.
                results = getSyncResults(responseString);
                // close os
                os.close();
                conn.connect();
            } catch (Exception e) {
                // Malformed URLs, timeouts and IOExceptions from getInputStream (thrown for error
                // HTTP statuses) are only logged, and the loop moves on to the next URL.
                Timber.e(e.getMessage());
            } finally {
                // Runs for every URL, whether or not it failed.
                if (conn != null) conn.disconnect();
            }
        }

        return results;
    }


    @Override
    protected void onPostExecute(List<List<String>> results) {
        if (syncListener == null) return;
        if (results != null) {
            syncListener.onSuccess(results);
        } else {
            // Network failure, unparseable XML and an empty reply all reach this branch with the
            // same fixed message.
            syncListener.onError("Something went wrong...");
        }
    }

    /**
     * Parses the reply and, for each "info" element, reads children p1 to p7 into a list passed to
     * checkValidation; each element overwrites results, so only the last element counts, and no
     * elements gives null.
     */
    private List<List<String>> getSyncResults(String result) {
        List<List<String>> results = null;
        try {
            if (result != null) {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);
                // If getDomElement returns null, calling toString throws, and the catch below
                // returns whatever results held.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    List<String> responses = new ArrayList<>();

                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // The same list is reused for each element; clearing it keeps the seven
                        // values at indices 0 to 6, and checkValidation keeps only the lists from
                        // extractData, never this list.
                        responses.clear();
                        responses.add(parser.getValue(e, "p1"));
                        responses.add(parser.getValue(e, "p2"));
                        responses.add(parser.getValue(e, "p3"));
                        responses.add(parser.getValue(e, "p4"));
                        responses.add(parser.getValue(e, "p5"));
                        responses.add(parser.getValue(e, "p6"));
                        responses.add(parser.getValue(e, "p7"));
                        results = checkValidation(responses);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
        return results;
    }

    /**
     * Reads indices 0 to 6, so the input must hold seven entries, which getSyncResults always
     * supplies; an empty or null list gives null.
     */
    private List<List<String>> checkValidation(List<String> list) {
        List<List<String>> results = null;
        if (list != null && list.size() > 0) {
            String p1 = StringUtil.splittingArrayPattern(list.get(0));
            String p2 = StringUtil.splittingArrayPattern(list.get(1));
            String p3 = StringUtil.splittingArrayPattern(list.get(2));
            String p4 = StringUtil.splittingArrayPattern(list.get(3));
            String p5 = StringUtil.splittingArrayPattern(list.get(4));
            String p6 = StringUtil.splittingArrayPattern(list.get(5));
            String p7 = StringUtil.splittingArrayPattern(list.get(6));

            ArrayList<String> programID, merchantID, voucherNo, giftVoucherStripes, databaseID, countryIndex, programType;
            programID = StringUtil.extractData(p1);
            merchantID = StringUtil.extractData(p2);
            voucherNo = StringUtil.extractData(p3);
            giftVoucherStripes = StringUtil.extractData(p4);
            databaseID = StringUtil.extractData(p5);
            countryIndex = StringUtil.extractData(p6);
            programType = StringUtil.extractData(p7);

            // Index i of the returned list holds the values from child p(i+1): program IDs,
            // merchant IDs, voucher numbers, gift voucher stripes, database IDs, country indexes,
            // program types.
            results = new ArrayList<>();
            results.add(programID);
            results.add(merchantID);
            results.add(voucherNo);
            results.add(giftVoucherStripes);
            results.add(databaseID);
            results.add(countryIndex);
            results.add(programType);
        }
        return results;
    }
}
